/*
 * Shows a vertical list of community entries, with the layout built by landscape or portrait
 * subclasses. Each subclass must assign recyclerView in its constructor; refreshWithData then
 * binds a FloatPanelCommunityAdapter to it and sends item clicks to the jump listener. The
 * listener can be set before or after a refresh, because the click lambda reads mJumpListener only
 * when a click happens. After each bind, a posted task logs the sizes of the root and list views,
 * the adapter count and the layout manager type.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.floatview.FloatPanelCommunityAdapter;

import java.util.List;

public abstract class BaseFloatCommunityView extends LinearLayout {
    public static final String DEBUG_TAG = "BaseFloatCommunityView--";
    protected RecyclerView recyclerView;
    private FloatPanelCommunityAdapter adapter;
    private FloatPanelOnJumpListener mJumpListener;

    public BaseFloatCommunityView(Context context) {
        super(context);
    }

    public void setOnJumpListener(FloatPanelOnJumpListener listener) {
        this.mJumpListener = listener;
    }

    public void refreshWithData(List<FloatCommunityBean> list) {
        Log.d(DEBUG_TAG, "refreshWithData list=" + (list == null ? "null" : "size=" + list.size()));
        SDKLog.d(DEBUG_TAG, "refreshWithData size=" + (list == null ? -1 : list.size())
                + " recyclerViewNull=" + (recyclerView == null));
        // If a subclass has not created the list yet, the data is ignored apart from the two log
        // lines above.
        if (recyclerView == null) return;

        // A fresh adapter is built on every refresh, so the previous adapter and its click handler
        // are replaced by the setAdapter call below.
        adapter = new FloatPanelCommunityAdapter(getContext(), list);
        adapter.setOnItemClickListener((item, position) -> {
            if (mJumpListener != null) {
                // The untranslated key "社区" is passed, so listeners get the same tab label
                // whatever language FloatLanManager resolves.
                mJumpListener.onJump("社区", position, item.jumpUrl);
            }
        });
        recyclerView.setAdapter(adapter);
        // Posting defers the log until the queued layout work has had a chance to run; logged
        // immediately, the widths and heights could still read 0.
        post(this::logRecyclerState);
    }

    private void logRecyclerState() {
        Log.d(DEBUG_TAG, "bindState"
                + " root=" + viewStr(this)
                + " rv=" + viewStr(recyclerView)
                + " adapterCount=" + (adapter == null ? -1 : adapter.getItemCount())
                + " layoutManager=" + (recyclerView == null || recyclerView.getLayoutManager() == null
                ? "null" : recyclerView.getLayoutManager().getClass().getSimpleName()));
    }

    /**
     * Visibility prints as the raw constant (0 VISIBLE, 4 INVISIBLE, 8 GONE), and layout-param
     * sizes print -1 for MATCH_PARENT and -2 for WRAP_CONTENT.
     */
    private static String viewStr(View view) {
        if (view == null) return "null";
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return view.getClass().getSimpleName()
                + "{vis=" + view.getVisibility()
                + ",size=" + view.getWidth() + "x" + view.getHeight()
                + ",measured=" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight()
                + ",lp=" + (lp == null ? "null" : lp.width + "x" + lp.height)
                + "}";
    }
}
