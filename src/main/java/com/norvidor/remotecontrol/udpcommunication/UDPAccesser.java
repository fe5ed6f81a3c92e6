package com.norvidor.remotecontrol.udpcommunication;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds, sends and receives the device packets (hex strings turned into bytes).
 */
public class UDPAccesser {
	/** How long a reply is waited for, in milliseconds. */
	private static final int TIME_OUT = 1000;

	private Context mContext;

	public UDPAccesser(Context context) {
		mContext = context;
	}

	/**
	 * Header (this phone's IP and port, the message type, the device's magic and MAC) plus the
	 * order, with the checksum filled in. Without a device (discovery, server list) magic and MAC
	 * keep their defaults.
	 */
	public SocketSendData getSendData(DatagramSocket socket, String msgType, ManageDevice device, String order) {
		NetHead netHead = new NetHead();
		netHead.localIp = localIp();
		netHead.localPort = Other.Hexbackrow(String.format("%04x", socket.getLocalPort()));
		netHead.msg_type = msgType;
		if (device != null) {
			if (device.getMagic() != null) {
				netHead.magic = device.getMagic();
			}
			netHead.mac = device.getDeviceMac();
		}
		return checkSum(netHead.getNetHeadString() + (order == null ? "" : order));
	}

	/**
	 * An infrared send: the 4-byte send count (little-endian) and then the code. The device drops a
	 * repeat of the count it has just sent, so retries and copies via several servers fire once.
	 */
	public SocketSendData getRemoteSendData(DatagramSocket socket, String msgType, int sendCount, ManageDevice device, String code) {
		return getSendData(socket, msgType, device, Other.Hexbackrow(String.format("%08x", sendCount)) + code);
	}

	/**
	 * Fills NetHead's checksum: the low 16 bits of the sum of all bytes, taken with the field at
	 * zero, written little-endian.
	 */
	public SocketSendData checkSum(String data) {
		String packet = Other.insertData(OrderUnit.DEFAULT_CHECKSUM, 64, 68, data);
		byte[] bytes = parseStringToByte(packet);
		int sum = 0;
		for (byte b : bytes) {
			sum += b & 0xff;
		}
		bytes = parseStringToByte(Other.insertData(Other.Hexbackrow(String.format("%04x", sum & 0xffff)), 64, 68, packet));
		return new SocketSendData(bytes, bytes.length);
	}

	/**
	 * To the device's LAN address when it is local, else to every cloud server, which passes it on
	 * to the device with the MAC in the header.
	 */
	public void sendAccesser(DatagramSocket socket, SocketSendData sendData, ManageDevice device, List<ServerInfo> serverList) {
		try {
			if (device.isLocal()) {
				socket.send(new DatagramPacket(sendData.getSendDta(), sendData.getLength(),
						InetAddress.getByName(device.getLocalIp()), OrderUnit.DEFAULT_LOCAL_PORT));
			} else {
				for (ServerInfo server : new ArrayList<ServerInfo>(serverList)) {
					socket.send(new DatagramPacket(sendData.getSendDta(), sendData.getLength(),
							InetAddress.getByName(server.getIp()), server.getPort()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply as hex, or null on time-out.
	 */
	public String getResult(DatagramSocket socket, ManageDevice device, List<ServerInfo> serverList) {
		try {
			socket.setSoTimeout(TIME_OUT);
			byte[] buff = new byte[4096];
			DatagramPacket packet = new DatagramPacket(buff, buff.length);
			socket.receive(packet);
			return parseData(packet.getData(), packet.getLength());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The first length bytes as lowercase hex.
	 */
	public String parseData(byte[] data, long length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02x", data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Hex to bytes.
	 */
	public byte[] parseStringToByte(String data) {
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * This phone's Wi-Fi address as 8 hex digits in byte order.
	 */
	private String localIp() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return String.format("%08x", Integer.reverseBytes(wifi.getConnectionInfo().getIpAddress()));
	}
}
