/*
 * Stand-in for AppMsg (com.devspark.appmsg), written for this project: a message view laid over the top
 * of the activity's content and removed again after its duration.
 */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppMsg {

	public static final Style STYLE_ALERT = new Style(5000, 0, 0xFFC62828);
	public static final Style STYLE_CONFIRM = new Style(3000, 0, 0xFF2E7D32);

	private final Activity mActivity;
	private View mView;
	private int mDuration = 3000;

	public AppMsg(Activity activity) {
		mActivity = activity;
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		TextView view = new TextView(activity);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		if (style.mColor != 0) {
			view.setBackgroundColor(style.mColor);
		} else if (style.mBackground != 0) {
			view.setBackgroundResource(style.mBackground);
		}
		AppMsg msg = new AppMsg(activity);
		msg.setView(view);
		msg.setDuration(style.getDuration());
		return msg;
	}

	public static AppMsg makeText(Activity activity, int resId, Style style) {
		return makeText(activity, activity.getText(resId), style);
	}

	public void setView(View view) {
		mView = view;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void show() {
		final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		final View view = mView;
		if (content == null || view == null) {
			return;
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// This stub adds the view at once, with no animation, so several shown messages overlap.
		// AppMsg instead queues its messages and slides them in and out one at a time.
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				content.removeView(view);
			}
		}, mDuration);
	}

	public static class Style {

		private final int mDuration;
		private final int mBackground;
		private final int mColor;

		public Style(int duration, int resId) {
			this(duration, resId, 0);
		}

		private Style(int duration, int resId, int color) {
			mDuration = duration;
			mBackground = resId;
			mColor = color;
		}

		public int getDuration() {
			return mDuration;
		}
	}
}
