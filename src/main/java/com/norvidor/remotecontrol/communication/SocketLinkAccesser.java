/*
 * Runs a request-and-reply exchange with a device in the background and sorts the answer for the
 * caller. login first tries the device locally up to three times. Only if those attempts yield no
 * reply at all does it mark the device as not local, fetch the server list if it is empty, and try
 * three more times. Each attempt uses a fresh socket and UDPAccesser, and a reply counts only when
 * checkSwitchResultRigth accepts its length. On the UI thread the result then goes to LinkReturn
 * as success or fail by status, and a null result shows a network-error toast.
 */
package com.norvidor.remotecontrol.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.udpcommunication.ServerInfo;
import com.norvidor.remotecontrol.udpcommunication.SocketAccesser;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;

public class SocketLinkAccesser {
	
	private Context mContext;
	
	private UDPAccesser mUdpAccesser;
	
	public SocketLinkAccesser(Context mContext){
		this.mContext = mContext;
		mUdpAccesser = new UDPAccesser(mContext);
	}
	
	/**
	 * 登陆操作
	 *
	 */
	public void socketLink(ManageDevice localDeviceData,String mesType,String order,LinkReturn loginReturn){
		// Each call uses a new task. loginReturn must not be null, because start, end and one of
		// success or fail are called on it without a check.
		SocoketLinkTask remotoLoginTask = new SocoketLinkTask(localDeviceData, mesType, order, loginReturn);
		remotoLoginTask.execute();	
	}
	
	class SocoketLinkTask extends AsyncTask<Void, Void, String>{
		ManageDevice localDeviceData;
		LinkReturn loginReturn;
		String mesType;
		String order;
		
		public SocoketLinkTask(ManageDevice localDeviceData,String mesType,String order,LinkReturn loginReturn){
			this.localDeviceData = localDeviceData;
			this.loginReturn = loginReturn;
			this.order = order;
			this.mesType = mesType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginReturn.start();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return login(localDeviceData, mesType, order);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loginReturn.end();
			// A null result only shows a toast; neither success nor fail is called. end() has
			// already run in every case.
			if(result == null){
				Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
			}else{
				
				if(ParseDataUnit.getStatus(result)!=0){	
					loginReturn.fail(result);
				}else{
					loginReturn.success(result);
				}
			}
		}
		
	}
	
	/**
	 * Example: a local device whose three attempts all return null is switched to non-local and
	 * tried three more times. If a local attempt returns a non-null reply of the wrong length, the
	 * result is not null, so there is no fallback and that reply is returned. A device that is not
	 * local goes straight to the second loop.
	 */
	private String login(ManageDevice localDeviceData,String mesType,String order){
		String result = null;
		int i = 0;
		if(localDeviceData.isLocal()){
			for ( i = 0; i < 3; i++) {
				result = socketLink(localDeviceData, mesType, order);
				if(checkSwitchResultRigth(result, mesType)){
					return result;
				}
			}
		}
		
		if(result == null){
			// This changes the caller's ManageDevice, so later logins with the same object skip
			// the local attempts.
			localDeviceData.setLocal(false);
			if (RemoteControlApplication.mServerList.isEmpty()) {
				getServiceList();
			}	
			
			for (i = 0; i < 3; i++) {
				result = socketLink(localDeviceData, mesType, order);		
				if(checkSwitchResultRigth(result, mesType)){
					return result;
				}
			}
			
		}
		return result;
	}
	
	
	/**
	 * One attempt: build the packet for mesType and order, send it through the shared server list,
	 * and wait for the reply. A SocketException gives null.
	 */
	private String socketLink(ManageDevice localDeviceData,String mesType,String order){
		String result = null;
		try {
			DatagramSocket socket = new DatagramSocket();								
			SocketSendData socketSendData = mUdpAccesser.getSendData(socket,
					mesType, localDeviceData,order);
			mUdpAccesser
					.sendAccesser(socket, socketSendData, localDeviceData, RemoteControlApplication.mServerList);
			result = mUdpAccesser.getResult(socket, localDeviceData, RemoteControlApplication.mServerList);								
			socket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 验证是否正确
	 * 
	 * @param result
	 * @return
	 */
	private boolean checkSwitchResultRigth(String result, String msgType) {
		// Accepts 96 characters, or 368 for any type except "6600", which expects 104. For
		// example, a 104-character reply passes for "6600" and fails for any other type.
		int mResultLength = 368;
		if (msgType != null && msgType.equals("6600")) {
			mResultLength = 104;
		}
		if (result != null) {
			if (result.length() == 96
					|| result.length() == mResultLength) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Runs only when CommonUnit.checkNetwork passes. A result from the primary host on port 80
	 * replaces the list. If that lookup returns null, the second host on port 8080 is queried and
	 * its entries are appended without clearing.
	 */
	private void getServiceList() {
			if (CommonUnit.checkNetwork(mContext)) {
				
				List<ServerInfo> list= SocketAccesser.byWhichServer(mContext,"cloud.vendor.example",80);
				
				if (list != null) {
					
					RemoteControlApplication.mServerList.clear();
					
					RemoteControlApplication.mServerList.addAll(list);
					
				}else {
					
					List<ServerInfo> list1 = SocketAccesser.byWhichServer(
							mContext, "backup.vendor.example", 8080);
					if (list1 != null) {
						RemoteControlApplication.mServerList.addAll(list1);
					}
				}
			}
			
	}
	
	/**
	 * All four callbacks run on the UI thread. start comes before the request and end after it.
	 * success or fail follows only for a non-null result, chosen by whether its status is 0.
	 */
	public interface LinkReturn{
		void start();
		void end();
		void success(String result);
		void fail(String result);
	}
}
