/*
 * Builds the pages of a full-screen image pager: each page is a RelativeLayout whose background is
 * a cached image file named by the hash code of a per-page string read through PrefHelper. The
 * last page, and the page at index 4, also get an animated text button that opens MainTabActivity
 * and finishes the current activity. instantiateItem stores each page layout by position in
 * picList through weak references, and destroyItem removes the layout stored at that position.
 * saveState returns null and restoreState does nothing, so no page state is kept.
 */
package cn.jalmetia.client3.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.ui.MainTabActivity;
import cn.jalmetia.client3.ui.main.Constants;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NavViewPagerAdapter extends PagerAdapter {
	/**
	 * Page count returned by getCount; it also decides which page gets the enter button. Positions
	 * above 4 get no background image.
	 */
	private int num;
	/**
	 * file and drawable are overwritten by every instantiateItem call and hold only the values for
	 * the page built most recently.
	 */
	private File file;
	private Drawable drawable;
	private Activity activity;
	/**
	 * Indexed by page position. Weak references let a detached layout be collected, after which
	 * its slot reads null and the next instantiateItem stores a fresh layout there.
	 */
	ArrayList<WeakReference<View>> picList = new ArrayList<WeakReference<View>>();

	public NavViewPagerAdapter(Activity activity, int num) {
		this.activity = activity;
		this.num = num;
	}

	@Override
	public int getCount() {
		return num;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * Removes the layout stored for this position but keeps the list entry, so later indexes stay
	 * aligned.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(picList.get(position).get());
		System.gc();

	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A new layout is built on every call, but it is discarded below if the slot for this
		// position still holds a reachable one.
		RelativeLayout parentLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Places the enter button at the right edge, centred vertically.
		parames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parames.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		switch (position) {

		case 0:
			// The file name is the decimal string of the preference value's hashCode; for example,
			// a value whose hashCode is -12345 maps to the file "-12345" under CACHE_ROOT. If the
			// file cannot be decoded, createFromPath returns null and the page has no background.
			file = new File(Constants.CACHE_ROOT, String.valueOf(PrefHelper
					.getFirstPage1(activity).hashCode()));
			drawable = Drawable.createFromPath(file.getAbsolutePath());
			parentLayout.setBackgroundDrawable(drawable);
			break;
		case 1:
			file = new File(Constants.CACHE_ROOT, String.valueOf(PrefHelper
					.getFirstPage2(activity).hashCode()));
			drawable = Drawable.createFromPath(file.getAbsolutePath());
			parentLayout.setBackgroundDrawable(drawable);
			break;
		case 2:
			file = new File(Constants.CACHE_ROOT, String.valueOf(PrefHelper
					.getFirstPage3(activity).hashCode()));
			drawable = Drawable.createFromPath(file.getAbsolutePath());
			parentLayout.setBackgroundDrawable(drawable);
			break;
		case 3:
			file = new File(Constants.CACHE_ROOT, String.valueOf(PrefHelper
					.getFirstPage4(activity).hashCode()));
			drawable = Drawable.createFromPath(file.getAbsolutePath());
			parentLayout.setBackgroundDrawable(drawable);
			break;
		// The page at index 4 gets the button here whatever num is, so the check below leaves out
		// num == 5 to avoid a second button.
		case 4:
			file = new File(Constants.CACHE_ROOT, String.valueOf(PrefHelper
					.getFirstPage5(activity).hashCode()));
			drawable = Drawable.createFromPath(file.getAbsolutePath());
			parentLayout.setBackgroundDrawable(drawable);
			TextView tv = getTextView();
			parentLayout.addView(tv, parames);
			break;
		default:
			break;
		}
		// The last page gets the enter button unless it is the fifth page, which already has one
		if (position == num - 1 && num != 5) {
			TextView tv = getTextView();
			parentLayout.addView(tv, parames);
		}
		// The list is padded up to position, so a layout is stored under its own index in whatever
		// order the pager asks for pages.
		while (picList.size() <= position) {
			picList.add(new WeakReference<View>(null));
		}
		// Only an empty slot is filled, so a reachable earlier layout is reused and added to the
		// container instead of parentLayout.
		if (picList.get(position).get() == null) {
			picList.set(position, new WeakReference<View>(parentLayout));
		}
		((ViewPager) container).addView(picList.get(position).get());

		// The object returned is the same view that was added, so the identity check in
		// isViewFromObject matches it.
		return picList.get(position).get();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Creates the button: the wellcome_enter text on the wellcome_enter_bg background, with the
	 * alpha animation set to reverse on each repeat so it pulses.
	 */
	public TextView getTextView() {
		TextView tv = new TextView(activity);
		tv.setTextSize(25);
		tv.setPadding(15, 15, 15, 15);
		tv.setText(activity.getResources().getString(R.string.wellcome_enter));
		tv.setBackgroundResource(R.drawable.wellcome_enter_bg);
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.alpha);
		animation.setRepeatMode(Animation.REVERSE);
		tv.startAnimation(animation);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes toFlag 0 to the tab screen. finish() removes this activity, so the back
				// key does not return to these pages.
				Intent mIntent = new Intent(activity, MainTabActivity.class);
				mIntent.putExtra("toFlag", 0);
				activity.startActivity(mIntent);
				activity.finish();
			}
		});
		return tv;

	}

}
