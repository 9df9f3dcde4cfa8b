/*
 * Dialog that shows the dialog_apn_list layout and forwards its yes and no buttons to a
 * DialogCallBack.
 */
package cn.jalmetia.client3.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.jalmetia.client8_375.R;

/**
 * 确认对话框：确定调用 yesCallBack，取消调用 noCallBack
 */
public class CustomDialog extends Dialog {

	private DialogCallBack callBack;

	public interface DialogCallBack {
		void yesCallBack();

		void noCallBack();
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Set this before any button is tapped, because the click handlers call it directly. Neither
	 * button dismisses the dialog itself, so the callback must do that if needed.
	 */
	public void setCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_apn_list);
		findViewById(R.id.yes_dialog_apn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.yesCallBack();
			}
		});
		findViewById(R.id.no_dialog_apn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callBack.noCallBack();
			}
		});
	}

}
