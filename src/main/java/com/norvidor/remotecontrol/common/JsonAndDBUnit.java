/*
 * Exports the app's database tables (managed devices, IR sub-devices, IR buttons, AC states) and
 * the screen size as JSON array files under Settings.SHARED_PATH. It also reads the same kinds of
 * arrays back from a SharedData folder under Settings.CACHE_PATH to rebuild the database. Each
 * creat* method queries a DAO, maps every row to a JsonObject keyed by the constants below and
 * saves the array; the parse and get*Joson methods do the reverse with org.json. resetDB drives
 * the restore: it reads the saved screen size, copies device files and rewrites device rows in one
 * transaction, then inserts sub-devices, rescales and stores buttons, and replaces the AC table.
 * All instances share one static DatabaseHelper, which closeDataBaseHelper releases.
 */
package com.norvidor.remotecontrol.common;

import android.content.Context;

import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAndDBUnit {

	/**
	 * Relative folder fragments that start and end with the separator, so a file name or MAC can
	 * be appended directly after Settings.CACHE_PATH; for example CACHE_PATH + IR_DATA_NAME + mac
	 * names the cached IR data folder of that device.
	 */
	private static final String SHARE_FILE_NAME = File.separator + "SharedData" + File.separator;
	private static final String IR_DATA_NAME = File.separator + "SharedData" + File.separator
			+ "IrData" + File.separator;
	private static final String DEVICE_ICO_NAME = File.separator + "SharedData"
			+ File.separator + "DeviceIco" + File.separator;
	private static final String FILE_CON_CODE = File.separator + "SharedData"
			+ File.separator + "ConCode" + File.separator;

	//device
	private static final String DeviceName           = "DeviceName";
	private static final String ControlPassword      = "ControlPassword";
	private static final String DeviceType           = "DeviceType";
	private static final String Mac                  = "Mac";
	private static final String Lock                 = "Lock";
	private static final String RemoteIP             = "RemoteIP";
	private static final String RemotePort           = "RemotePort";
	private static final String NewDevice            = "NewDevice";
	
	//subdevice
	private static final String SubDeviceID          = "SubDeviceID";
	private static final String SubDeviceName        = "SubDeviceName";
	private static final String SubDeviceICOName     = "SubDeviceICOName";
	private static final String SubDeviceType        = "SubDeviceType";

	//keyvale
	private static final String KeyIndex             = "KeyIndex";
	private static final String KeyName              = "KeyName";
	private static final String CodeFileName          = "CodeFileName";
	private static final String KeySubIndex          = "KeySubIndex";
	
	/**
	 * Keys of the AC-state export. They are lowercase and differ from the keys above, for example
	 * "mac" here versus "Mac" in the device and button arrays, so a reader must use the matching
	 * set.
	 */
	private static final String mac            = "mac";
	private static final String parentID            = "parentID";
	private static final String switchStatus        = "switchStatus";
	private static final String acmode        = "mode";
	private static final String windSpeed        = "windSpeed";
	private static final String windIrect        = "windIrect";
	private static final String windSweeper        = "windSweeper";
	private static final String tem        = "tem";
	private static final String codeName        = "codeName";
	
	/**
	 * Button layout keys; their values are written as strings and read back with Float.parseFloat
	 * or Integer.parseInt.
	 */
	private static final String mode            = "KeyMode";
	private static final String pos_x            = "KeyPosX";
	private static final String pos_y            = "KeyPosY";
	private static final String width            = "KeyWidth";
	private static final String height             = "KeyHeight";
	private static final String keytpte            = "KeyTpte";
	private static final String order             = "KeyOrder";
	private static final String SpaceTime             = "SpaceTime";
	
	/**
	 * Keys of the object in the phone_dpi file that holds the screen height and width resetDB
	 * compares against when rescaling button positions.
	 */
	private static final String WINDOW_HEIGHT      = "window_h";
	private static final String WINDOW_WIDTHE      = "window_w";


	/**
	 * Only used by the constructor to obtain the shared helper.
	 */
	private Context mContext;
	/**
	 * Static, so every instance uses the helper obtained by whichever constructor ran while the
	 * field was null.
	 */
	private static DatabaseHelper mDatabaseHelper;

	public JsonAndDBUnit(Context context) {
		mContext = context;
		// The helper is fetched only when none is held, so each getHelper call is paired with the
		// single releaseHelper in closeDataBaseHelper.
		if(mDatabaseHelper==null)
		mDatabaseHelper=OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
	}
	
	/**
	 * Does nothing when no helper is held. Call it only once all instances are done: they read the
	 * static field, which stays null until another instance is constructed.
	 */
	public static void closeDataBaseHelper(){
		if(mDatabaseHelper!=null){
			OpenHelperManager.releaseHelper();
			mDatabaseHelper=null;
		}
	}

	/**
	 * Regenerates every export file in turn; a database failure inside one creat* method is only
	 * printed, so the later files are still written.
	 */
	public void creatAllJsonFile(){
		creatPhoneDPI();
		creatDeviceJson();
		creatIRButtonJson();
		creatIRDeviceJson();
		creatACDeviceJson();
	}

	/**
	 * Writes a one-element array with the current Settings screen height and width, the reference
	 * size that resetDB later compares with the size of the device doing the restore.
	 */
	public void creatPhoneDPI(){
		JsonArray ja=new JsonArray();
		JsonObject jo=new JsonObject();
		jo.addProperty(WINDOW_HEIGHT, Settings.P_HEIGHT);
		jo.addProperty(WINDOW_WIDTHE, Settings.P_WIDTH);
		ja.add(jo);
		String result=ja.toString();
		String fileName=Settings.SHARED_PATH+File.separator+"phone_dpi";
		FileUtils.saveStringToFile(result, fileName);
	}

	/**
	 * Exports every ManageDevice row to device_list; an empty table yields "[]". Numbers are
	 * stored as strings, for example port 8899 becomes "8899", and isNews becomes "1" or "0". The
	 * method returns null whether or not the query succeeded.
	 */
	public String creatDeviceJson(){
		try{
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			List<ManageDevice> manageDevices = new ArrayList<ManageDevice>();
			manageDevices.addAll(manageDeviceDao.queryForAll());
			JsonArray ja=new JsonArray();
			if(!manageDevices.isEmpty()){
				for(ManageDevice md:manageDevices){
					JsonObject jo=new JsonObject();
					jo.addProperty(DeviceName, md.getDeviceName());
					// The password passes through Other.Hexbackrow here and again in
					// parseDeviceListJoson, so both sides must apply the same call.
					jo.addProperty(ControlPassword, Other.Hexbackrow(md.getDevicePassword()));
					jo.addProperty(DeviceType, String.valueOf(md.getDeviceType()));
					jo.addProperty(Mac, md.getDeviceMac());
					jo.addProperty(Lock, md.getDeviceLock());
					// A null server IP is written as an empty string.
					jo.addProperty(RemoteIP, (md.getServerIp()==null?"":md.getServerIp()));
					jo.addProperty(RemotePort, String.valueOf(md.getServerPort()));
					jo.addProperty(NewDevice, md.isNews()?"1":"0");
					ja.add(jo);
				}
			}
			String result=ja.toString();
			String fileName=Settings.SHARED_PATH+File.separator+"device_list";
			FileUtils.saveStringToFile(result, fileName);
		}catch (java.sql.SQLException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Exports IR sub-devices to ir_sub_device_list; each entry carries its owner's MAC, and its ID
	 * and type are stored as strings. Returns null in every case.
	 */
	public String creatIRDeviceJson(){
		try{
			IRDeviceDao irDeviceDao = new IRDeviceDao(mDatabaseHelper);
			List<IRDevice> irdevices = new ArrayList<IRDevice>();
			irdevices.addAll(irDeviceDao.queryForAll());
			JsonArray ja=new JsonArray();
			if(!irdevices.isEmpty()){
				for(IRDevice ird:irdevices){
					JsonObject jo=new JsonObject();
					jo.addProperty(Mac, ird.getMAC());
					jo.addProperty(SubDeviceID, String.valueOf(ird.getDeviceId()));
					jo.addProperty(SubDeviceName, ird.getNAME());
					jo.addProperty(SubDeviceICOName, ird.getPICTURE());
					jo.addProperty(SubDeviceType, String.valueOf(ird.getTYPE()));
					ja.add(jo);
				}
			}
			String result=ja.toString();
			String fileName=Settings.SHARED_PATH+File.separator+"ir_sub_device_list";
			FileUtils.saveStringToFile(result, fileName);
		}catch (java.sql.SQLException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Exports every button to ir_sub_device_keyvalue_list. A null name or code is written as "",
	 * and every numeric field is written as a string. Returns null in every case.
	 */
	public String creatIRButtonJson(){
		try{
			ButtonTableDao irButtonDao = new ButtonTableDao(mDatabaseHelper);
			List<ButtonTable> irButtons = new ArrayList<ButtonTable>();
			irButtons.addAll(irButtonDao.queryForAll());
			JsonArray ja=new JsonArray();
			if(!irButtons.isEmpty()){
				for(ButtonTable irb:irButtons){
					JsonObject jo=new JsonObject();
					jo.addProperty(SubDeviceID, String.valueOf(irb.getParentID()));
					jo.addProperty(Mac, irb.getMac());
					jo.addProperty(KeyIndex, String.valueOf(irb.getINDEX()));
					jo.addProperty(KeyName, irb.getKEY_NAM()==null?"":irb.getKEY_NAM());
					jo.addProperty(CodeFileName, irb.getCODE()==null?"":irb.getCODE());
					jo.addProperty(mode, String.valueOf(irb.getMode()));
					jo.addProperty(pos_x, String.valueOf(irb.getPos_x()));
					jo.addProperty(pos_y, String.valueOf(irb.getPos_y()));
					jo.addProperty(width, String.valueOf(irb.getWidth()));
					jo.addProperty(height, String.valueOf(irb.getHeight()));
					jo.addProperty(keytpte, String.valueOf(irb.getKeytype()));
					jo.addProperty(order, String.valueOf(irb.getOrder()));
					// String.valueOf on the conditional gives "" for a null custom index and the
					// index's text otherwise.
					jo.addProperty(KeySubIndex, String.valueOf(irb.getCustomIndex()==null?"":irb.getCustomIndex()));
					jo.addProperty(SpaceTime, String.valueOf(irb.getSpaceTime()));
					ja.add(jo);
				}
			}
			String result=ja.toString();
			String fileName=Settings.SHARED_PATH+File.separator+"ir_sub_device_keyvalue_list";
			FileUtils.saveStringToFile(result, fileName);
		}catch (java.sql.SQLException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Exports AC states to ir_sub_ac_device_list using the lowercase key set; every value is
	 * stored through String.valueOf. Returns null in every case.
	 */
	public String creatACDeviceJson(){
		try{
			AcTableDao irAcDeviceDao = new AcTableDao(mDatabaseHelper);
			List<AcTable> irAcDevice = new ArrayList<AcTable>();
			irAcDevice.addAll(irAcDeviceDao.queryForAll());
			JsonArray ja=new JsonArray();
			if(!irAcDevice.isEmpty()){
				for(AcTable ird:irAcDevice){
					JsonObject jo=new JsonObject();
					jo.addProperty(mac, ird.getMac());
					jo.addProperty(parentID, String.valueOf(ird.getParentID()));
					jo.addProperty(switchStatus, String.valueOf(ird.getSwitchStatus()));
					jo.addProperty(acmode, String.valueOf(ird.getMode()));
					jo.addProperty(tem, String.valueOf(ird.getTem()));
					jo.addProperty(codeName, String.valueOf(ird.getCodeName()));
					jo.addProperty(windSpeed, String.valueOf(ird.getWindSpeed()));
					jo.addProperty(windIrect, String.valueOf(ird.getWindIrect()));
					jo.addProperty(windSweeper, String.valueOf(ird.getWindSweeper()));
					ja.add(jo);
				}
			}
			String result=ja.toString();
			String fileName=Settings.SHARED_PATH+File.separator+"ir_sub_ac_device_list";
			FileUtils.saveStringToFile(result, fileName);
		}catch (java.sql.SQLException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads CACHE_PATH/SharedData/device_list, which is not the SHARED_PATH file that
	 * creatDeviceJson writes; a missing file gives an empty list. On a JSONException (bad text or
	 * a missing key) the devices parsed so far are returned. Type and port must be integer
	 * strings, because Integer.parseInt throws NumberFormatException, which this catch does not
	 * handle.
	 */
	public List<ManageDevice> parseDeviceListJoson(){
		List<ManageDevice> deviceList = new ArrayList<ManageDevice>();
		String joson=FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME+"device_list");
		try {
			if(joson!=null){
				JSONArray jsonArray = new JSONArray(joson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ManageDevice manageDevice=new ManageDevice();
					manageDevice.setDeviceName(jsonObject.getString(DeviceName));
					manageDevice.setDevicePassword(Other.Hexbackrow(jsonObject.getString(ControlPassword)));
					manageDevice.setDeviceType(Integer.parseInt(jsonObject.getString(DeviceType)));
					manageDevice.setDeviceMac(jsonObject.getString(Mac));
					manageDevice.setDeviceLock((jsonObject.getString(Lock)));//注意Lock的值
					manageDevice.setServerIp(jsonObject.getString(RemoteIP));
					manageDevice.setServerPort(Integer.parseInt(jsonObject.getString(RemotePort)));
					manageDevice.setNews(jsonObject.getString(NewDevice).equals("1"));
					// The icon name is not read from the file; it is always derived from the MAC,
					// for example MAC "A1B2" gives "A1B2.png".
					manageDevice.setDeviceIcon(jsonObject.getString(Mac)+".png");
					deviceList.add(manageDevice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceList;
	}

	/**
	 * Reads the cached IR sub-device list. As with the device list, a missing file gives an empty
	 * list and a JSONException returns the entries parsed before it.
	 */
	public List<IRDevice> getIRDeviceListJoson(){
		List<IRDevice> irDeviceList = new  ArrayList<IRDevice>();
		String joson=FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME+"ir_sub_device_list");
		try {
			if(joson!=null){
				JSONArray jsonArray = new JSONArray(joson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					IRDevice irDevice=new IRDevice();
					irDevice.setMAC(jsonObject.getString(Mac));
					irDevice.setDeviceId(Integer.parseInt(jsonObject.getString(SubDeviceID)));
					irDevice.setNAME(jsonObject.getString(SubDeviceName));
					irDevice.setPICTURE(jsonObject.getString(SubDeviceICOName));
					irDevice.setTYPE(Integer.parseInt(jsonObject.getString(SubDeviceType)));
					irDeviceList.add(irDevice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return irDeviceList;
	}
	
    /**
     * Reads the cached button list: positions and sizes are parsed as floats, index, parent ID,
     * mode, key type and order as ints, and KeySubIndex and SpaceTime are kept as strings.
     */
    public List<ButtonTable> getIRButtomListJoson(){
    	List<ButtonTable> irButtons = new  ArrayList<ButtonTable>();
		String joson=FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME+"ir_sub_device_keyvalue_list");
		try {
			if(joson!=null){
				JSONArray jsonArray = new JSONArray(joson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ButtonTable irButton=new ButtonTable();
					irButton.setINDEX(Integer.parseInt(jsonObject.getString(KeyIndex)));
					irButton.setKEY_NAM(jsonObject.getString(KeyName));
					irButton.setMac(jsonObject.getString(Mac));
					irButton.setParentID(Integer.parseInt(jsonObject.getString(SubDeviceID)));
					irButton.setCODE(jsonObject.getString(CodeFileName));
					irButton.setMode(Integer.parseInt(jsonObject.getString(mode)));
					irButton.setPos_x(Float.parseFloat(jsonObject.getString(pos_x)));
					irButton.setPos_y(Float.parseFloat(jsonObject.getString(pos_y)));
					irButton.setWidth(Float.parseFloat(jsonObject.getString(width)));
					irButton.setHeight(Float.parseFloat(jsonObject.getString(height)));
					irButton.setKeytype(Integer.parseInt(jsonObject.getString(keytpte)));
					irButton.setOrder(Integer.parseInt(jsonObject.getString(order)));
					irButton.setCustomIndex(jsonObject.getString(KeySubIndex));
					irButton.setSpaceTime(jsonObject.getString(SpaceTime));
					irButtons.add(irButton);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return irButtons;
    }
    
    /**
     * Reads the cached AC states: codeName is kept as a string and every other field is parsed as
     * an int.
     */
    public List<AcTable> getAcDeviceListJoson(){
    	List<AcTable> acDevices = new  ArrayList<AcTable>();
		String joson=FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME+"ir_sub_ac_device_list");
		try {
			if(joson!=null){
				JSONArray jsonArray = new JSONArray(joson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AcTable acDevice=new AcTable();
					acDevice.setMac(jsonObject.getString(mac));
					acDevice.setParentID(Integer.parseInt(jsonObject.getString(parentID)));
					acDevice.setMode(Integer.parseInt(jsonObject.getString(acmode)));
					acDevice.setSwitchStatus(Integer.parseInt(jsonObject.getString(switchStatus)));
					acDevice.setTem(Integer.parseInt(jsonObject.getString(tem)));
					acDevice.setWindSpeed(Integer.parseInt(jsonObject.getString(windSpeed)));
					acDevice.setCodeName(jsonObject.getString(codeName));
					acDevice.setWindIrect(Integer.parseInt(jsonObject.getString(windIrect)));
					acDevice.setWindSweeper(Integer.parseInt(jsonObject.getString(windSweeper)));
					acDevices.add(acDevice);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return acDevices;
    }
    
	/**
	 * Restores devices, IR sub-devices, buttons and AC states from the shared cache files into the
	 * database. Saved key positions are cleared first because the screen size may differ.
	 * Returns false when a database step failed.
	 */
	public boolean resetDB(){
		//need to set all device postion again
		SharedPreferencesUnit.clearPosition();
		//get mobile phone dpi
		int dpi_height = 0, dpi_width = 0;
		try {
			String joson =FileUtils.getStringByFile(Settings.CACHE_PATH+SHARE_FILE_NAME+File.separator + "phone_dpi");
			JSONArray jsonArray = new JSONArray(joson==null?"[]":joson);
			// If the array holds several objects, the last one's size wins. When the file is missing
			// or cannot be parsed, both sizes stay 0 and the key positions are restored unscaled.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// org.json's getInt accepts both numeric values and numeric strings.
				dpi_height = jsonObject.getInt(WINDOW_HEIGHT);
				dpi_width = jsonObject.getInt(WINDOW_WIDTHE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//restore the shared device list and files into the database
		try {
			final ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			final IRDeviceDao irDeviceDao = new IRDeviceDao(mDatabaseHelper);
			final ButtonTableDao irButtonDao = new ButtonTableDao(mDatabaseHelper);
			
			// The device list is parsed before the transaction opens, so a malformed file only
			// shortens the list instead of failing the transaction.
			final List<ManageDevice> list =parseDeviceListJoson();
			// callInTransaction commits when call returns and rolls back the database changes when
			// it throws; files already copied or deleted are not restored. Its signature declares
			// only SQLException, so a failure reaches the catch below and resetDB returns false.
			TransactionManager.callInTransaction(mDatabaseHelper.getConnectionSource(),
					new Callable<Void>() {
				public Void call() throws Exception {
					for(int i=0;i<list.size();i++){
						String deviceMac=list.get(i).getDeviceMac();
						String deviceIcon=list.get(i).getDeviceIcon();
						// Each MAC and icon name from the file is resolved to a canonical path
						// that must stay inside both the live folder and the cache folder.
						// Otherwise the device is skipped and no rows or files are touched for it;
						// for example, an icon name "../x.png" resolves outside DEVICE_ICON_PATH.
						if(!isInsideFolder(Settings.IR_DATA_PATH, new File(Settings.IR_DATA_PATH+File.separator+deviceMac))
								|| !isInsideFolder(Settings.CACHE_PATH+IR_DATA_NAME, new File(Settings.CACHE_PATH+IR_DATA_NAME+deviceMac))
								|| !isInsideFolder(Settings.DEVICE_ICON_PATH, new File(Settings.DEVICE_ICON_PATH+File.separator+deviceIcon))
								|| !isInsideFolder(Settings.CACHE_PATH+DEVICE_ICO_NAME, new File(Settings.CACHE_PATH+DEVICE_ICO_NAME+deviceIcon))){
							continue;
						}
						// An existing device with the same MAC is deleted first. For type 10000
						// its IR sub-device rows, IR data folder and icon file are removed too, so
						// the copy below starts from an empty folder.
						if(manageDeviceDao.idExists(list.get(i).getDeviceMac())){
							manageDeviceDao.deleteById(list.get(i).getDeviceMac());
							if(list.get(i).getDeviceType()==10000){
								irDeviceDao.deleteDeviceByIRMac(list.get(i).getDeviceMac());
								File file=new File(Settings.IR_DATA_PATH+File.separator+list.get(i).getDeviceMac());
								FileUtils.deleteFile(file);
								File ico=new File(Settings.DEVICE_ICON_PATH+File.separator+list.get(i).getDeviceIcon());
								ico.delete();
							}
						}
						// Only type 10000 devices get an IR data folder copied from the cache,
						// while every device that passed the check gets its icon copied and its
						// row created or updated.
						if(list.get(i).getDeviceType()==10000){
							FileUtils.copyFileFolder(Settings.CACHE_PATH+IR_DATA_NAME+list.get(i).getDeviceMac(),Settings.IR_DATA_PATH+File.separator+list.get(i).getDeviceMac());
						}
						File srcFile=new File(Settings.CACHE_PATH+DEVICE_ICO_NAME+list.get(i).getDeviceIcon());
						File destFile=new File(Settings.DEVICE_ICON_PATH+File.separator+list.get(i).getDeviceIcon());
						FileUtils.copyFile(srcFile,destFile);
						manageDeviceDao.createOrUpdate(list.get(i));
					}
					return null;
				}
			});
			
			// Sub-devices are inserted outside the transaction, after the device rows are in
			// place.
			irDeviceDao.intesrtData(getIRDeviceListJoson());
			/*--------restore  ir button data to every ir deivce panel--------*/
			for(ButtonTable ib:getIRButtomListJoson()){
				// Positions are scaled by the current size divided by the saved size. For example,
				// with a saved width of 1080, a current width of 720 and x = 540, x becomes 540 *
				// 720 / 1080 = 360. A saved size of 0 leaves the value unchanged, and key width
				// and height are not scaled.
				ib.setPos_x(ib.getPos_x()*(dpi_width>0?(float)Settings.P_WIDTH / dpi_width:1));
				ib.setPos_y(ib.getPos_y()*(dpi_height>0?(float)Settings.P_HEIGHT/ dpi_height:1));
				irButtonDao.createOrUpdate(ib);
			}
			// The AC table is emptied before the cached states are inserted, so any state missing
			// from the file is gone afterwards. FILE_CON_CODE is passed to insertData as the
			// relative fragment, without a base path.
			AcTableDao acTableDao=new AcTableDao(mDatabaseHelper);
			acTableDao.clearTable();
			acTableDao.insertData(FILE_CON_CODE, getAcDeviceListJoson());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the target's canonical path starts with the base's canonical path plus a
	 * trailing separator. The separator stops a sibling prefix from matching: base /data/ir would
	 * otherwise accept /data/irX. Canonicalisation resolves ".." and symbolic links, and a target
	 * equal to the base itself returns false.
	 */
	private static boolean isInsideFolder(String base, File target) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Replaces the contents of RemoteControlApplication.allDeviceList with every ManageDevice row.
	 * The list is cleared before the query runs, so if the query throws, the list is left empty.
	 */
	public void restDeviceList() {
		try {
			ManageDeviceDao localDeviceDataDao = new ManageDeviceDao(mDatabaseHelper);
			RemoteControlApplication.allDeviceList.clear();
			RemoteControlApplication.allDeviceList.addAll(localDeviceDataDao.queryForAll());
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

}
