/*
 * A two-wheel hour and minute picker that a timer screen opens for a result: it reads the start
 * time from the intent and returns the chosen time only when Save is pressed.
 */
package com.norvidor.remotecontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.norvidor.remotecontrol.R;

/*
 * the time picker of a timer: takes INTENT_HOUR and INTENT_MIN and gives the
 * chosen ones back with RESULT_OK.
 */
public class AlertTimeSelectActivity extends Activity {

	private NumberPicker mHour;
	private NumberPicker mMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_alert_time);

		mHour = (NumberPicker) findViewById(R.id.hour);
		mMin = (NumberPicker) findViewById(R.id.mins);
		// The wheels run from 0 to 23 and from 0 to 59. The incoming extras are decimal strings
		// parsed into those ranges.
		mHour.setMinValue(0);
		mHour.setMaxValue(23);
		mMin.setMinValue(0);
		mMin.setMaxValue(59);
		mHour.setValue(Integer.parseInt(getIntent().getStringExtra("INTENT_HOUR")));
		mMin.setValue(Integer.parseInt(getIntent().getStringExtra("INTENT_MIN")));

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The values go back as plain decimal strings, so 7 hours 5 minutes returns "7"
				// and "5", with no leading zero.
				intent.putExtra("INTENT_HOUR", String.valueOf(mHour.getValue()));
				intent.putExtra("INTENT_MIN", String.valueOf(mMin.getValue()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This finishes without setResult, so the caller gets RESULT_CANCELED and keeps
				// its old time.
				finish();
			}
		});
	}
}
