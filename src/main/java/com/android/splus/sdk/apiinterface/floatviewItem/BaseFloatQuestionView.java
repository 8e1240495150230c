/*
 * Shows the questionnaire list inside a FrameLayout whose subclasses build the surrounding layout
 * and must create recyclerView during construction. refreshWithData wraps the given list in a new
 * FloatPanelQuestionAdapter, attaches it and forwards each tapped item's jumpUrl and position to
 * the jump listener under the "问卷" tab key. A task posted after binding logs the view sizes, the
 * adapter count and the layout manager, which helps when the list appears empty.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.floatview.FloatPanelQuestionAdapter;

import java.util.List;

public abstract class BaseFloatQuestionView extends FrameLayout {
    public static final String DEBUG_TAG = "BaseFloatQuestionView--";
    protected RecyclerView recyclerView;
    private FloatPanelQuestionAdapter adapter;
    private FloatPanelOnJumpListener mJumpListener;

    public BaseFloatQuestionView(Context context) {
        super(context);
    }

    public void setOnJumpListener(FloatPanelOnJumpListener listener) {
        this.mJumpListener = listener;
    }

    public void refreshWithData(List<FloatQuestionBean> list) {
        Log.d(DEBUG_TAG, "refreshWithData list=" + (list == null ? "null" : "size=" + list.size()));
        SDKLog.d(DEBUG_TAG, "refreshWithData size=" + (list == null ? -1 : list.size())
                + " recyclerViewNull=" + (recyclerView == null));
        // Without a list view there is nothing to bind, so the call ends after logging; a null
        // list still reaches the adapter below.
        if (recyclerView == null) return;

        // Each refresh builds a new adapter, so the click handler below is always attached to the
        // adapter currently on screen.
        adapter = new FloatPanelQuestionAdapter(getContext(), list);
        adapter.setOnItemClickListener((item, position) -> {
            // The listener is read at click time, so one registered after refreshWithData still
            // receives clicks.
            if (mJumpListener != null) {
                mJumpListener.onJump("问卷", position, item.jumpUrl);
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs after the current layout work is queued, so the logged sizes reflect measurement
        // rather than the zeros seen right after setAdapter.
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
     * Renders a view as its class name plus visibility code, laid-out size, measured size and
     * layout-param size, for example "RecyclerView{vis=0,size=0x0,measured=1080x600,lp=-1x0}".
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
