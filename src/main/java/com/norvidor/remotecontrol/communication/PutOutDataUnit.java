/*
 * Publishes the app's shared data and announces this device on the local network. creatZipFile
 * regenerates the JSON files through JsonAndDBUnit and zips Settings.SHARED_PATH into ZIP_PATH.
 * startHttpService points HttpService at that archive, stops ScanLocalDeviceService and binds UDP
 * port 48831. A monitor thread on that port answers each matching datagram with a packet carrying
 * this phone's IP and its brand and model. stopHttpService stops the HTTP service, ends the thread
 * and closes the socket, so the two must be called as a pair.
 */
package com.norvidor.remotecontrol.communication;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.norvidor.remotecontrol.common.JsonAndDBUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.ZipUnit;
import com.norvidor.remotecontrol.service.HttpService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;
import com.norvidor.remotecontrol.udpcommunication.NetHead;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class PutOutDataUnit {
	
	private Context mContext;

	private DatagramSocket socket;

	private JsonAndDBUnit mJsonAndDBUnit;

	private UDPMonitorThread mUDPMonitorThread;
	
	/**
	 * Volatile because the caller's thread writes it and the monitor thread reads it; clearing it
	 * ends the receive loop once the current receive returns.
	 */
	volatile boolean inMonitor = false;

	public PutOutDataUnit(Context mContext) {
		super();

		this.mContext = mContext;
		
		mJsonAndDBUnit = new JsonAndDBUnit(mContext);
	}

	/**
	 * Returns false only when zipping throws; JSON generation runs first and is not guarded here.
	 */
	public boolean creatZipFile() {
		mJsonAndDBUnit.creatAllJsonFile();
		try {
			ZipUnit.ZipFolder(Settings.SHARED_PATH, ZIP_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The one archive location shared by creatZipFile, which writes it, and startHttpService,
	 * which serves it.
	 */
	private static final String ZIP_PATH = Settings.CACHE_PATH + File.separator
			+ "temp" + ".zip";

	private Intent mHttpService;

	/**
	 * The HTTP service starts even if binding port 48831 then fails; in that case no UDP replies
	 * are sent. The socket is opened only while no monitor thread exists, so a second call does
	 * not try to bind the port again.
	 */
	public void startHttpService() {
		HttpService.WEBROOT = ZIP_PATH;
		mHttpService = new Intent(mContext, HttpService.class);
		mContext.startService(mHttpService);
		ScanLocalDeviceService.stopService(mContext);
		if (mUDPMonitorThread == null) {

			try {
				// Must be assigned before the thread is constructed, because the thread's field
				// initializer copies socket into listenSocket.
				socket = new DatagramSocket(48831);
			} catch (SocketException e) {
				e.printStackTrace();
				return;
			}
			inMonitor = true;
			mUDPMonitorThread = new UDPMonitorThread();
			mUDPMonitorThread.start();
		}
	}

	/**
	 * Does nothing unless startHttpService has run. inMonitor is cleared before the socket is
	 * closed. A blocked DatagramSocket.receive does not react to interrupt, but closing the socket
	 * makes it throw a SocketException, which run catches. The loop then sees false and exits.
	 */
	public void stopHttpService() {
		if (mContext != null && mHttpService != null) {
			mContext.stopService(mHttpService);
			if (mUDPMonitorThread != null) {
				inMonitor = false;
				mUDPMonitorThread.interrupt();
				mUDPMonitorThread = null;
				socket.close();
				socket = null;
			}
		}
	}

	/**
	 * Its fields are initialized on the thread that constructs it, taking the Wi-Fi manager and
	 * the socket opened just before.
	 */
	class UDPMonitorThread extends Thread {
		
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("multicastLock");

		DatagramSocket listenSocket = socket;
		
		@Override
		public void run() {

			while (inMonitor) {
				// A fresh 1024-byte buffer is used for each datagram; bytes beyond 1024 are
				// discarded by receive.
				byte[] data = new byte[1024];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				multicastLock.acquire();
				if (listenSocket != null) {
					try {
						listenSocket.receive(packet);

						byte[] receiverDate = packet.getData();
						int receiverLength = packet.getLength();

						UDPAccesser udpAccesser = new UDPAccesser(mContext);
						String result = udpAccesser.parseData(receiverDate,
								receiverLength);

						// Replies only when the parsed text is exactly 104 characters long and
						// characters 96 to 103 are "00000000".
						if (result.length() == 104
								&& (result.substring(96).equals("00000000"))) {
						
							// The reply goes out from a separate ephemeral socket to the sender's
							// address and port, so its source port is not 48831.
							DatagramSocket socket = new DatagramSocket(); 
							
							SocketSendData socketSendData = getHttpSendData(
									udpAccesser, "1300", Other.sendToSize(
											Other.encode(getInfo()), 32));
							
							// An address with no resolved host name prints as "/" followed by the
							// literal, so the slash is stripped before it is resolved again.
							InetAddress address = InetAddress.getByName(packet
									.getAddress().toString().replace("/", ""));
							
							DatagramPacket sendPacket = new DatagramPacket(
									socketSendData.getSendDta(),
									socketSendData.getLength(), address,
									packet.getPort());

							socket.send(sendPacket);
							socket.close();
						}
					} catch (IOException e) {
					
						e.printStackTrace();
					}
				}
				multicastLock.release();
			}
			super.run();
		}
	}

	/**
	 * Fills a NetHead with this phone's hex IP, a fixed port 48815 converted by tenTo16 and
	 * Hexbackrow, and the message type. A null order becomes empty. checkSum then turns header
	 * plus order into the packet. If ipString yields an empty string, localIp keeps NetHead's
	 * default.
	 */
	public SocketSendData getHttpSendData(UDPAccesser mUdpAccesser,
			String orderTpye, String order) {
		NetHead netHead = new NetHead();
		String ip = ipString();
		if (ip != null && ip.length() > 0)
			netHead.localIp = ip;
		netHead.localPort = Other.Hexbackrow(Other.tenTo16(48815));
		netHead.msg_type = orderTpye;
		if (order == null)
			order = "";
		return mUdpAccesser.checkSum(netHead.getNetHeadString() + order);
	}

	/**
	 * Splits the dotted DHCP address into octets and concatenates each octet's Other.tenTo16 form
	 * in order. If an octet fails to parse, the hex built so far is returned.
	 */
	private String ipString() {

		WifiManager wifii = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifii.getDhcpInfo();
		String[] ipSArray = (Formatter.formatIpAddress(d.ipAddress) + "")
				.split("[.]");
		String result = "";

		try {
			for (String ip : ipSArray) {
				ip = Other.tenTo16(Integer.parseInt(ip));
				result = result + ip;
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * Brand and model are joined with no separator. The caller encodes the result and sizes it to
	 * 32 with Other.sendToSize.
	 */
	private String getInfo() {
		return Build.BRAND //品牌
				+ Build.MODEL; // 型号
	}
}
