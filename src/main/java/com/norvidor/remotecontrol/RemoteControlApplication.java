/*
 * Application subclass that, on creation, computes screen metrics and storage paths into Settings
 * and creates the app's directory tree. It then initialises preferences and a crash handler that
 * writes its logs to the temp path. It also holds process-wide state: static server and device
 * lists, a per-instance activity list and share list, the currently controlled device and an IR
 * send counter. finish() tears this down by finishing tracked activities, deleting temp files,
 * closing the database helper and clearing the server list.
 */
package com.norvidor.remotecontrol;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.CrashHandler;
import com.norvidor.remotecontrol.common.JsonAndDBUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ServerInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteControlApplication extends Application {

    /**
     * Static, so the list outlives any activity and is shared across the process; finish() clears
     * it.
     */
    public static  List<ServerInfo> mServerList = new ArrayList<ServerInfo>();
    public List<Activity> mActivityList = new ArrayList<Activity>();
    public static List<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
    public List<ManageDevice> shareList = new ArrayList<ManageDevice>();
    
    public ManageDevice mControlDevice;   //当前控制设备
    
    public static int mIrSendCount = 0;   //  红外发送次数
    public static long mTimeDiff = 0;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Must run before the crash handler is configured, because start() is what assigns the
        // Settings.TEMP_PATH read below.
        start();
        
        SharedPreferencesUnit.init(this);
        
        CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.setLogSavePath(Settings.TEMP_PATH);
        crashHandler.init(this); 
    }
    
    /**
     * 应用准备工作。
     */
    public void start() {

	    // 设置分辨率等基础数据
	    Settings.P_HEIGHT = this.getResources().getDisplayMetrics().heightPixels;
	    Settings.P_WIDTH =  this.getResources().getDisplayMetrics().widthPixels;
	   
	    Settings.STATUS_HEIGHT = getStatusBarHeight();
	    	
	    String appFolder = "broadlink/remote";
	    String baseFilePath;
        // Paths go under external storage when it is mounted, otherwise under the system data
        // directory plus "/data/" and the app folder; every other path below derives from this
        // base.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + appFolder;
        }else{ //SD卡未挂载
            File dataDir = Environment.getDataDirectory();
            
            baseFilePath = dataDir.getPath() + "/data/" + appFolder;
        }
              
        Settings.FILE_PATH = baseFilePath;
        Settings.TEMP_PATH = baseFilePath + "/temp";  
        Settings.CACHE_PATH = baseFilePath + "/cache"; 
        
        Settings.SHARED_PATH = baseFilePath + File.separator + "SharedData";
        Settings.DEVICE_ICON_PATH = Settings.SHARED_PATH + File.separator + "DeviceIco";  
        Settings.IR_DATA_PATH = Settings.SHARED_PATH + File.separator + "IrData";  
        Settings.CON_CODE = Settings.SHARED_PATH + File.separator + "ConCode";  
        Settings.LOAD_IMG_PATH = baseFilePath + File.separator + "img";  
        
        // mkdirs creates missing parents and its result is ignored, so directories that already
        // exist, or cannot be created, do not stop startup.
        new File(Settings.FILE_PATH).mkdirs();
        new File(Settings.CON_CODE).mkdirs();
        
        new File(Settings.TEMP_PATH).mkdirs();
        new File(Settings.CACHE_PATH).mkdirs(); 
        new File(Settings.SHARED_PATH).mkdirs(); 
        
        new File(Settings.DEVICE_ICON_PATH).mkdirs(); 
        new File(Settings.DEVICE_ICON_PATH, ".nomedia").mkdirs(); 
        new File(Settings.IR_DATA_PATH).mkdirs(); 
        
        new File(Settings.LOAD_IMG_PATH).mkdirs();
        new File(Settings.LOAD_IMG_PATH, ".nomedia").mkdirs(); 
    }
  
    public void clearActivityList() {
        // Finishes every tracked activity, empties the list and resets the IR send counter.
        for (int i = 0; i < mActivityList.size(); i++) {
            Activity activity = mActivityList.get(i);
            activity.finish();
        }
        mActivityList.clear();
        
        mIrSendCount = 0;
    }
    
    public void finish() {
        clearActivityList();
        // Activities are finished before temp files are removed and the database helper is closed.
        CommonUnit.deleteTempFile();
        JsonAndDBUnit.closeDataBaseHelper();
        System.gc();
        
        mServerList.clear();
    }
    
    /**
     * 获取系统状态栏的高度
     * @return 状态栏高度
     */
    private int getStatusBarHeight(){
        // Reads the framework's internal status_bar_height dimension id by reflection and converts
        // it to pixels; any failure in the lookup yields 0, so callers get 0 rather than an
        // exception.
        int statusBarHeightDef = 0;
        try {
            Class<?> clazzC = Class.forName("com.android.internal.R$dimen");
            Object objC = clazzC.newInstance();
            Field fieldHeight = clazzC.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(fieldHeight.get(objC).toString());
            statusBarHeightDef = getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            return 0;
        }
        return statusBarHeightDef;
    }

    public ManageDevice getmControlDevice() {
        return mControlDevice;
    }

    public void setControlDevice(ManageDevice controlDevice) {
        this.mControlDevice = controlDevice;
    }

}
