/*
 * Shows the welfare list in a FrameLayout; subclasses lay out the screen and must assign
 * recyclerView before any data arrives. The parent container calls refreshWithData with a list of
 * WelfareBean. That call binds a new FloatPanelWelfareAdapter and turns item clicks into onJump
 * calls carrying the "福利" key, the position and the item's jumpUrl. Three kinds of log output
 * trace the bind: the incoming size, the data-versus-adapter count, and a posted snapshot of view
 * sizes and the layout manager.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.floatview.FloatPanelWelfareAdapter;

import java.util.List;

public abstract class BaseFloatWelfareView extends FrameLayout {
    public static final String DEBUG_TAG = "BaseFloatWelfareView--";
    protected RecyclerView recyclerView;
    private FloatPanelWelfareAdapter adapter;
    private FloatPanelOnJumpListener mJumpListener;

    public BaseFloatWelfareView(Context context) {
        super(context);
    }

    public void setOnJumpListener(FloatPanelOnJumpListener listener) {
        this.mJumpListener = listener;
    }

    // 供父容器调用，进行数据填充
    public void refreshWithData(List<WelfareBean> dataList) {
        Log.d(DEBUG_TAG, "refreshWithData list=" + (dataList == null ? "null" : "size=" + dataList.size()));
        SDKLog.d(DEBUG_TAG, "refreshWithData size=" + (dataList == null ? -1 : dataList.size())
                + " recyclerViewNull=" + (recyclerView == null));
        // Returns early when the subclass has not created the list, so data sent before
        // construction finishes is dropped.
        if (recyclerView == null) return;

        // The adapter is rebuilt on every refresh rather than updated, so the field always points
        // at the adapter that is shown.
        adapter = new FloatPanelWelfareAdapter(getContext(), dataList);
        adapter.setOnItemClickListener((item, position) -> {
            if (mJumpListener != null) {
                // A null listener means clicks are silently ignored; the check runs per click, so
                // setting the listener later takes effect at once.
                mJumpListener.onJump("福利", position, item.jumpUrl);
            }
        });
        recyclerView.setAdapter(adapter);

        // 打印传入的数据数量与适配器条目数
        Log.d("FloatUI_Trace", "refreshWithData dataList.size=" + (dataList != null ? dataList.size() : -1) + " adapter.getItemCount=" + adapter.getItemCount());
        // The size logged just above is taken immediately after binding, while this posted
        // snapshot runs later, once view sizes have usually been measured.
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
     * Null-safe: a missing view prints "null", and layout params that were never set print
     * "lp=null".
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
