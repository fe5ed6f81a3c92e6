/*
 * Carries one built UDP packet from UDPAccesser.checkSum into a DatagramPacket; length is the
 * number of bytes sent.
 */
package com.norvidor.remotecontrol.udpcommunication;

/**
 * The bytes and length of one packet.
 */
public class SocketSendData {
	private byte[] sendData;
	private int length;

	public SocketSendData(byte[] sendData, int length) {
		this.sendData = sendData;
		this.length = length;
	}

	public byte[] getSendDta() {
		return sendData;
	}

	public int getLength() {
		return length;
	}
}
