/*
 * Builds each welfare card entirely in code and binds a list of WelfareBean to it. A card is a
 * rounded grey cover image with a row below it that holds a pressed-state indicator bar and the
 * text. onCreateViewHolder tags the image and text with the platform ids icon and text1, and
 * ViewHolder finds them again by those ids. onBindViewHolder fills the text, loads the cover
 * through the shared SDKImageLoader and sends taps to the optional listener.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.floatviewItem.SDKImageLoader;
import com.android.splus.sdk.apiinterface.floatviewItem.WelfareBean;

import java.util.List;

/**
 * 游戏浮层面板适配器
 */
public class FloatPanelWelfareAdapter extends RecyclerView.Adapter<FloatPanelWelfareAdapter.ViewHolder> {

    /**
     * Used both to create the views and, in dp2px, to read the display density.
     */
    private Context mContext;
    /**
     * May be null; getItemCount then reports 0, so no row is ever bound.
     */
    private List<WelfareBean> mDataList;
    private OnItemClickListener mListener;
    private SDKImageLoader mImageLoader;

    public interface OnItemClickListener {
        void onItemClick(WelfareBean item, int position);
    }

    /**
     * The click handler reads this field at tap time, so a listener set after binding still
     * receives taps; with null, taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public FloatPanelWelfareAdapter(Context context, List<WelfareBean> list) {
        this.mContext = context;
        this.mDataList = list;
        this.mImageLoader = SDKImageLoader.getInstance(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("FloatUI_Trace", "触发 onCreateViewHolder, viewType = " + viewType);

        // 1. 根布局
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView.LayoutParams rootLp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // Margins of 20dp at the sides and 15dp above and below; at density 2.0 that is 40px and
        // 30px.
        rootLp.setMargins(dp2px(20), dp2px(15), dp2px(20), dp2px(15));
        root.setLayoutParams(rootLp);

        // 2. 封面图片
        ImageView ivCover = new ImageView(mContext);
        // ViewHolder depends on these ids; changing one here without changing the lookup leaves a
        // null field in the holder.
        ivCover.setId(android.R.id.icon);
        ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
        // With the WRAP_CONTENT height below, adjustViewBounds lets the image height follow the
        // bitmap's proportions.
        ivCover.setAdjustViewBounds(true);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#E0E0E0"));
        shape.setCornerRadius(dp2px(8));
        ivCover.setBackground(shape);
        // Clips the bitmap to the background outline, so its corners follow the 8dp rounding
        // instead of drawing square over it.
        ivCover.setClipToOutline(true);
        root.addView(ivCover, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 3. 底部内容区：指示条 + 文字
        LinearLayout descRow = new LinearLayout(mContext);
        descRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.topMargin = dp2px(12);
        descRow.setLayoutParams(descLp);
        // The root item view takes the pressed state when tapped; this row copies it, and the
        // indicator and text copy it from the row, so the whole chain must keep
        // duplicateParentState.
        descRow.setDuplicateParentStateEnabled(true);

        // 3.1 触摸反馈指示条
        View indicator = new View(mContext);
        // 动态背景 Selector
        StateListDrawable stateDrawable = new StateListDrawable();

        // 按下时：橙色

        GradientDrawable pressedShape = new GradientDrawable();
        pressedShape.setColor(Color.parseColor("#FF8C00"));
        pressedShape.setCornerRadius(dp2px(2));
        // A StateListDrawable uses the first state set that matches, and the empty set added next
        // matches everything, so pressed must be registered first or the bar stays transparent.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);

        // 默认：透明
        stateDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        indicator.setBackground(stateDrawable);
        indicator.setDuplicateParentStateEnabled(true);

        // 4dp wide; MATCH_PARENT height stretches the bar to the height of the text beside it.
        LinearLayout.LayoutParams indiLp = new LinearLayout.LayoutParams(
                dp2px(4), LinearLayout.LayoutParams.MATCH_PARENT);
        indiLp.rightMargin = dp2px(8);
        descRow.addView(indicator, indiLp);

        // 动态文字颜色 Selector
        TextView tvContent = new TextView(mContext);
        tvContent.setId(android.R.id.text1);
        // The size is in sp, the unit setTextSize uses by default.
        tvContent.setTextSize(14);
        tvContent.setLineSpacing(dp2px(4), 1.0f); // 行间距

        // Same first-match rule as the drawable: the pressed set comes before the empty fallback
        // set.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.parseColor("#FF8C00"), // 按下时橙色字体
                Color.parseColor("#666666")  // 默认深灰色
        };
        tvContent.setTextColor(new ColorStateList(states, colors));
        tvContent.setDuplicateParentStateEnabled(true);

        // Zero width with weight 1 gives the text all the width left after the 4dp bar and its 8dp
        // margin.
        descRow.addView(tvContent, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        root.addView(descRow);

        // 返回包装好的 ViewHolder
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d("FloatUI_Trace", "触发 onBindViewHolder, position: " + position);

        // The list is read directly, so position must be below its current size.
        final WelfareBean item = mDataList.get(position);

        // 绑定数据
        holder.tvContent.setText(item.content);

        // 填充图片
        holder.ivCover.setImageBitmap(null);
        mImageLoader.displayImage(item.imageUrl, holder.ivCover, 0);

        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item, position);
                }
            }
        });

        // 测量打印
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int w = holder.itemView.getMeasuredWidth();
                int h = holder.itemView.getMeasuredHeight();
                Log.d("FloatUI_Trace", "onBindViewHolder item_post position=" + position
                        + " itemView=" + w + "x" + h);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = mDataList == null ? 0 : mDataList.size();
        Log.d("FloatUI_Trace", "触发 getItemCount, count = " + count);
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(android.R.id.icon);
            tvContent = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Truncates instead of rounding: 15dp at density 2.75 is 41.25, which gives 41px.
     */
    private int dp2px(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
