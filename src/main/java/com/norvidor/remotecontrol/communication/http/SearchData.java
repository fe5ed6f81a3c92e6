package com.norvidor.remotecontrol.communication.http;

/**
 * A phone found on the LAN that shares its data: its address, HTTP port and name.
 */
public class SearchData {

	private String ip;
	private int port;
	private String name;

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
