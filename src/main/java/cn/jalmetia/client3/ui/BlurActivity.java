/*
 * Shows a full-screen overlay with the window behind it blurred. It shows the agreement text or a
 * short success notice, chosen by the "flag" intent extra. onCreate fills in the agreement from
 * PrefHelper, falls back to a string resource when that text is blank, then reads the flag and
 * shows the matching container. The success flags close the overlay after 800 ms through setTimer,
 * and the back key only closes it for "flag" and "update_pwd".
 */
package cn.jalmetia.client3.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 模糊背景
 * 
 * 
 */
public class BlurActivity extends Activity implements View.OnClickListener {
    private ImageView dealClose;// 选取项back
    private String flag;// flag标记
    private Button agreeBtn;
    private RelativeLayout container; // 消息提醒的容器
    private TextView message; // 消息内容

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.blur_background);
        // 初始化配置文件中的配置文本
        TextView agreementTextView = (TextView) findViewById(R.id.agreement_content);
        String agreement = PrefHelper.getAgreementContent(this);
        // Stored text made only of whitespace counts as empty, so the bundled agreement is used
        // instead.
        if (agreement.trim().equals("")) {
            agreement = getString(R.string.agreement_content);
        }
        agreementTextView.setText(agreement);
        processIntent();
        process();
    }

    public void processIntent() {
        // process calls flag.equals, so the launching intent has to supply "flag".
        flag = getIntent().getStringExtra("flag");
    }

    public void process() {
        dealClose = (ImageView) findViewById(R.id.del_close_id);
        message = (TextView) findViewById(R.id.blur_message);
        dealClose.setOnClickListener(this);
        agreeBtn = (Button) findViewById(R.id.agree_button);
        agreeBtn.setOnClickListener(this);
        // Each flag value is compared separately, so a value that matches none of them shows no
        // container.
        if (flag.equals("flag")) {
            findViewById(R.id.register_deal_container).setVisibility(View.VISIBLE);
        }
        // "register" keeps the message text from the layout, while the other success flags replace
        // it.
        if (flag.equals("register")) {
            // 加入一个成功提示
            container = (RelativeLayout) findViewById(R.id.register_success_container);
            container.setVisibility(View.VISIBLE);
            setTimer();
        }
        if (flag.equals("update_pwd")) {
            // 加入一个成功提示
            message.setText("修改成功!");
            container = (RelativeLayout) findViewById(R.id.register_success_container);
            container.setVisibility(View.VISIBLE);
            setTimer();
        }
        // 申请更新提交成功！
        if (flag.equals("apply_update")) {
            // 加入一个成功提示
            message.setText("申请提交成功!");
            container = (RelativeLayout) findViewById(R.id.register_success_container);
            container.setVisibility(View.VISIBLE);
            setTimer();
        }
        // 信息正在审核中...
        if (flag.equals("apply_updated")) {
            // 加入一个成功提示
            message.setText("请耐心等待!");
            container = (RelativeLayout) findViewById(R.id.register_success_container);
            container.setVisibility(View.VISIBLE);
            setTimer();
        }

    }

    /**
     * 点击返回键时按标记决定是否关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key even when it finishes the activity. For other flags, back
        // does nothing, and the overlay stays until the timer or a button closes it.
        boolean isFinish = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flag.equals("flag") || flag.equals("update_pwd")) {
                finish();
            }
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    private void setTimer() {
        Timer timer = new Timer();
        // finish() runs on the Timer's background thread after 800 ms, not on the UI thread.
        timer.schedule(new TimerTask() {
            public void run() {
                finish();
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon and the agree button both just close the overlay.
        if (id == dealClose.getId() || id == agreeBtn.getId()) {
            finish();
        }
    }
}
