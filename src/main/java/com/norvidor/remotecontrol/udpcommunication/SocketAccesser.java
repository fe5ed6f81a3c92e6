package com.norvidor.remotecontrol.udpcommunication;

import android.content.Context;

import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the devices on the LAN, the cloud servers, and which devices the servers can reach.
 */
public class SocketAccesser {
	/** Length of a discovery answer: header, 126 name, 2 lock, 8 password. */
	private static final int DEVICE_INFO_LENGTH = 232;

	/**
	 * Broadcasts the device search and collects the answers until none comes for a while. Each
	 * device keeps the address it answered from and is marked local; a locked device sends no
	 * password.
	 */
	public static List<ManageDevice> getLocalDevice(Context context) {
		List<ManageDevice> list = new ArrayList<ManageDevice>();
		UDPAccesser udpAccesser = new UDPAccesser(context);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			SocketSendData sendData = udpAccesser.getSendData(socket, OrderUnit.ORDER_GET_DEVICES, null, null);
			socket.send(new DatagramPacket(sendData.getSendDta(), sendData.getLength(),
					InetAddress.getByName(Settings.BROADCAST_ADDRESS), OrderUnit.DEFAULT_LOCAL_PORT));
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				// the time-out ends the search
				String result = receive(udpAccesser, socket, packet);
				if (result.length() != DEVICE_INFO_LENGTH || ParseDataUnit.getStatus(result) != 0) {
					continue;
				}
				ManageDevice device = new ManageDevice();
				device.setDeviceMac(result.substring(84, 96));
				device.setDeviceType(Other.hexto10(result.substring(72, 76)));
				device.setDeviceName(Other.decode(result.substring(96, 222)));
				device.setDeviceLock(result.substring(222, 224));
				device.setDevicePassword(result.substring(224, 232));
				device.setLocalIp(packet.getAddress().getHostAddress());
				device.setGetTime(System.currentTimeMillis());
				device.setLocal(true);
				device.setOnline(true);
				device.setNews(true);
				boolean known = false;
				for (ManageDevice d : list) {
					known |= d.getDeviceMac().equals(device.getDeviceMac());
				}
				if (!known) {
					list.add(device);
				}
			}
		} catch (IOException e) {
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return list;
	}

	/**
	 * Asks one server for the cloud server list: ip (4 bytes) and port (2 bytes, little-endian)
	 * per server after the header. Null when the server does not answer.
	 */
	public static List<ServerInfo> byWhichServer(Context context, String host, int port) {
		UDPAccesser udpAccesser = new UDPAccesser(context);
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			SocketSendData sendData = udpAccesser.getSendData(socket, OrderUnit.ORDER_GET_SERVERS, null, null);
			socket.send(new DatagramPacket(sendData.getSendDta(), sendData.getLength(),
					InetAddress.getByName(host), port));
			String result = receive(udpAccesser, socket, new DatagramPacket(new byte[1024], 1024));
			List<ServerInfo> list = new ArrayList<ServerInfo>();
			for (int i = 96; i + 12 <= result.length(); i += 12) {
				String ip = Integer.parseInt(result.substring(i, i + 2), 16) + "."
						+ Integer.parseInt(result.substring(i + 2, i + 4), 16) + "."
						+ Integer.parseInt(result.substring(i + 4, i + 6), 16) + "."
						+ Integer.parseInt(result.substring(i + 6, i + 8), 16);
				list.add(new ServerInfo(ip, Other.hexto10(result.substring(i + 8, i + 12))));
			}
			return list;
		} catch (IOException e) {
			return null;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * Asks every server whether it reaches each device (ORDER_CHECK_ONLINE). The count is how many
	 * servers answered; a device is online when one of them answers with success, and keeps that
	 * server's address.
	 */
	public static void checkDeviceOnline(Context context, List<ManageDevice> deviceList, List<ServerInfo> serverList) {
		UDPAccesser udpAccesser = new UDPAccesser(context);
		for (ManageDevice device : new ArrayList<ManageDevice>(deviceList)) {
			int count = 0;
			boolean online = false;
			for (ServerInfo server : new ArrayList<ServerInfo>(serverList)) {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					SocketSendData sendData = udpAccesser.getSendData(socket, OrderUnit.ORDER_CHECK_ONLINE, device, null);
					socket.send(new DatagramPacket(sendData.getSendDta(), sendData.getLength(),
							InetAddress.getByName(server.getIp()), server.getPort()));
					String result = receive(udpAccesser, socket, new DatagramPacket(new byte[1024], 1024));
					count++;
					if (!online && ParseDataUnit.getStatus(result) == 0) {
						online = true;
						device.setServerIp(server.getIp());
						device.setServerPort(server.getPort());
					}
				} catch (IOException e) {
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
			device.setCount(count);
			device.setOnline(online);
		}
	}

	private static String receive(UDPAccesser udpAccesser, DatagramSocket socket, DatagramPacket packet) throws IOException {
		socket.setSoTimeout(1000);
		socket.receive(packet);
		return udpAccesser.parseData(packet.getData(), packet.getLength());
	}
}
