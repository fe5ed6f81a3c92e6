/*
 * Downloads one code file from a URL on an AsyncTask while a loading dialog is shown, then reports
 * a success flag through DownLoadLinster. access stores the listener in a field that every task
 * started by this object reads, so a task still running when access is called again reports to the
 * newer listener. doInBackground hands the URL and two derived paths to DownLoadAccessser.
 * onPostExecute, which runs on the UI thread, dismisses the dialog and then calls downEnd.
 */
package com.norvidor.remotecontrol.communication.http;

import android.content.Context;
import android.os.AsyncTask;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.view.MyProgressDialog;

import java.io.File;

public class CodeDownLoadAccesser {

    private Context      mContext;

    private DownLoadLinster mDownLoadLinster;


    public CodeDownLoadAccesser(Context context) {
        mContext = context;
    }

    public void access(String url,DownLoadLinster downLoadLinster) {
        mDownLoadLinster=downLoadLinster;
        new DownLoadCodeTask().execute(url);
    }


    class DownLoadCodeTask extends AsyncTask<String, Void, Boolean> {

        MyProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=MyProgressDialog.createDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ret;
            // The same name, taken from the URL, is used for both the final file under
            // Settings.CON_CODE and the temporary file under Settings.CACHE_PATH.
            String FileName= FileUtils.getFileNameByUrl(params[0]);
            DownloadParameter downloadParameter=new DownloadParameter();
            downloadParameter.setSaveFilePath(Settings.CON_CODE+File.separator+FileName);
            downloadParameter.setTempFilePath(Settings.CACHE_PATH+File.separator+FileName);
            DownLoadAccessser downLoadAccessser=new DownLoadAccessser(mContext);
            try {
                ret = downLoadAccessser.access(params[0], downloadParameter);
            } catch (Exception e) {
                // Any exception from the download becomes false, so the dialog is still dismissed
                // and the listener still receives a result.
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            progressDialog.dismiss();
            mDownLoadLinster.downEnd(ret);
        }
    }

    public interface DownLoadLinster{
        void downEnd(boolean isSuccess);
    }

}
