/*
 * Static about screen showing a back button, a titled header with a background, and a text view
 * filled with the version string inserted into the version format string.
 */
package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;

public class AboutActivity extends TitleActivity {
    
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        
        setBackButtonVisble();
        setTitle(R.string.more_about);
        setTitleBodyBg(R.drawable.loading_bg);
        
        mVersion = (TextView) findViewById(R.id.version);
        mVersion.setText(getString(R.string.format_version, getString(R.string.version)));
    }
    
    


}
