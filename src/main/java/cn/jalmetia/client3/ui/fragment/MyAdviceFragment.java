/*
 * Shows the current member's list of consultations. process sets the title and back button and
 * requests the list for the stored user id. When the reply arrives, TaskHandler parses it with
 * Simple's Persister into a Response. The advice list in that Response either fills a
 * MyAdviceAdapter and the two count labels or, if empty, switches to the no-data image. The back
 * button removes this fragment and pops the back stack.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client3.adapter.MyAdviceAdapter;
import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 我的咨询
 */
public class MyAdviceFragment extends BaseFragment implements View.OnClickListener {

    private FragmentActivity parentActivity;
    private Context mContext;

    /**
     * Bound in findViewById; TaskHandler dereferences these, so they must be set before the reply
     * is handled.
     */
    private ListView adviceList;
    private TextView totalCount;
    private TextView numCount;
    private ImageView noData;
    private LinearLayout countContainer;

    private ArrayList<Advice> advices = new ArrayList<Advice>();

    private ImageView adviceIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentActivity = getActivity();
        mContext = parentActivity.getApplicationContext();
        loadLayout(inflater, container);
        return loadLayout(inflater, container);
    }


    @Override
    protected void findViewById(View container) {
        adviceList = (ListView) container.findViewById(R.id.my_advice_list);
        totalCount = (TextView) container.findViewById(R.id.total_count);
        numCount = (TextView) container.findViewById(R.id.my_advice_count);
        noData = (ImageView) container.findViewById(R.id.no_data);
        countContainer = (LinearLayout) container.findViewById(R.id.counter_container);
    }

    @Override
    protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.my_advice, container, false);
        return v;
    }

    @Override
    protected void loadLayout() {

    }

    @Override
    protected void process() {
        setTitle("我的咨询");
        setLeftButtonText(parentActivity.getString(R.string.back));
        // The member id goes in the "memberId" query parameter with no request body (null), and
        // the reply is delivered to mHandler.
        new HttpTask(buildUrl("/service/advc/qadvcbuysuplst.xml", "memberId=" + PrefHelper.getUserId(parentActivity)), null, mHandler, 0).start();
    }

    /**
     * Created with the fragment instance, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new TaskHandler();

    @Override
    protected void setListener() {
        setLeftButtonListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_left:
                // Both a removal and a back-stack pop are issued; commit and popBackStack are
                // asynchronous, so neither takes effect before this method returns.
                getFragmentManager().beginTransaction().remove(this).commit();
                getFragmentManager().popBackStack();
                break;
        }
    }


    public class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resource = (String) msg.obj;
            Serializer serializer = new Persister();
            try {
                Response response = serializer.read(Response.class,
                        resource);
                ArrayList<Advice> tempList = response.getAdvices();
                // A missing or empty list shows the no-data image and hides the counters and the
                // list.
                if (tempList == null || tempList.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    countContainer.setVisibility(View.GONE);
                    adviceList.setVisibility(View.GONE);
                    // adviceIcon is never bound to a view
                    if (adviceIcon != null) {
                        adviceIcon.setVisibility(View.GONE);
                    }
                    totalCount.setVisibility(View.GONE);
                } else {
                    // A new adapter is built for each reply and replaces whatever the list showed
                    // before.
                    MyAdviceAdapter adapter = new MyAdviceAdapter(parentActivity);
                    adapter.setData(tempList);
                    adviceList.setAdapter(adapter);

                    // Both labels come from the list size: 3 items give "(共3条咨询信息)" and "3".
                    totalCount.setText("(共" + tempList.size() + "条咨询信息)");
                    numCount.setText(String.valueOf(tempList.size()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
