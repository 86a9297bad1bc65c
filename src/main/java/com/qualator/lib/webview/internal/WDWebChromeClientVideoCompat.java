/*
 * Adds in-activity video fullscreen to the default chrome client when the page runs on the system
 * web view core. onShowCustomView hides the activity's normal content, places the engine's
 * fullscreen FrameLayout into the activity's video container and sets window flags.
 * onHideCustomView reverses each step and clears the shared state: fullscreen flag, container and
 * callback. Exit comes from the engine, from onBackPressed, from MediaPlayer completion for a
 * VideoView, or from notifyVideoEnd when injected page script reports that the first video ended.
 * When the WDWebView uses a non-system core, both show and hide defer to the superclass.
 */
package com.qualator.lib.webview.internal;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.qualator.lib.webview.R;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IToggledFullscreenCallback;

/**
 * 为原`WDWebChromeClient`适配视频全屏功能
 */
public class WDWebChromeClientVideoCompat extends WDWebChromeClient implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * True only between a handled onShowCustomView and the next onHideCustomView; it guards hide
     * so that a repeated call does nothing.
     */
    private boolean mIsVideoFullscreen;
    private View mActivityNonVideoView;
    private ViewGroup mActivityVideoView;
    private FrameLayout mVideoViewContainer;
    private IX5WebChromeClient.CustomViewCallback mVideoViewCallback;
    private View mLoadingView;
    private IToggledFullscreenCallback mToggledFullscreenCallback;

    public WDWebChromeClientVideoCompat(WDWebCreator webCreator, WDWebCreator.VideoFullscreenCompat videoFullscreenCompat) {
        super(webCreator);
        initVideoCompat(videoFullscreenCompat);
    }

    /**
     * videoFullscreenCompat must be non-null. When it supplies no loading view, the activity's
     * non-video view must be non-null too, since its context inflates the default one. The
     * fullscreen callback is always the window-flag default.
     */
    private void initVideoCompat(WDWebCreator.VideoFullscreenCompat videoFullscreenCompat) {
        this.mIsVideoFullscreen = false;
        this.mActivityNonVideoView = videoFullscreenCompat.getActivityNonVideoView();
        this.mActivityVideoView = videoFullscreenCompat.getActivityVideoView();
        this.mLoadingView = videoFullscreenCompat.getLoadingView() != null ? videoFullscreenCompat.getLoadingView()
                : LayoutInflater.from(mActivityNonVideoView.getContext()).inflate(R.layout.view_loading_video, null);
        this.mToggledFullscreenCallback = new DefaultToggleFullscreenCallback(videoFullscreenCompat.getActivityWindow());
    }

    public boolean isVideoFullscreen() {
        return mIsVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // A creator with no WDWebView continues down the compat path; the superclass also takes
        // over when either activity view is missing, since both are needed for the swap.
        if ((mWebCreator.getWebView() != null && !mWebCreator.getWebView().isSystemCore())
                || mActivityNonVideoView == null || mActivityVideoView == null) {
            super.onShowCustomView(view, callback);
            return;
        }

        // A view that is not a FrameLayout changes nothing: no state, no window flags and no super
        // call.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // The focused child decides how the end of playback is detected: player listeners for
            // a VideoView, injected script for a SurfaceView.
            View focusedChild = frame.getFocusedChild();

            this.mIsVideoFullscreen = true;
            this.mVideoViewContainer = frame;
            this.mVideoViewCallback = callback;

            mActivityNonVideoView.setVisibility(View.INVISIBLE);
            mActivityVideoView.addView(mVideoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActivityVideoView.setVisibility(View.VISIBLE);

            if (focusedChild instanceof VideoView) {
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {

                // Both web views are checked independently, so the script is injected into each
                // when the creator holds both.
                if (mWebCreator.getWebView() != null) {
                    handleWDWebView(focusedChild);
                }

                if (mWebCreator.getSystemWebView() != null) {
                    handleSystemWebView(focusedChild);
                }
            }

            if (mToggledFullscreenCallback != null) {
                mToggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    private void handleWDWebView(View focusedChild) {
        // Injects a listener for the end of the page's first video
        WDWebView wdWebView = mWebCreator.getWebView();
        // Nothing is injected unless JavaScript is enabled and the fullscreen surface is a
        // SurfaceView. A var declared again without a value keeps its earlier global value, so
        // re-running the script on the same video element skips it, and the ended listener is
        // added once per element.
        if (wdWebView != null && wdWebView.getSettings().getJavaScriptEnabled()) {
            if (focusedChild instanceof SurfaceView) {
                String js = "javascript:";
                js += "var _ytrp_html5_video_last;";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                {
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    js += "function _ytrp_html5_video_ended() {";
                    {
                        js += "_VideoEnabledWebView.notifyVideoEnd();";  // Must match the Javascript interface name and method
                    }
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                }
                js += "}";

                wdWebView.loadUrl(js);
            }
        }
    }

    private void handleSystemWebView(View focusedChild) {
        // Injects a listener for the end of the page's first video
        WebView systemWebView = mWebCreator.getSystemWebView();
        // Same script as handleWDWebView, sent to the platform WebView instead.
        if (systemWebView != null && systemWebView.getSettings().getJavaScriptEnabled()) {
            if (focusedChild instanceof SurfaceView) {
                String js = "javascript:";
                js += "var _ytrp_html5_video_last;";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                {
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    js += "function _ytrp_html5_video_ended() {";
                    {
                        js += "_VideoEnabledWebView.notifyVideoEnd();";  // Must match the Javascript interface name and method
                    }
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                }
                js += "}";

                systemWebView.loadUrl(js);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // requestedOrientation is ignored here.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {

        // Same core check as onShowCustomView; no view check is needed, because mIsVideoFullscreen
        // can only be true after both activity views were used.
        if (mWebCreator.getWebView() != null && !mWebCreator.getWebView().isSystemCore()) {
            super.onHideCustomView();
            return;
        }

        if (this.mIsVideoFullscreen) {
            mActivityVideoView.setVisibility(View.INVISIBLE);
            mActivityVideoView.removeView(mVideoViewContainer);

            mActivityNonVideoView.setVisibility(View.VISIBLE);

            // Callbacks whose class name contains ".chromium." are not invoked; all others are
            // told the custom view is gone.
            if (mVideoViewCallback != null && !mVideoViewCallback.getClass().getName().contains(".chromium.")) {
                mVideoViewCallback.onCustomViewHidden();
            }

            // Clearing these drops the references to the engine's view and callback and turns a
            // later call into a no-op.
            mIsVideoFullscreen = false;
            mVideoViewContainer = null;
            mVideoViewCallback = null;

            if (mToggledFullscreenCallback != null) {
                mToggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView != null) {
            // Re-shown on every request because onPrepared hides it with GONE.
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Called by the injected script when the page's video ends (JavaScript thread).
     */
    @JavascriptInterface
    public void notifyVideoEnd() {
        // Posted to the main looper because onHideCustomView changes view visibility and
        // hierarchy, which must happen on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onHideCustomView();
            }
        });
    }

    // Interface MediaPlayer.OnCompletionListener

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached only for a VideoView focused child, which onShowCustomView registered with this
        // listener.
        onHideCustomView();
    }

    // Interface MediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so the player's own error handling
        // continues.
        return false;
    }

    /**
     * Inner class holding a reference to the outer client; activityWindow must be non-null when
     * toggledFullscreen runs.
     */
    public class DefaultToggleFullscreenCallback implements IToggledFullscreenCallback {
        private Window activityWindow;

        public DefaultToggleFullscreenCallback(Window activityWindow) {
            this.activityWindow = activityWindow;
        }

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = activityWindow.getAttributes();
                // OR adds each flag without touching others already set; for example, flags 0
                // become FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activityWindow.setAttributes(attrs);

            } else {
                WindowManager.LayoutParams attrs = activityWindow.getAttributes();
                // AND with the complement clears just these two bits, so other window flags stay
                // set; these two are cleared even if they were set before fullscreen began.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activityWindow.setAttributes(attrs);
            }
        }
    }

    /**
     * Returns true when it consumed the back press by leaving fullscreen; false lets the caller
     * handle back normally.
     */
    public boolean onBackPressed() {
        if (mIsVideoFullscreen) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }
}
