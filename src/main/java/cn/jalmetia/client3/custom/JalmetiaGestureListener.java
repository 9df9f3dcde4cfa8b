/*
 * Turns GestureDetector events into the four GestureCallBack calls: flings and horizontal drags
 * become left or right, and long press and confirmed single tap are passed straight through.
 */
package cn.jalmetia.client3.custom;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class JalmetiaGestureListener extends GestureDetector.SimpleOnGestureListener {

	GestureCallBack gesture;

	public JalmetiaGestureListener(GestureCallBack gesture) {
		this.gesture = gesture;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		Log.e("gesture", "gesture-onfling");
		// A finger moving left (end x smaller than start x) calls flingLeft; equal x counts as
		// right.
		if(x1>x2){
			gesture.flingLeft();
		}else{
			gesture.flingRight();
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gesture.longPress();
		super.onLongPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		gesture.singleTap();
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float x1 = e1.getX();
		float x2 = e2.getX();

		Log.e("gesture", "gesture-onScroll");
		// GestureDetector calls onScroll on each move with e1 as the down event, so once a drag
		// passes 10 px, for example from x 100 to 85, flingLeft fires again on every later move;
		// within 10 px either way it defers to super.
		if ((x1 - x2) > 10) {
			gesture.flingLeft();
			return true;
		} else if ((x2 - x1) > 10) {
			gesture.flingRight();
			return true;
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public static interface GestureCallBack {
		void flingLeft();

		void flingRight();

		void longPress();

		void singleTap();
	}

}
