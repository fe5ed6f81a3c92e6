/*
 * Runs a one-shot device check on a worker thread started when the service is created, then stops
 * itself. If the shared server list in RemoteControlApplication is empty and the network is up,
 * the list is filled from a primary host or, if that returns null, a backup host. With servers
 * known, all devices are checked for online status, devices whose count does not match the server
 * count are checked again, and the server time difference is synced.
 */
package com.norvidor.remotecontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CheckSerDataUnit;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ServerInfo;
import com.norvidor.remotecontrol.udpcommunication.SocketAccesser;

import java.util.ArrayList;
import java.util.List;

public class CheckDeviceOffLineService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
 
	
	@Override
	public void onCreate() {
		super.onCreate();
		CheckDeviceOnlineThread checkThread = new CheckDeviceOnlineThread();
		checkThread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void checkDeviceonLine(){
		if(RemoteControlApplication.mServerList.isEmpty()
				&& CommonUnit.checkNetwork(this)){
			// The backup host is only consulted when this primary lookup returns null, not when it
			// returns an empty list.
			List<ServerInfo> serverList = SocketAccesser.byWhichServer(this,"cloud.remote.example",80);//有可能线程堵塞
			if(serverList != null){
				RemoteControlApplication.mServerList.clear();
				RemoteControlApplication.mServerList.addAll(serverList);
			}else{
				List<ServerInfo> backupServerList = SocketAccesser.byWhichServer(this,"backup.remote.example",8080);
				if(backupServerList != null){
				  // No clear is needed here because this branch is only reached while the list was
				  // empty.
				  RemoteControlApplication.mServerList.addAll(backupServerList);
				  }
			}
		}
		if(!RemoteControlApplication.mServerList.isEmpty()){
			//检测联机设备
			SocketAccesser.checkDeviceOnline(this, RemoteControlApplication.allDeviceList,
					RemoteControlApplication.mServerList);

			List<ManageDevice> noGetStatusList = new ArrayList<ManageDevice>();
			for (ManageDevice  md: RemoteControlApplication.allDeviceList) {
				// A device counts as not fully reported when its count differs from the number of
				// servers; with 2 servers, a device whose count is 1 is queried again.
				if(md.getCount() != RemoteControlApplication.mServerList.size()){
					noGetStatusList.add(md);
				}

			}
			if(!noGetStatusList.isEmpty()){
				//获取离线设备状态
				SocketAccesser.checkDeviceOnline(this, noGetStatusList,
						RemoteControlApplication.mServerList);
			}
			
			//根据离线设备的时间，同步时间差
			CheckSerDataUnit unit = new CheckSerDataUnit(this);
			unit.getSerDateDiff();
		}

		// Stops on every path, so a later start creates the service anew and runs onCreate, and
		// with it another check.
		stopService(new Intent(this,CheckDeviceOffLineService.class));
	 
	}
	
	class CheckDeviceOnlineThread extends Thread{
		@Override
		public void run() {
			checkDeviceonLine();
			super.run();
		}
	}
}
