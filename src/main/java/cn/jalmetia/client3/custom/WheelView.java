/*
 * Vertical picker showing three rows built by a WheelViewAdapter: the previous, current and next
 * item, with the middle row on the wheel_val background. A touch drag moves the current item one
 * row for each third of the view's height. Every change goes through setCurrentItem, which
 * rebuilds the rows and notifies change listeners with the old and new index. Touch does nothing
 * until an adapter is set.
 */
package cn.jalmetia.client3.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalmetia.client3.adapter.WheelViewAdapter;
import cn.jalmetia.client8_375.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项和上下各一项，上下拖动切换当前项。
 * Dragging tells the scrolling listeners when it starts and ends, and each change of the current
 * item tells the changing listeners.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private float lastY;
	/**
	 * Listeners are called in registration order, and adding the same one twice makes it fire
	 * twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// A stale index is reset when the new adapter is shorter, so index 5 with 3 items becomes
		// 0. No change listener is told about this reset.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range or unchanged indexes return quietly, so listeners fire only on a real
		// change.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void showItems() {
		removeAllViews();
		// Slots before the first item or past the last, such as i = -1 when item 0 is current, get
		// a blank view so the current item stays in the middle row.
		for (int i = currentItem - 1; i <= currentItem + 1; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (i == currentItem) {
				item.setBackgroundResource(R.drawable.wheel_val);
			}
			// Height 0 with weight 1 gives each of the three rows an equal third of the view's
			// height.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The max with 1 avoids dividing by zero before the view has been laid out.
			int itemHeight = Math.max(1, getHeight() / 3);
			// Example: at a height of 300, itemHeight is 100, and dragging up 250px from lastY
			// gives steps 2 after truncation. The wheel then moves two items forward, and dragging
			// down gives negative steps.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Only the distance used is removed, so in that example the remaining 50px carries
				// into the next move.
				lastY -= steps * itemHeight;
				// The target is clamped to the item range. At either end it equals currentItem, so
				// setCurrentItem ignores it.
				int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + steps));
				setCurrentItem(target);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Returning true claims the gesture, so the later move, up and cancel events arrive here.
		return true;
	}

}
