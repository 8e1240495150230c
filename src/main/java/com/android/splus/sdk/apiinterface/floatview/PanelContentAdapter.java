/*
 * Builds title cards in code for a list of PanelItemBean: a fixed-height blue block above a black
 * title. updateData swaps in a new list and makes the RecyclerView rebind every row, and taps go
 * to an optional listener with the item and position. The image and title are tagged with the
 * platform ids icon and text1, which is how ViewHolder finds them again.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.SDKLog;

import java.util.List;

/**
 * 游戏浮层面板适配器
 */
public class PanelContentAdapter extends RecyclerView.Adapter<PanelContentAdapter.ViewHolder> {

    private List<PanelItemBean> mDataList;
    private OnItemClickListener mListener;
    private static final String TAG = "PanelContentAdapter";

    public interface OnItemClickListener {
        void onItemClick(PanelItemBean item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public PanelContentAdapter(List<PanelItemBean> list) {
        // The list may be null, in which case getItemCount reports 0.
        this.mDataList = list;
    }

    public void updateData(List<PanelItemBean> newList) {
        SDKLog.d(TAG, "数据更新，新条目数: " + (newList != null ? newList.size() : 0));
        // No diff is computed, so notifyDataSetChanged rebinds all visible rows; a null list
        // empties the panel.
        this.mDataList = newList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Raw pixels, not converted from dp, so the actual spacing changes with screen density.
        root.setPadding(0, 30, 0, 30); // 上下大间距的卡片风
        root.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        ImageView ivCover = new ImageView(parent.getContext());
        ivCover.setId(android.R.id.icon);
        ivCover.setBackgroundColor(Color.parseColor("#44A8D8"));
        // Fixed height of 350 raw pixels; the blue background shows because nothing is drawn into
        // the image.
        root.addView(ivCover, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 350));

        TextView tvTitle = new TextView(parent.getContext());
        tvTitle.setId(android.R.id.text1);
        tvTitle.setPadding(0, 15, 0, 0);
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(Color.BLACK);
        root.addView(tvTitle);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Reads from whichever list updateData last set, so position must fit that list.
        final PanelItemBean item = mDataList.get(position);
        holder.tvTitle.setText(item.title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the item and position captured at bind time; a null listener ignores the
                // tap.
                if (mListener != null) mListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivCover;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(android.R.id.text1);
            ivCover = itemView.findViewById(android.R.id.icon);
        }
    }
}
