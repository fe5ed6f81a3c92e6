package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvidor.remotecontrol.R;

/*
 * shows the questions and answers page of the vendor's site.
 */
public class FAQActivity extends TitleActivity {

	private static final String FAQ_URL = "http://cloud.vendor.example/soft/remote_faq.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		setBackButtonVisble();
		setTitle(R.string.more_faq);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		WebView webView = (WebView) findViewById(R.id.wv);
		// links open inside this page, and the bar goes away once it is loaded.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(FAQ_URL);
	}
}
