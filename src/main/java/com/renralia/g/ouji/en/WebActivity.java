/*
 * Shows the contact page full-screen in a WebView that sits under a progress bar, and the bar is
 * hidden once the page finishes loading. The address is the current WebUrlDef.URL_DOMAIN plus a
 * fixed path.
 */
package com.renralia.g.ouji.en;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * お問い合わせ(Contact Us)ページ表示
 */
public class WebActivity extends Activity {

	// お問い合わせページのパス
	private static final String URL_CONTACT_PATH = "/mkt/contact/index.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain progressbar and frameLayout1, or the calls below fail on null.
		setContentView(R.layout.main);

		final View progressBar = findViewById(R.id.progressbar);
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout1);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 読み込み完了でプログレスバーを消す
				progressBar.setVisibility(View.GONE);
			}
		});
		// プログレスバーの下に配置
		frameLayout.addView(webView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// URL_DOMAIN is read when the activity is created, so a domain switch made before then
		// takes effect.
		webView.loadUrl(WebUrlDef.URL_DOMAIN + URL_CONTACT_PATH);
	}
}
