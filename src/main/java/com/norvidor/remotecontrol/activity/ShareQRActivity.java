/*
 * Offers two share buttons for the app's address. Each one hands the address text to the system's
 * SMS or mail app through an ACTION_SENDTO intent.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

/*
 * shows the app's address as a QR picture and sends the address by SMS or
 * e-mail through the system's apps.
 */
public class ShareQRActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_qr_layout);
		setBackButtonVisble();
		setTitle(R.string.more_share_qr);

		findViewById(R.id.share_sms).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The empty "smsto:" address lets the user choose a recipient in the messaging
				// app. The body goes in as the "sms_body" extra.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", getString(R.string.share_app_url));
				startActivity(intent);
			}
		});

		findViewById(R.id.share_email).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A "mailto:" URI limits the choice to mail apps. The subject is the app name and
				// the body is the address.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_url));
				startActivity(intent);
			}
		});
	}
}
