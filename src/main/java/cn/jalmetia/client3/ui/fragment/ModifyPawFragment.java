/*
 * Lets the signed-in user change their password: on the button tap the three entries are read and
 * checked in a fixed order, and only when every check passes is the new password sent to the
 * server. Local checks include comparing a hash of the old entry with the stored "user_password"
 * value. doUpdatePaw then posts the user id and new password as XML through HttpTask. TaskHandler
 * parses the reply into a Response, and on code 1 it stores the hash of the new password and opens
 * BlurActivity with flag "update_pwd". The fields oldPaw, newPaw and conNewPaw hold the last-read
 * entries and are shared between the click handler and TaskHandler.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.BlurActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 修改密码
 * 
 */
public class ModifyPawFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Host activity captured in onCreateView; mContext is its application context, used for
     * animations, preferences and the result intent.
     */
    private FragmentActivity parentActivity;
    private Context mContext;

    private EditText OldPawEv;
    private EditText NewPawEv;
    private EditText ConfirmNewPawEv;
    private Button btnModifButton;
    private LinearLayout layoutOldPaw;
    private LinearLayout layoutNewPaw;
    private LinearLayout layoutConfirmNewPaw;
    private FragmentTransaction ft;

    /**
     * Trimmed copies of the three inputs, refreshed by process(); TaskHandler reads newPaw again
     * when the reply arrives, so it must still hold the value that was sent.
     */
    private String oldPaw;
    private String newPaw;
    private String conNewPaw;

    // 密码输入错误提示
    private TextView tv_find_password_warning;
    /**
     * Preference helper obtained in process(); the checks themselves go through SharedPrefHelper's
     * static methods.
     */
    private SharedPrefHelper sp;

    /**
     * Container of the warning text; only setTip changes its visibility, always to visible.
     */
    private LinearLayout tipLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Requires the fragment to be attached, since getActivity() is dereferenced on the next
        // line.
        parentActivity = getActivity();
        mContext = parentActivity.getApplicationContext();
        loadLayout(inflater, container);
        return loadLayout(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before setListener and process, which both dereference them.
        findViewById(view);
        setListener();
        process();
    }

    @Override
    protected void findViewById(View container) {
        layoutOldPaw = (LinearLayout) container.findViewById(R.id.layout_old_paw);
        OldPawEv = (EditText) container.findViewById(R.id.et_old_paw);
        layoutNewPaw = (LinearLayout) container.findViewById(R.id.layout_new_paw);
        NewPawEv = (EditText) container.findViewById(R.id.et_new_paw);
        layoutConfirmNewPaw = (LinearLayout) container
                .findViewById(R.id.layout_confirm_new_paw);
        ConfirmNewPawEv = (EditText) container
                .findViewById(R.id.et_confirm_new_paw);
        btnModifButton = (Button) container.findViewById(R.id.btn_modify_paw);

        tipLayout = (LinearLayout) container.findViewById(R.id.l3);
        tv_find_password_warning = (TextView) container
                .findViewById(R.id.tv_find_password_warning);
    }

    @Override
    protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.modify_paw, container, false);
        return v;
    }

    @Override
    protected void loadLayout() {
    }

    @Override
    protected void process() {
        // Trimming makes an entry of only spaces count as empty, so it fails the "not filled"
        // checks; " abc123 " becomes "abc123".
        oldPaw = OldPawEv.getText().toString().trim();
        newPaw = NewPawEv.getText().toString().trim();
        conNewPaw = ConfirmNewPawEv.getText().toString().trim();
        sp = SharedPrefHelper.getSp(mContext);
    }

    @Override
    protected void setListener() {
        btnModifButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        final Animation shake = AnimationUtils.loadAnimation(mContext,
                R.anim.shake);

        if (btnModifButton.getId() == id) {
            // Re-reads the fields at tap time; the values captured in onViewCreated are from
            // before the user typed.
            process();

            // Checks run in this order and stop at the first failure, shaking the offending row
            // and showing one message. For example, old "a" with new "12345" fails the 6-character
            // minimum before the confirmation is looked at.
            if (oldPaw == null || "".equals(oldPaw)) {
                layoutOldPaw.startAnimation(shake);
                setTip("旧密码未填写!");
                return;
            } else if (newPaw == null || "".equals(newPaw)) {
                layoutNewPaw.startAnimation(shake);
                setTip("新密码未填写!");
                return;
            } else if (newPaw.length() < 6) {
                layoutNewPaw.startAnimation(shake);
                setTip("新密码最少6位长!");
                return;
            }else if(newPaw.length() > 16){
                layoutNewPaw.startAnimation(shake);
                setTip("新密码最多16位长!");
                return;
            }else if (conNewPaw == null || "".equals(conNewPaw)) {
                layoutConfirmNewPaw.startAnimation(shake);
                setTip("确认新密码未填写!");
                return;
            } else if (!newPaw.equals(conNewPaw)) {
                // A mismatch shakes both new-password rows, since either could be the wrong one.
                layoutNewPaw.startAnimation(shake);
                layoutConfirmNewPaw.startAnimation(shake);
                setTip("两次密码输入不一致!");
            }
            else if (!SharedPrefHelper.hash(oldPaw).equals(SharedPrefHelper.getString("user_password", ""))) {
                layoutOldPaw.startAnimation(shake);
                setTip("旧密码不正确!");
                return;
            } else if (newPaw.equals(oldPaw)) {
                setTip("新密码与旧密码相同，请重新输入！");
            } else {
                doUpdatePaw();
            }
        }
    }

    /**
     * Shows a progress dialog and sends the update on HttpTask. TaskHandler dismisses the dialog
     * both after a parsed reply and on failure.
     */
    public void doUpdatePaw() {
        buildProgrssDialog("修改密码", "正在发送请求请稍候...");
        ArrayList<Paramater> params = new ArrayList<Paramater>();

        // User id from preferences, 0 if none is stored; it is sent as "id" together with the
        // trimmed new password as typed.
        int userId = SharedPrefHelper.getInt("user_id", 0);
        Paramater namePara = new Paramater("id", String.valueOf(userId));
        Paramater pwdPara = new Paramater("password", newPaw);

        params.add(namePara);
        params.add(pwdPara);

        // request
        String paramXml = buildXML("user", params);
        new HttpTask(buildUrl("/service/usr/upwd.xml", null), paramXml,
                new TaskHandler(), 0).start();
    }

    /**
     * Shared by every validation failure; each call replaces the previous message.
     */
    private void setTip(String msg) {
        tipLayout.setVisibility(View.VISIBLE);
        tv_find_password_warning.setText(msg);
    }

    /**
     * An inner class, so it can reach newPaw, progress and the fragment's context. It is created
     * in doUpdatePaw, so it runs on that thread's looper.
     */
    class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String resource = (String) msg.obj;
                Serializer serializer = new Persister();
                Response response = serializer.read(Response.class, resource);
                // Only code 1 updates the stored hash and moves on; any other code just closes the
                // dialog without a message.
                if (response.getCode() == 1) {
                    // Keeps the local old-password check in step with the server, so the next
                    // change is compared against this new password.
                    SharedPrefHelper.setString("user_password", SharedPrefHelper.hash(newPaw));
                    Intent intent = new Intent(mContext, BlurActivity.class).putExtra("flag","update_pwd");
                    startActivity(intent);
                }
                progress.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
                showToast("网络状态不佳，请重试");
            }
        }
    }

}
