package com.norvidor.remotecontrol.common;

import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.sql.SQLException;
import java.util.List;

/**
 * Merges what a LAN answer or a login brought (name, lock, LAN address, local, time last seen,
 * online) into a known device of the same MAC; its password, icon, cloud server and new flag stay.
 */
public class DeviceUnit {

	/**
	 * Updates the stored row of this MAC; a device that is not stored yet is saved whole.
	 */
	public static void updateDBDevice(ManageDeviceDao dao, ManageDevice device) throws SQLException {
		ManageDevice stored = dao.queryForId(device.getDeviceMac());
		if (stored == null) {
			dao.createOrUpdate(device);
		} else {
			copyState(device, stored);
			dao.update(stored);
		}
	}

	/**
	 * Updates the list entry of this MAC; the list is not added to.
	 */
	public static void updateMangeList(List<ManageDevice> list, ManageDevice device) {
		for (ManageDevice manageDevice : list) {
			if (device.getDeviceMac().equals(manageDevice.getDeviceMac())) {
				copyState(device, manageDevice);
			}
		}
	}

	private static void copyState(ManageDevice from, ManageDevice to) {
		to.setDeviceName(from.getDeviceName());
		to.setDeviceLock(from.getDeviceLock());
		to.setLocalIp(from.getLocalIp());
		to.setLocal(from.isLocal());
		to.setGetTime(from.getGetTime());
		to.setOnline(from.isOnline());
	}
}
