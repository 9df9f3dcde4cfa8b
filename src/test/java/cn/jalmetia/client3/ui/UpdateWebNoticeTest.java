package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.database.NoticeDaoUtil;
import cn.jalmetia.client3.simplebean.Notice;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 11: the update download, the web search with its browser, and the notices. */
public class UpdateWebNoticeTest extends AppTestCase {

	/** A later start while the service names a newer Android version: the update dialog. */
	private static AlertDialog updateDialog() {
		settle();
		PrefHelper.setIsFirstInit(RuntimeEnvironment.getApplication(), false);
		service.table("appVersion").get(0).put("andrVersion", "2.0");
		start(WelcomeActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示：", shadowOf(dialog).getTitle().toString());
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("开始下载", latestToast());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "ISO-8859-1");
		assertTrue(apk, apk.startsWith("PK\u0003\u0004 stand-in apk client8_375.apk"));
	}

	@Test
	public void declinedUpdateGoesOnToHome() {
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	private static JalmetiaServiceActivity search(String keyword) {
		JalmetiaServiceActivity service = start(JalmetiaServiceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JalmetiaServiceActivity.class));
		((EditText) service.findViewById(R.id.jalmetia_service_et)).setText(keyword);
		return service;
	}

	@Test
	public void webSearchOpensTheKeywordInTheBrowser() {
		JalmetiaServiceActivity service = search("钢材");
		assertEquals("直达顶告", ((TextView) service.findViewById(R.id.home_title_text)).getText().toString());
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		Intent page = nextStarted(service);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(0, page.getIntExtra("access_type", -1));
		String url = "http://wap.search-portal.example/yiliansearch.action?wd=" + Uri.encode("钢材");
		assertEquals(url, page.getStringExtra("webUrl"));

		WebViewActivity browser = start(WebViewActivity.class, page);
		WebView webView = (WebView) browser.findViewById(R.id.webView1);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals(url, shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, browser.findViewById(R.id.w_loading_bar).getVisibility());

		// A link followed from the results page, then back, forward, refresh and return.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory("http://wap.search-portal.example/item/1");
		browser.findViewById(R.id.browse_back_btn).performClick();
		assertEquals(url, webView.getUrl());
		browser.findViewById(R.id.browse_forward_btn).performClick();
		assertEquals("http://wap.search-portal.example/item/1", webView.getUrl());
		browser.findViewById(R.id.browse_refrush_btn).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		browser.findViewById(R.id.browse_return_btn).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void webSearchNeedsAKeywordAndSearchesBaiduInDinggaoMode() {
		JalmetiaServiceActivity service = search("");
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		assertEquals("关键词不能为空", latestToast());
		assertNull(nextStarted(service));

		((EditText) service.findViewById(R.id.jalmetia_service_et)).setText("钢材 价格");
		service.findViewById(R.id.jalmetia_service_dinggao_text).performClick();
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		Intent page = nextStarted(service);
		assertEquals(1, page.getIntExtra("access_type", -1));
		assertEquals("baidu", page.getStringExtra("searchType"));
		assertEquals("钢材 价格", page.getStringExtra("searchkey"));
		WebViewActivity browser = start(WebViewActivity.class, page);
		assertEquals("http://www.baidu.com/s?wd=" + Uri.encode("钢材 价格"),
				shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	private static Notice notice(int id, String title, String content, String time) {
		Notice notice = new Notice();
		notice.setId(id);
		notice.setTitle(title);
		notice.setContent(content);
		notice.setPublishTime(time);
		return notice;
	}

	@Test
	public void noticesListAndOpenOneMarkingItRead() {
		NoticeDaoUtil dao = new NoticeDaoUtil(RuntimeEnvironment.getApplication());
		ArrayList<Notice> stored = new ArrayList<Notice>();
		stored.add(notice(7, "五一放假通知", "五月一日至三日放假。", "2014-04-28 09:00:00"));
		stored.add(notice(8, "系统维护公告", "周六晚间系统维护。", "2014-05-09 18:00:00"));
		dao.insertNotice(stored);

		NoticeListActivity list = start(NoticeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class));
		assertEquals("公告", ((TextView) list.findViewById(R.id.home_title_text)).getText().toString());
		ListView notices = (ListView) list.findViewById(R.id.notice_list);
		assertEquals(2, notices.getCount());
		View row = notices.getAdapter().getView(1, null, notices);
		assertEquals("系统维护公告", ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("2014-05-09", ((TextView) row.findViewById(R.id.notice_time)).getText().toString());

		notices.performItemClick(row, 1, 1);
		NoticeDetialActivity detail = start(NoticeDetialActivity.class, nextStarted(list));
		assertEquals("系统维护公告", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("2014-05-09", ((TextView) detail.findViewById(R.id.notice_time)).getText().toString());
		assertEquals("周六晚间系统维护。", ((TextView) detail.findViewById(R.id.notice_content)).getText().toString());
		assertEquals(1, dao.queryLatestNoticesCount());
		assertEquals(0, dao.queryNotice().get(0).getIsRead());
		assertEquals(1, dao.queryNotice().get(1).getIsRead());

		// Back on the list, the unread notice's row reused for the read one shows no unread icon.
		list = start(NoticeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class));
		notices = (ListView) list.findViewById(R.id.notice_list);
		row = notices.getAdapter().getView(1, notices.getAdapter().getView(0, null, notices), notices);
		assertNull(((ImageView) row.findViewById(R.id.notice_new)).getDrawable());
	}

}
