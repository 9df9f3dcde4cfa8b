/*
 * Lists the stored push messages from ApnDaoUtil and lets the user open a message, swipe a row
 * left to delete it, or long-press a row to delete it after confirming. Each row's touch listener
 * records its position in flingIndex and longIndex and passes the event to one shared
 * GestureDetector. Its JalmetiaGestureListener callbacks change hasFling and hasLongTouch and ask
 * the adapter to redraw. getView reads those flags to show the delete button or a dark background
 * on the touched row. Both the row button and the dialog delete the record by id and reload apns
 * from the database.
 */
package cn.jalmetia.client3.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.custom.CustomDialog;
import cn.jalmetia.client3.custom.JalmetiaGestureListener;
import cn.jalmetia.client3.database.ApnDaoUtil;
import cn.jalmetia.client3.simplebean.ApnData;
import cn.jalmetia.client8_375.R;

import java.util.List;

public class ApnListActivity extends BaseActivity {

    private ListView listView;
    private ApnDaoUtil daoUtil;// 数据库工具类的创建
    private List<ApnData> apns;// 所有推送消息的集合
    private ApnAdapter adapter;// 适配器
    private GestureDetector mGestureDetector;
    private CustomDialog dialog;
    /**
     * Holds the last touched row, or -1 when there is none; the detail jump and deleteApnItem both
     * index apns with it.
     */
    private int flingIndex = -1; // 滑动条目
    /**
     * Marks the row painted dark while the long-press dialog is open.
     */
    private int longIndex = -1;
    /**
     * True while the row at flingIndex shows its delete button after a left swipe.
     */
    private boolean hasFling; // 是否有滑动
    private boolean hasLongTouch;// 是否有长按

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_apnlist);
        app.addActivity(this);
    }

    @Override
    protected void findViewById() {
        listView = (ListView) findViewById(R.id.listview_apnlist); // 获取列表
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void process() {
        daoUtil = new ApnDaoUtil(this);
        adapter = new ApnAdapter();
        setTitle(getResources().getString(R.string.apns_title));
        apns = daoUtil.getAllData(); // 获取到所有的推送消息
        listView.setAdapter(adapter);
        // This detector is fed only from the row touch listeners in getView, not from the ListView
        // itself.
        mGestureDetector = new GestureDetector(new JalmetiaGestureListener(
                new JalmetiaGestureListener.GestureCallBack() {

                    @Override
                    public void singleTap() {

                        // A tap first closes an open swipe; only a tap with no open swipe opens
                        // the detail page.
                        if (hasFling) {
                            hasFling = false; // 点击时关闭当前的滑动删除
                            flingIndex = -1;
                            adapter.notifyDataSetChanged();
                        } else {
                            // 进行跳转到该通知ID的详情页面
                            ApnData data = apns.get(flingIndex);
                            // flingIndex was set by the row's touch listener before the gesture
                            // fired, so it points at the tapped row. This list screen finishes
                            // after starting the detail page.
                            Intent intent = new Intent(ApnListActivity.this,
                                    JpushNotificationDetailActivity.class);
                            intent.putExtra("apn_id", data.getId()); // 消息列表的ID
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void longPress() {
                        // After the dialog opens, the redraw uses longIndex to paint the pressed
                        // row dark.
                        dialog(); // 长按删除
                        hasLongTouch = true;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void flingRight() {
                        hasFling = false; // 向右滑动、关闭滑动的限制
                        flingIndex = -1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void flingLeft() {
                        // flingIndex already points at the swiped row, so the redraw shows the
                        // delete button on that row.
                        hasFling = true; // 向左滑动、出现删除的按钮
                        adapter.notifyDataSetChanged();
                    }
                }));

    }

    /**
     * Asks for confirmation before deleting the long-pressed row. Confirming deletes the row at
     * flingIndex; cancelling clears hasLongTouch and redraws.
     */
    protected void dialog() {
        dialog = new CustomDialog(context);
        dialog.setCallBack(new CustomDialog.DialogCallBack() {

            @Override
            public void yesCallBack() {
                dialog.dismiss();
                deleteApnItem(); // 删除推送消息
                hasLongTouch = false;
            }

            @Override
            public void noCallBack() {
                dialog.dismiss();
                hasLongTouch = false;
                adapter.notifyDataSetChanged(); // 取消dialog点击之后状态的修改
            }

        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // This handles a dismissal where neither callback ran, such as the back key. When
                // a callback has already cleared hasLongTouch, it does nothing.
                if (dialog != null && hasLongTouch) {
                    dialog.dismiss();
                    hasLongTouch = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        dialog.show();
    }

    private void deleteApnItem() {

        // Deletes the last touched row. flingIndex is not reset afterwards.
        ApnData data = apns.get(flingIndex);

        daoUtil.deleteApnById(data.getId());
        // Reloading replaces the whole list, so getCount and getView read the new list after
        // notifyDataSetChanged.
        apns = daoUtil.getAllData();// 重新刷新list
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the apns field on every call rather than keeping its own copy, so reassigning apns and
     * calling notifyDataSetChanged is enough to refresh it.
     */
    public class ApnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apns.size();
        }

        @Override
        public Object getItem(int position) {
            return apns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            Holder holder;
            // A recycled row reuses the Holder stored in its tag, which avoids repeated view
            // lookups.
            if (convertView == null) {
                convertView = View
                        .inflate(ApnListActivity.this, R.layout.item_apn_list,
                                null);
                holder = new Holder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.apnlist_title);
                holder.content = (TextView) convertView
                        .findViewById(R.id.apnlist_content);
                holder.time = (TextView) convertView
                        .findViewById(R.id.apnlist_time);
                holder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.apnlist_layout);
                holder.delete = (Button) convertView
                        .findViewById(R.id.apnlist_delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ApnData data = apns.get(position);
            holder.title.setText(data.getTitle());
            holder.content.setText(data.getContent());
            holder.time.setText(data.getTime());
            holder.layout.setLongClickable(true);
            // A new listener on each bind captures this row's position. It returns the detector's
            // result, which decides whether the rest of the touch stream is delivered.
            holder.layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both indices are overwritten on every touch event of a gesture, before the
                    // detector reports it.
                    flingIndex = position; // 获取当前的点击的Item的id
                    longIndex = position;
                    return mGestureDetector.onTouchEvent(event);
                }
            });

            // Swipe state is checked before long-press state. A row that matches neither gets the
            // normal background and a delete button that is invisible but still takes its space.
            if (position == flingIndex && hasFling) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteApnItem();
                        hasFling = false;
                    }
                });

            } else if (position == longIndex && hasLongTouch) {
                holder.layout.setBackgroundResource(R.drawable.gray_dark_bg);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.layout.setBackgroundResource(R.drawable.gray_bg);
            }
            return convertView;
        }
    }

    public class Holder {
        TextView title;
        TextView content;
        TextView time;
        RelativeLayout layout;
        Button delete;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        super.onDestroy();
    }
}
