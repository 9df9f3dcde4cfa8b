/*
 * Shows the members parsed from the vip_position extra and opens UserDetailActivity for the tapped
 * row. process deserializes the extra with Simple XML into a Response and copies its users into
 * the users list, which is then bound through a HomeUserAdapter. The click listener looks up the
 * same list by row position, so each row matches the list entry at that index.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.HomeUserAdapter;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client8_375.R;

import org.simpleframework.xml.core.Persister;

import java.util.LinkedList;

/**
 * 商圈：列出有地图位置的会员（MoreLstActivity 取回的 vip_position），点一行进入该企业页面
 */
public class BusinessCircleActivity extends BaseActivity {

	private ListView userLst;
	/**
	 * Stays empty when the reply has no users. If parsing throws, the adapter is still set, so the
	 * screen shows an empty list instead of a stale one.
	 */
	private LinkedList<User> users = new LinkedList<User>();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.buy_supply);
	}

	@Override
	protected void findViewById() {
		userLst = (ListView) findViewById(R.id.supply_list);
	}

	@Override
	protected void setListener() {
		userLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BusinessCircleActivity.this, UserDetailActivity.class);
				// UserDetailActivity reads this id under the same userID key and falls back to -1
				// when it is absent.
				intent.putExtra("userID", users.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void process() {
		setTitle(getString(R.string.shangquan));
		String resource = getIntent().getStringExtra("vip_position");
		// 请求失败时 vip_position 为空
		if (resource == null) {
			showToast("网络状态不佳，请重试");
			return;
		}
		try {
			Response response = new Persister().read(Response.class, resource);
			if (response.getUsers() != null) {
				users.addAll(response.getUsers());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		userLst.setAdapter(new HomeUserAdapter(this, users));
	}
}
