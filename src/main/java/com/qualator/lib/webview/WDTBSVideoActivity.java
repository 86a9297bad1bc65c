/*
 * Subclasses the Tencent SDK video activity and, once the parent has built its screen, watches the
 * content frame for child views added afterwards. Each added ViewGroup is walked depth-first. A
 * LinearLayout whose last child is an ImageView showing a non-square BitmapDrawable has that image
 * view removed. Exceptions during the walk are printed and otherwise ignored.
 */
package com.qualator.lib.webview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.VideoActivity;

/**
 * 由于腾讯播放器自带的返回按钮带分享按钮，这个Activity移除掉这个右边的分享按钮
 */

public class WDTBSVideoActivity extends VideoActivity {
    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; the listener sees only children added to the content frame
        // from now on, not ones already present.
        hackTbsVideoTopBar();
    }

    private void hackTbsVideoTopBar() {
        rootLayout = findViewById(android.R.id.content);
        rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if(child instanceof ViewGroup) {
                    try {
                        searchTargetLayout((ViewGroup) child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    /**
     * LinearLayouts are tested but never descended into. A handled return ends only this level's
     * loop, because results of nested calls are ignored, so outer levels keep scanning.
     */
    private void searchTargetLayout(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if(childView instanceof LinearLayout) {
                boolean handled = handleTargetView((LinearLayout) childView);
                if(handled) {
                    return;
                }
            } else if(childView instanceof ViewGroup) {
                searchTargetLayout((ViewGroup)childView);
            }
        }
    }

    private boolean handleTargetView(LinearLayout targetLayout) {
        // For an empty layout, getChildAt(-1) gives null, the instanceof check fails and false is
        // returned.
        View lastChild = targetLayout.getChildAt(targetLayout.getChildCount() - 1);
        if(lastChild instanceof ImageView) {
            ImageView imageView = (ImageView) lastChild;
            Drawable drawable = imageView.getDrawable();
            if(drawable != null && drawable instanceof BitmapDrawable) {
                // A 48x48 icon is kept, while a 96x48 bitmap is treated as the share button.
                if(drawable.getIntrinsicWidth() != drawable.getIntrinsicHeight()) {
                    // 认为是分享按钮
                    ViewParent parent = lastChild.getParent();
                    if(parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(lastChild);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
