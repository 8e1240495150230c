/*
 * Holds at most one WebView for a Unity activity, placed in a full-screen FrameLayout added over
 * the activity's content. Public methods may be called from any thread: each posts its view work
 * through runOnUiThread, and the posted tasks run there in call order. The volatile fields are
 * written on the UI thread and read on callers' threads. _isCreating stays true from a create
 * request until the view is installed; this drops repeat requests and lets a destroy queue behind
 * a pending create. Unity receives OnWebViewCreate once the view is ready.
 */
package xclient.common.android;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

final public class WebViewFactory
{

    /**
     * The holder class is loaded only on the first getInstance call, and class initialization
     * makes that single construction thread-safe without locking.
     */
    private static class WebViewFactoryHolder {
        private static final WebViewFactory wvf = new WebViewFactory();
    }

    public static WebViewFactory getInstance() {
        return WebViewFactoryHolder.wvf;
    }

    private WebViewFactory() { }

    private volatile WebView _WebView = null;
    private volatile FrameLayout _WebLayout = null;
    private volatile boolean _isCreating = false;

    private WebView newWebView() {
        WebView ret = new WebView(UnityPlayer.currentActivity);
        // Starts hidden until setWebViewVisibility shows it.
        ret.setVisibility(View.GONE);
        ret.setFocusable(true);
        ret.setFocusableInTouchMode(true);

        ret.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this view instead of passing it to
        // another app.
        ret.setWebViewClient(new WebViewClient());
        ret.setBackgroundColor(Color.GRAY);

        WebSettings settings = ret.getSettings();
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        return ret;
    }

    public void destroyWebView() {
        // Checked on the calling thread. While a create is still queued, _WebView is null, so this
        // destroy is queued after that create and removes its view.
        if (_WebView == null && !_isCreating)
            return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDestroyWebView();
            }
        });
    }

    /**
     * Runs on the UI thread. The layout is detached from its parent before the WebView is
     * destroyed, and the fields end up null, so a call with nothing created does nothing.
     */
    private void onDestroyWebView() {
        if (_WebLayout != null) {
            if (_WebView != null)
                _WebLayout.removeView(_WebView);
            ViewGroup parent = (ViewGroup)_WebLayout.getParent();
            parent.removeView(_WebLayout);
            _WebLayout = null;
        }

        if (_WebView != null)
            _WebView.destroy();
        _WebView = null;
    }

    public void createWebView() {
        if(_isCreating)
            return;
        _isCreating = true;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier view is torn down first, so a second create replaces the old view
                // rather than stacking a new one on top.
                onDestroyWebView();

                WebView view = newWebView();

                final ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                FrameLayout fm = new FrameLayout(UnityPlayer.currentActivity);
                UnityPlayer.currentActivity.addContentView(fm, l);
                fm.setFocusable(true);
                fm.setFocusableInTouchMode(true);

                FrameLayout.LayoutParams lAll = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);

                fm.addView(view, lAll);

                _WebLayout = fm;
                _WebView = view;
                _isCreating = false;
                // The flag is cleared only after both fields are set, so destroyWebView sees
                // either the pending create or the finished view.
                XAndroidActivity.SendToUnityCallBack("OnWebViewCreate");
            }
        });
    }

    public void setWebViewMargins(int left, int top, int right, int bottom) {
        // Margins are in pixels and shrink the full-size view inside its layout. For example, left
        // and right of 100 on a 1080-pixel-wide layout leave a view 880 pixels wide. If no view
        // exists yet when the task runs, the margins are dropped.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_WebView != null)
                    _WebView.setLayoutParams(params);
            }
        });
    }

    public void setWebViewVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_WebView != null) {
                    if (visibility) {
                        _WebView.setVisibility(View.VISIBLE);
                        // Focus goes to the layout and then to the view, so the page receives key
                        // and text input.
                        _WebLayout.requestFocus();
                        _WebView.requestFocus();
                    }
                    else
                        _WebView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void loadUrl(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no view exists when this runs, the URL is dropped. A load requested after
                // createWebView still runs after that create's queued task.
                if(_WebView != null)
                    _WebView.loadUrl(url);
            }
        });
    }
}
