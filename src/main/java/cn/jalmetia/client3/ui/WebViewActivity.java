/*
 * Hosts an in-app browser that either opens the webUrl extra or runs a Baidu search for searchkey.
 * The WebViewClient shows the progress bar from page start to page finish. The four buttons map to
 * back, forward, reload and closing the screen.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.jalmetia.client8_375.R;

/**
 * 内置浏览器：access_type 0 打开 webUrl；1 按 searchType（baidu）搜索 searchkey
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private ProgressBar loadingBar;
	private Button backBtn;
	private Button forwardBtn;
	private Button refrushBtn;
	private Button returnBtn;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.webview);
	}

	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.webView1);
		loadingBar = (ProgressBar) findViewById(R.id.w_loading_bar);
		backBtn = (Button) findViewById(R.id.browse_back_btn);
		forwardBtn = (Button) findViewById(R.id.browse_forward_btn);
		refrushBtn = (Button) findViewById(R.id.browse_refrush_btn);
		returnBtn = (Button) findViewById(R.id.browse_return_btn);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		refrushBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		// 页面在本界面内打开，加载时显示进度条
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Called for every page load, including the loads started by the back, forward and
				// refresh buttons.
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void process() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("webUrl");
		// Search mode needs both access_type 1 and searchType "baidu". Any other combination loads
		// webUrl as given.
		if (intent.getIntExtra("access_type", 0) == 1 && "baidu".equals(intent.getStringExtra("searchType"))) {
			// Uri.encode percent-encodes the key, so a key "a b" becomes "a%20b".
			url = "http://www.baidu.com/s?wd=" + Uri.encode(intent.getStringExtra("searchkey"));
		}
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_back_btn:// 后退
			webView.goBack();
			break;
		case R.id.browse_forward_btn:// 前进
			webView.goForward();
			break;
		case R.id.browse_refrush_btn:// 刷新
			webView.reload();
			break;
		case R.id.browse_return_btn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

}
