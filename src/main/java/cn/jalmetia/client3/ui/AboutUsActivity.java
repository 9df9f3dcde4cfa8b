/*
 * Shows the about-us page: the stored about-us text and contact number from PrefHelper, plus a
 * phone icon that dials that number. BaseActivity.onCreate calls loadLayout, findViewById,
 * setListener and process in that order, so telNum is set in process before any click can reach
 * onClick.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView callPhone;
	private TextView title, phoneNumber, aboutus;
	private String telNum;

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.home_title_text);
		callPhone = (ImageView) findViewById(R.id.call_phone);
		phoneNumber = (TextView) findViewById(R.id.about_us_phone_number_text);
		aboutus = (TextView) findViewById(R.id.aboutus_text);

	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.about_us);
		app.addActivity(this);
	}

	@Override
	protected void process() {
		title.setText(R.string.aboutus_tip);
		aboutus.setText(PrefHelper.getAboutUsText(this));
		telNum = PrefHelper.getContactNum(this).trim();
		// A stored value of the text "null" (in any case) means there is no number, and the icon
		// then gets no listener, so onClick only runs with a real number.
		if (telNum.equalsIgnoreCase("null")) {
			phoneNumber.setText("暂无");
		} else {
			phoneNumber.setText(telNum);
			callPhone.setOnClickListener(this);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		// 只保留号码中的数字
		StringBuffer buffer = new StringBuffer("tel:");
		// Keeps digits only: "010-1234 5678" becomes "tel:01012345678", and '+' and other symbols
		// are dropped.
		for (int i = 0; i < telNum.length(); i++) {
			if (telNum.charAt(i) <= '9' && telNum.charAt(i) >= '0') {
				buffer.append(telNum.charAt(i));
			}
		}
		// ACTION_CALL places the call directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(buffer
				.toString()));
		startActivity(intent);

	}

}
