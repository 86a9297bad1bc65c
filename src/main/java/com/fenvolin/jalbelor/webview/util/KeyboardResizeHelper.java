/*
 * Resizes an activity's first content child to the visible window height while a soft keyboard is
 * up. Its global-layout listener records the child's height on the first layout. Whenever the
 * visible height changes, it sets the child's height either to the visible height or back to that
 * recorded one.
 */
package com.fenvolin.jalbelor.webview.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

	/**
	 * Nothing holds the instance but the listener it registers on the view tree, which keeps it
	 * alive along with the view.
	 */
	public static void assist(Activity activity){
		new KeyboardResizeHelper(activity);
	}

	private View contentView;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams contentParams;
	private boolean firstLayout = true;
	private int originalHeight;
	private int statusBarHeight;

	private KeyboardResizeHelper(Activity activity) {

		statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
		FrameLayout content = activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(firstLayout){
					originalHeight = contentView.getHeight();
					firstLayout = false;
				}
				possiblyResizeChildOfContent();
			}
		});
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int rootHeight = contentView.getRootView().getHeight();
			int heightDifference = rootHeight - usableHeightNow;

			// A gap above a quarter of the root counts as an open keyboard: root 2000 and visible
			// 1200 leave 800 > 500, so the height becomes 1200, plus the status bar height from
			// KitKat on.
			if (heightDifference > (rootHeight/4)) {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
					contentParams.height = rootHeight - heightDifference + statusBarHeight;
				}else{
					contentParams.height = rootHeight - heightDifference;
				}
			} else {
				contentParams.height = originalHeight;

			}
			contentView.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

}
