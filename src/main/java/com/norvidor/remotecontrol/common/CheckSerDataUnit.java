package com.norvidor.remotecontrol.common;

import android.content.Context;

import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.OrderUnit;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Works out how far the devices' clock is from the phone's, which the timers are kept in.
 */
public class CheckSerDataUnit {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private Context mContext;

	public CheckSerDataUnit(Context context) {
		mContext = context;
	}

	/**
	 * Asks the first local or online device for its time (the ORDER_CHECK_ONLINE answer carries
	 * hour, minute and second after the header) and keeps device time minus phone time, in whole
	 * minutes within half a day, in RemoteControlApplication.mTimeDiff.
	 */
	public void getSerDateDiff() {
		UDPAccesser udpAccesser = new UDPAccesser(mContext);
		for (ManageDevice device : new ArrayList<ManageDevice>(RemoteControlApplication.allDeviceList)) {
			if (!device.isLocal() && !device.isOnline()) {
				continue;
			}
			String result = null;
			try {
				DatagramSocket socket = new DatagramSocket();
				SocketSendData sendData = udpAccesser.getSendData(socket, OrderUnit.ORDER_CHECK_ONLINE, device, null);
				udpAccesser.sendAccesser(socket, sendData, device, RemoteControlApplication.mServerList);
				result = udpAccesser.getResult(socket, device, RemoteControlApplication.mServerList);
				socket.close();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if (result != null && result.length() >= 102 && ParseDataUnit.getStatus(result) == 0) {
				Calendar now = Calendar.getInstance();
				long deviceTime = ((Integer.parseInt(result.substring(96, 98), 16) * 60
						+ Integer.parseInt(result.substring(98, 100), 16)) * 60
						+ Integer.parseInt(result.substring(100, 102), 16)) * 1000L;
				long phoneTime = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
						+ now.get(Calendar.SECOND)) * 1000L + now.get(Calendar.MILLISECOND);
				long diff = ((deviceTime - phoneTime) % DAY + DAY + DAY / 2) % DAY - DAY / 2;
				RemoteControlApplication.mTimeDiff = Math.round(diff / 60000.0) * 60000;
				return;
			}
		}
	}
}
