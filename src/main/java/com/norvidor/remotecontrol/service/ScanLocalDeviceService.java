/*
 * Polls the Wi-Fi network every three seconds for local devices while the static iscan flag stays
 * true, merging results into the database and the shared device list. Devices whose MAC is already
 * stored are updated in both places. Unknown devices are stored only when their lock field equals
 * DEVICE_LOCK_OFF. The static stopService ends the loop by clearing the flag, stopping the service
 * and interrupting the thread.
 */
package com.norvidor.remotecontrol.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.DeviceUnit;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.OrderUnit;
import com.norvidor.remotecontrol.udpcommunication.SocketAccesser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

public class ScanLocalDeviceService extends Service{

	/**
	 * Read by the scan loop on each pass; onCreate sets it back to true so a restarted service
	 * scans again.
	 */
	private  static boolean iscan=true;
	/**
	 * Static so the static stopService can reach the running thread without a service instance.
	 */
	private static RefreshLocalDeviceList mSanThread;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		iscan=true;
		 mSanThread = new RefreshLocalDeviceList();
		 mSanThread.start();
		
		super.onCreate();
	}
	
	public  static void stopService(Context context){
		// Cleared before the interrupt so that the loop, woken from sleep, finds the flag false
		// and exits instead of scanning again.
		iscan=false;

		context.stopService(new Intent(context,ScanLocalDeviceService.class));
 
		 if(mSanThread!=null){
			 mSanThread.interrupt();
			 mSanThread=null;
		 }
	}
	
	class RefreshLocalDeviceList extends Thread{
		@Override
		public void run() {
			while(iscan){
				if(CommonUnit.isWifiConnect(ScanLocalDeviceService.this)){
					List<ManageDevice> localDevices = SocketAccesser.getLocalDevice(ScanLocalDeviceService.this);
				
					checkNewDevice(localDevices);
				}
				try {
					// An interrupt raises InterruptedException here, which is swallowed; exit
					// depends only on iscan.
					RefreshLocalDeviceList.sleep(3000);//每隔三秒扫描一次设备
				} catch (Exception e) {
				}
			 
			}
		}
	}
	
	private void checkNewDevice(List<ManageDevice> scanList){
		try {
			
			// Each scan round gets one helper and releases it in finally, keeping getHelper and
			// releaseHelper paired even when a SQLException is thrown.
			ManageDeviceDao deviceDao =new ManageDeviceDao(OpenHelperManager.getHelper(this, DatabaseHelper.class));
			for( ManageDevice scanDevice :scanList){
				 // Devices are matched by MAC, so the same MAC seen again updates the stored
				 // record instead of adding a duplicate.
				 if(deviceDao.idExists(scanDevice.getDeviceMac())){
					 DeviceUnit.updateDBDevice(deviceDao, scanDevice);
					 DeviceUnit.updateMangeList(RemoteControlApplication.allDeviceList,scanDevice);
				 }else{
					 //新增设备，先判断是否被注册
					 //通过deviceLock来判断，如果deviceLock是00则表示新增设备没被注册，要存入本地
					 if(scanDevice.getDeviceLock().equals(OrderUnit.DEVICE_LOCK_OFF)){
						 deviceDao.createOrUpdate(scanDevice);
						 RemoteControlApplication.allDeviceList.add(scanDevice);
					 }
				 }
			 }
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
 
}
