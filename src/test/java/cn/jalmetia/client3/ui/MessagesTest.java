/*
 * Tests the leave-a-message screen and the member's message history. The message screen is reached
 * as the "Ohter" tab of a MainTabActivity started with toFlag 12; send() fills the three fields,
 * submits and waits for the reply. scrollToEnd() calls the list's own scroll listener with a
 * position that shows the footer, which is how the history loads its next page. The tests check
 * the rows the service stored in its msg table, the toasts and the history rows in
 * UserCenterFragmentActivity.
 */
package cn.jalmetia.client3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client3.AppTestCase;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client8_375.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: leave a message for the operator, and read my message history with its replies. */
public class MessagesTest extends AppTestCase {

	/** The 留言 screen as the tab host of a MainTabActivity started with toFlag 12 shows it. */
	private static LeaveMessageActivity leaveMessageScreen(Intent mainTab) {
		// Makes sure the helper is only given an Intent that selects the message tab.
		assertEquals(12, mainTab.getIntExtra("toFlag", 0));
		MainTabActivity main = start(MainTabActivity.class, mainTab);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Starts the tab's activity from the Intent the tab spec holds, so the test gets the
		// screen itself.
		return start(LeaveMessageActivity.class, shadowOf(shadowOf(tabHost).getSpecByTag("Ohter")).getContentAsIntent());
	}

	private static void send(LeaveMessageActivity screen, String content) {
		((EditText) screen.findViewById(R.id.leave_message_editText1)).setText(content);
		((MyTextEditHView) screen.findViewById(R.id.leave_message_editText2)).setEditText("李四");
		((MyTextEditHView) screen.findViewById(R.id.leave_message_editText3)).setEditText("13800000002");
		// settle() waits for the publish request and lets its reply reach the screen.
		screen.findViewById(R.id.leave_message_submitBtn).performClick();
		settle();
	}

	/** What a scroll that brings the list's loading footer into view reports. */
	private static void scrollToEnd(ListView list) {
		// Reads the listener from ListView's private field mOnScrollListener.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// first 1, visible count getCount() - 1, total getCount(): the last visible position is
		// getCount() - 1, the footer. With 6 positions that is first 1, visible 5, total 6.
		listener.onScroll(list, 1, list.getCount() - 1, list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void memberLeavesAMessageFromMoreAndLandsOnTheHistory() {
		signIn("lisi");
		MoreLstActivity more = start(MoreLstActivity.class, null);
		ListView menu = (ListView) more.findViewById(R.id.supply_list);
		// Menu row 2 is the leave-a-message entry.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		// The Intent the menu started must be MainTabActivity with toFlag 12.
		LeaveMessageActivity screen = leaveMessageScreen(nextStarted(more));

		send(screen, "能否开通发票服务");
		List<Map<String, String>> msgs = service.table("msg");
		Map<String, String> sent = msgs.get(msgs.size() - 1);
		// The member's id and name come from the preferences written by signIn.
		assertEquals("2", sent.get("memberId"));
		assertEquals("lisi", sent.get("userName"));
		assertEquals("能否开通发票服务", sent.get("content"));
		assertEquals("李四", sent.get("contacter"));
		assertEquals("13800000002", sent.get("contact"));
		// After a successful send the content box is emptied.
		assertEquals("", ((EditText) screen.findViewById(R.id.leave_message_editText1)).getText().toString());

		Intent history = nextStarted(screen);
		assertEquals(UserCenterFragmentActivity.class.getName(), history.getComponent().getClassName());
		// The extra my_leave_message 1 makes the user center open straight on the history.
		assertEquals(1, history.getIntExtra("my_leave_message", 0));
		UserCenterFragmentActivity center = start(UserCenterFragmentActivity.class, history);
		ListView list = (ListView) center.findViewById(R.id.history_message_listView);
		// The history shows each question with a "?" appended.
		assertEquals("能否开通发票服务?", text(list.getAdapter().getView(0, null, list), R.id.history_message_lv_item_askTextView));
		assertEquals("（共2条留言信息）", ((TextView) center.findViewById(R.id.history_message_total_textView_right)).getText().toString());
		// Opened this way, the history's back button closes the whole screen.
		center.findViewById(R.id.home_title_left).performClick();
		// Opened through the extra, back finishes the activity, not only the fragment.
		assertTrue(center.isFinishing());
	}

	@Test
	public void leaveMessageNeedsContentAndThanksAVisitor() {
		// Started straight from the tab host, as after the process was restarted: no screen has
		// opened the preferences before.
		Intent mainTab = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("toFlag", 12);
		LeaveMessageActivity screen = leaveMessageScreen(mainTab);
		// The number of stored messages before the sends below.
		int stored = service.table("msg").size();

		// Content of spaces alone is refused on the screen, and nothing is sent.
		send(screen, "   ");
		assertEquals("对不起，留言内容不能为空！", latestToast());
		assertEquals(stored, service.table("msg").size());

		// an unreadable reply, then a refusal: the dialog closes, the text stays
		withReply("msg/publish.xml", reply -> "<html>", () -> send(screen, "网站很好用"));
		assertFalse(screen.progress.isShowing());
		assertEquals("网络状态不佳，请重试", latestToast());
		// Code 0 in the reply is a refusal: the dialog closes and the text stays for a retry.
		withReply("msg/publish.xml", reply -> reply.replace("<code>1</code>", "<code>0</code>"), () -> send(screen, "网站很好用"));
		assertFalse(screen.progress.isShowing());
		assertEquals("网站很好用", ((EditText) screen.findViewById(R.id.leave_message_editText1)).getText().toString());
		// withReply only rewrites the reply, so the service still stored both earlier sends;
		// recounting makes stored the index of the next row.
		stored = service.table("msg").size();

		send(screen, "网站很好用");
		assertEquals("留言提交成功！", latestToast());
		// A visitor is thanked and stays on the screen; no history is opened.
		assertNull(nextStarted(screen));
		Map<String, String> sent = service.table("msg").get(stored);
		// A send without sign-in is stored with memberId 0.
		assertEquals("0", sent.get("memberId"));
		assertEquals("网站很好用", sent.get("content"));
	}

	@Test
	public void historyListsMyMessagesWithRepliesAndPagesOnScroll() {
		signIn("zhangsan");
		UserCenterFragmentActivity center = start(UserCenterFragmentActivity.class, null);
		// user_center_lv5 opens the message history fragment.
		center.findViewById(R.id.user_center_lv5).performClick();
		settle();

		// The counter shows all six messages, although only a page of five is listed.
		assertEquals("6", ((TextView) center.findViewById(R.id.history_message_total_textView)).getText().toString());
		assertEquals("（共6条留言信息）", ((TextView) center.findViewById(R.id.history_message_total_textView_right)).getText().toString());
		ListView list = (ListView) center.findViewById(R.id.history_message_listView);
		// There is no header, so taking off the footer leaves the rows.
		assertEquals(5, list.getCount() - list.getFooterViewsCount());
		// Newest first: 客服电话是多少？ has no reply yet; 企业地址怎么修改？ was answered.
		View open = list.getAdapter().getView(0, null, list);
		assertEquals("客服电话是多少？?", text(open, R.id.history_message_lv_item_askTextView));
		assertEquals("2014-05-06", text(open, R.id.history_message_lv_item_dateTextView));
		assertEquals("10:00:00", text(open, R.id.history_message_lv_item_timeTextView));
		// A message with no reply hides its reply layout.
		assertEquals(View.GONE, open.findViewById(R.id.history_message_lv_item_reply_layout).getVisibility());
		View answered = list.getAdapter().getView(2, null, list);
		assertEquals("企业地址怎么修改？?", text(answered, R.id.history_message_lv_item_askTextView));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.history_message_lv_item_reply_layout).getVisibility());
		assertEquals("在编辑企业资料中修改。", text(answered, R.id.history_message_lv_item_askTextView_reply));
		assertEquals("09:00:00", text(answered, R.id.history_message_lv_item_timeTextView_reply));

		// The footer brings in page 2, the sixth message.
		scrollToEnd(list);
		assertEquals(6, list.getCount() - list.getFooterViewsCount());
		assertEquals("请在会员中心点击申请升级。",
				text(list.getAdapter().getView(5, null, list), R.id.history_message_lv_item_askTextView_reply));
		// An empty page gives a toast and removes the footer.
		scrollToEnd(list);
		assertEquals("没有更多的数据了", latestToast());
		assertEquals(0, list.getFooterViewsCount());

		// The "发表留言" button is found by its text inside the fragment container.
		findByText(center.findViewById(R.id.usercenter_parent_fragment), "发表留言").performClick();
		assertEquals(LeaveMessageActivity.class.getName(), nextStarted(center).getComponent().getClassName());
	}

	@Test
	public void historyWithoutMessagesShowsNoData() throws Exception {
		signIn("wangwu");
		UserCenterFragmentActivity center = start(UserCenterFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserCenterFragmentActivity.class).putExtra("my_leave_message", 1));
		// With no messages the no-data view shows and the counters are hidden.
		assertEquals(View.VISIBLE, center.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.counter_container).getVisibility());
		ListView list = (ListView) center.findViewById(R.id.history_message_listView);
		// An idle event on the empty list must not fail or load anything.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		// An unreadable reply closes the dialog and says so.
		center = start(UserCenterFragmentActivity.class, null);
		center.findViewById(R.id.user_center_lv5).performClick();
		// Runs the fragment transaction now, so the history's request is under way before
		// replyWith waits for it.
		center.getSupportFragmentManager().executePendingTransactions();
		// Every reply waiting on the main looper for the app's handlers is replaced with an
		// unreadable body.
		replyWith("<html>");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络状态不佳，请重试", latestToast());
	}

}
