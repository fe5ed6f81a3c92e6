/*
 * Holds the header fields of a message as hex-digit strings, each defaulted to zeros of a fixed
 * width. getNetHeadString joins them in a fixed order into one header string.
 */
package com.norvidor.remotecontrol.udpcommunication;

/**
 * 通讯报文格式 
 *
 */
public class NetHead {
	public  String magic; 
	public  String client; 
	public  String localIp; 
	public  String localPort; 
	public  String portUnUser; 
	public  String checksum; 
	public  String status; 
	public  String device_type; 
	public  String msg_type; 
	public  String sub_device; 
	public  String mac; 
	
	public NetHead(){
		magic="0000000000000000";
		client="00000000000000000000000000000000"; 
		localIp="00000000"; 
		localPort="0000"; 
		portUnUser="0000"; 
		checksum="0000"; 
		status="0000"; 
		device_type="0000"; 
		msg_type="0000"; 
		sub_device="0000"; 
		mac="000000000000";
	}
	
	/**
	 * With default widths this gives 96 characters (16+32+8+4×7+12). The fields are public and
	 * unchecked, so the layout holds only if callers keep each field's width.
	 */
	public String getNetHeadString(){
		 return magic+client+localIp+localPort+portUnUser+checksum+status
		 +device_type+msg_type+sub_device+mac;
	}

 
 
}
