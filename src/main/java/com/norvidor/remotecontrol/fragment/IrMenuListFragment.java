/*
 * Shows the IR devices stored for the current controller as a list in a side menu, with rows for
 * adding a device and for putting a launcher shortcut on the desktop. The owner passes in the
 * device list through creatIrDevice and a tap callback through setOnItemClick. setContentView then
 * builds SampleAdapter over that list, so the list must be supplied first. A tap saves the row
 * index under the controller's MAC in SharedPreferencesUnit, and creatDeskTop later reads that
 * index back to pick the device for the shortcut. A long press offers delete, which runs
 * DeleteTask to remove the device's picture and database rows and then restarts the screen, or
 * edit, which opens AddIRDeviceActicity with that device.
 */
package com.norvidor.remotecontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.AddIRDeviceActicity;
import com.norvidor.remotecontrol.activity.WidgetDefalutActivty;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IrMenuListFragment extends BaseFragment {
    
    private LinearLayout mAddIrModeLayout;
    private LinearLayout mCreatDeskTopLayout;
    private ListView     mMenuList;
    /**
     * Folder that holds device pictures for the current controller: IR_DATA_PATH with the
     * controller's MAC as a subfolder. It is set in setContentView and read by every getView call.
     */
    private String       mIconPath;
    
    private ManageDevice mDevice;
    /**
     * Shared with SampleAdapter, creatDeskTop and DeleteTask. ListView positions index straight
     * into it, so it must stay in the same order as the adapter's rows.
     */
    private List<IRDevice> mIrDevicesList;
    private OnItemClick  mOnItemClick;
    
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // mControlDevice must already be set on the application, because its MAC names both the
        // icon folder and the preference key used by the listeners.
        mDevice = mApplication.mControlDevice;
        mIconPath = Settings.IR_DATA_PATH+File.separator+mDevice.getDeviceMac();
        View view = inflater.inflate(R.layout.ir_menu_list, null);
        mAddIrModeLayout = (LinearLayout) view.findViewById(R.id.add_ir_layout);
        mCreatDeskTopLayout = (LinearLayout) view.findViewById(R.id.create_desktop_layout);
        mMenuList = (ListView) view.findViewById(R.id.menu_list);
        setListener();
        // Resource id 0 does no harm here, because getView inflates its own row layout instead of
        // using ArrayAdapter's default text view.
        SampleAdapter adapter = new SampleAdapter(getActivity(), 0, mIrDevicesList);
        mMenuList.setAdapter(adapter);
        return view;
    }
    
    private void setListener(){
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position is saved only when a callback is registered, so without one
                // creatDeskTop keeps using whatever index was saved earlier.
                if(mOnItemClick!=null){
                    SharedPreferencesUnit.putNewPosition(mDevice.getDeviceMac(), position);
                    mOnItemClick.onItemClick(position);
                }
            }
        });
        
        mCreatDeskTopLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                creatDeskTop();
                
            }
        });
        
        mMenuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                String[] name = new String[] {getString(R.string.delete), getString(R.string.change)};
                // The dialog title is the pressed device's name. Option index 0 is delete and 1 is
                // edit, matching the order of the name array.
                MMAlert.showAlert(getActivity(), mIrDevicesList.get(position).getNAME(), name, null,
                        new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        //删除
                                        DeleteTask task = new DeleteTask();
                                        // Only the position is handed to the task, which looks the
                                        // device up in mIrDevicesList again on the background
                                        // thread.
                                        task.execute(position);
                                        break;
                                    case 1:
                                        //修改
                                        Intent it = new Intent();
                                        it.setClass(getActivity(), AddIRDeviceActicity.class);
                                        it.putExtra("INTENT_DEVICE", mIrDevicesList.get(position));
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if AddIRDeviceActicity is
                                        // already in the task, the activities above it are removed
                                        // instead of a new copy being stacked on top.
                                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(it);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, null).show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire and overwrite the saved position.
                return true;
            }
        });
        
        mAddIrModeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                it.setClass(getActivity(), AddIRDeviceActicity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }
    
    private void creatDeskTop(){
        // Uses the index last saved by a row tap for this controller's MAC, not a long-pressed
        // row. It must still be a valid index into mIrDevicesList.
        IRDevice device = mIrDevicesList.get(SharedPreferencesUnit.getPosition(mDevice.getDeviceMac()));
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        Bitmap bmp;
        File sdcardTempFile = new File(Settings.IR_DATA_PATH+File.separator+mDevice.getDeviceMac(), device.getPICTURE());
        bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
        // A missing or unreadable picture gives the default device icon.
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.device_defalut_icon);
        }
        // Icon size in pixels: low and medium density screens get 48x48 and every other density
        // gets 72x72. For example, a 160 dpi screen (DENSITY_MEDIUM) gets 48 and a 240 dpi screen
        // gets 72.
        if (metric.densityDpi == DisplayMetrics.DENSITY_LOW || 
                metric.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
        }else{
            bmp = Bitmap.createScaledBitmap(bmp, 72, 72, true);
        }
        // This is the intent the shortcut fires later. It opens WidgetDefalutActivty and carries
        // the device id, the controller MAC and the device type so that screen can find the device
        // again.
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(getActivity(), WidgetDefalutActivty.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra(Intent.EXTRA_UID, device.getId());
        shortcutIntent.putExtra("INTENT_MAC", mDevice.getDeviceMac());
        shortcutIntent.putExtra("INTENT_TYPE", device.getTYPE());
        
        Intent intent = new Intent();
        //把快捷方式的Intent包装在extra中
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, device.getNAME());
        //设置图标
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
        //是否重复
        intent.putExtra("duplicate", false);
        //intent的actio.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The toast is shown before the broadcast is sent, whether or not any launcher acts on it.
        Toast.makeText(getActivity(), R.string.info_note_enter_desktop, Toast.LENGTH_SHORT).show();
        getActivity().sendBroadcast(intent);
    }
    
    /**
     * Must be called before the view is created, because the adapter is built over this list and
     * the listeners and DeleteTask index into it.
     */
    public void creatIrDevice(List<IRDevice> list){
        mIrDevicesList = list;
    }
    
    /**
     * Without a callback, row taps neither notify anyone nor save the position.
     */
    public void setOnItemClick(OnItemClick mOnItemClick) {
        this.mOnItemClick = mOnItemClick;
    }

    public static interface OnItemClick{
        void onItemClick(int position);
    }

    /**
     * Builds one row per device from the shared list, using the device name as text and its
     * picture, made circular, as the icon background.
     */
    public class SampleAdapter extends ArrayAdapter<IRDevice> {
        /**
         * Icon bound from CommonUnit.dip2px of 100. It is computed once when the adapter is
         * created and used as both width and height when decoding.
         */
        int width = CommonUnit.dip2px(getActivity(),100);
        public SampleAdapter(Context context, int textViewResourceId,
                List<IRDevice> objects) {
            super(context, textViewResourceId, objects);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView offers one, so every part of the row
            // has to be set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ir_menu_list_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).getNAME());
            Bitmap bmp;
            File iFile = new File(mIconPath);
            // Creates the controller's picture folder if it is absent. File.mkdir does nothing
            // when the folder already exists and does not create missing parent folders.
            iFile.mkdir();
            File sdcardTempFile = new File(mIconPath, getItem(position).getPICTURE());
            // Decoded with width as both bounds. A null result is handled below by clearing the
            // icon.
            bmp = BitmapUtils.getBitmapFromFile(sdcardTempFile, width, width);

            if (bmp != null) {
                icon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.toImageCircle(bmp)));
                bmp.recycle();
            } else {
                // a reused row must not keep another device's icon
                icon.setBackgroundDrawable(null);
            }
            return convertView;
        }
    }
    
    /**
     * Deletes one IR device off the UI thread: first its picture file, then its rows through the
     * IR device, button and AC DAOs. Afterwards it reloads the device list and restarts the
     * screen.
     */
    class DeleteTask extends AsyncTask<Integer, Void, Void>{
        
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        MyProgressDialog progressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(getString(R.string.deleting));
            // Touching outside does not dismiss the dialog while the delete runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... positon) {
            // The picture path is IR_DATA_PATH, then the controller MAC, then the device's picture
            // name, which is the same file getView shows. File.delete returns false instead of
            // throwing when the file is missing.
            File imagFile = new File(Settings.IR_DATA_PATH+File.separator
                    +mDevice.getDeviceMac()+File.separator
                    +mIrDevicesList.get(positon[0]).getPICTURE());
            imagFile.delete();
            // All three deletes key on the controller MAC and the device's getDeviceId. An
            // SQLException in one of them skips the deletes after it, and onPostExecute still
            // runs.
            try {
                IRDeviceDao irDeviceDao = new IRDeviceDao(getHelper());
                irDeviceDao.deleteIR(mDevice.getDeviceMac(), mIrDevicesList.get(positon[0]).getDeviceId());
                ButtonTableDao buttonTableDao = new ButtonTableDao(getHelper());
                buttonTableDao.deleteIRButto(Settings.IR_DATA_PATH+File.separator+mDevice.getDeviceMac(), 
                        mIrDevicesList.get(positon[0]).getDeviceId(), mDevice.getDeviceMac());
                AcTableDao acTableDao = new AcTableDao(getHelper());
                acTableDao.deleteAcTableItem(mDevice.getDeviceMac(), mIrDevicesList.get(positon[0]).getDeviceId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The saved position goes back to 0 because the indexes after the removed row have
            // shifted.
            SharedPreferencesUnit.putNewPosition(mDevice.getDeviceMac(), 0);
            try {
                List<IRDevice> deviceList = new ArrayList<IRDevice>();
                IRDeviceDao irDeviceDao = new IRDeviceDao(getHelper());
                // Reloads from the database instead of mIrDevicesList, which still holds the
                // deleted device.
                deviceList.addAll(irDeviceDao.getDeviceByIRMac(mDevice.getDeviceMac()));
                Intent it = new Intent();
                // If no devices are left for this controller, AddIRDeviceActicity opens, otherwise
                // IrContentActivity. Then this activity finishes.
                if(deviceList.isEmpty()){
                    it.setClass(getActivity(), AddIRDeviceActicity.class);
                }else{
                    it.setClass(getActivity(), IrContentActivity.class);
                }
                startActivity(it);
                getActivity().finish();
               getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
    } 
    
    
}
