/*
 * Builds community list rows in code, with no layout resource. Each row has a button background
 * holding a centred icon, text and arrow, plus a reward image pinned top right that overlaps the
 * button's upper edge. onCreateViewHolder creates the views once and keeps references in
 * ViewHolder. onBindViewHolder fills them from a FloatCommunityBean and loads remote images
 * through SDKImageLoader. A tap anywhere on a row goes to the listener from
 * setOnItemClickListener, with the item and the position it was bound at.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatCommunityBean;
import com.android.splus.sdk.apiinterface.floatviewItem.SDKImageLoader;

import java.util.List;

/**
 * 社群功能列表适配器：居中带图标的按钮样式
 */
public class FloatPanelCommunityAdapter extends RecyclerView.Adapter<FloatPanelCommunityAdapter.ViewHolder> {
    /**
     * The list is kept as passed in; later changes to it appear only after the adapter is
     * notified.
     */
    private List<FloatCommunityBean> mDataList;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemClickListener mListener;

    private Context mContext;
    private SDKImageLoader mImageLoader;

    public interface OnItemClickListener {
        void onItemClick(FloatCommunityBean item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public FloatPanelCommunityAdapter(Context context, List<FloatCommunityBean> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mImageLoader = SDKImageLoader.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout rootLayout = new FrameLayout(mContext);
        RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin spaces consecutive rows 12dp apart.
        rootParams.bottomMargin = dp2px(12);
        rootLayout.setLayoutParams(rootParams);

        FrameLayout btnLayout = new FrameLayout(mContext);
        // Duplicating parent state lets the button follow the pressed state of the row root, which
        // receives the click, so the darkened drawable shows while the row is held.
        btnLayout.setDuplicateParentStateEnabled(true);

        // The drawable is looked up by name, and 0 means it was not found; the button then gets no
        // background.
        int btnResId = ResourceUtils.getDrawable(mContext, "float_btn_community_normal");
        if (btnResId != 0) {
            // 创建 普通/按压 Drawable
            android.graphics.drawable.Drawable normalDrawable = mContext.getResources().getDrawable(btnResId);
            // The pressed version is a separate mutated copy, so tinting it with the translucent
            // black filter leaves the normal drawable untouched.
            android.graphics.drawable.Drawable pressedDrawable = normalDrawable.getConstantState().newDrawable().mutate();
            pressedDrawable.setColorFilter(android.graphics.Color.parseColor("#33000000"),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);

            // 使用 StateListDrawable 包装
            android.graphics.drawable.StateListDrawable stateListDrawable = new android.graphics.drawable.StateListDrawable();
            // StateListDrawable picks the first matching entry, so the pressed state must come
            // before the empty catch-all set.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            stateListDrawable.addState(new int[] {}, normalDrawable);

            btnLayout.setBackground(stateListDrawable);
        }

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(44));
        // The 20dp top margin leaves room above the button for the upper half of the 40dp gift
        // image, so the gift straddles the button's top edge.
        btnParams.topMargin = dp2px(20);
        // 左右间距
        btnParams.leftMargin = dp2px(40);
        btnParams.rightMargin = dp2px(40);

        rootLayout.addView(btnLayout, btnParams);

        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Also duplicates parent state, so the pressed state reaches the icon, text and arrow as
        // well.
        contentLayout.setDuplicateParentStateEnabled(true);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centring this wrap-content row keeps icon, text and arrow grouped in the middle of the
        // button however short the text is.
        contentParams.gravity = Gravity.CENTER;
        contentParams.leftMargin = dp2px(15);
        contentParams.rightMargin = dp2px(15);
        btnLayout.addView(contentLayout, contentParams);

        // 左侧Icon
        ImageView ivIcon = new ImageView(mContext);
        ivIcon.setId(View.generateViewId());
        ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = dp2px(24);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        contentLayout.addView(ivIcon, iconParams);

        // 文本：宽度收缩到实际内容宽度
        TextView tvText = new AppCompatTextView(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measures once with 15dp taken off any width limit, then re-measures at the width
                // of the widest laid-out line, because wrapped text can otherwise fill the whole
                // limit. Example at density 2: an AT_MOST limit of 300px becomes 270px; if the
                // longest line is 180.4px with no padding, realWidth is 181 + 2 = 183, so the view
                // is measured again at exactly 183px.
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);

                // 宽度有上限（AT_MOST 或 EXACTLY）时，预留 15dp
                if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(
                            Math.max(0, widthSize - dp2px(15)),
                            widthMode), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                // 按最宽的一行收缩宽度
                Layout layout = getLayout();
                if (layout != null) {
                    float maxWidth = 0;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        maxWidth = Math.max(maxWidth, layout.getLineWidth(i));
                    }
                    // 向上取整，避免末尾字符被截断
                    int realWidth = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight() + 2;
                    if (realWidth < getMeasuredWidth()) {
                        super.onMeasure(MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                    }
                }
            }
        };
        tvText.setId(View.generateViewId()); // 防止冲突
        tvText.setTextColor(Color.WHITE);
        tvText.setTextSize(16);
        tvText.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tvText.setGravity(Gravity.CENTER);
        tvText.setMaxLines(2); // 限制最多两行
        // Auto-sizing shrinks the text from 16sp down to 10sp in 1sp steps, so longer labels fit
        // within the two-line limit.
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvText,
                10,
                16,
                1,
                TypedValue.COMPLEX_UNIT_SP);
        tvText.setEllipsize(TextUtils.TruncateAt.END); // 超长时末尾加省略号

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp2px(6);
        textParams.rightMargin = dp2px(4);
        contentLayout.addView(tvText, textParams);

        ImageView ivArrow = new ImageView(mContext);
        ivArrow.setId(View.generateViewId());
        ivArrow.setImageResource(ResourceUtils.getDrawable(mContext, "float_community_arrow"));
        ivArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int arrowSize = dp2px(14);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        contentLayout.addView(ivArrow, arrowParams);

        ImageView ivGift = new ImageView(mContext);
        ivGift.setId(View.generateViewId());
        ivGift.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int giftSize = dp2px(40);
        FrameLayout.LayoutParams giftParams = new FrameLayout.LayoutParams(giftSize, giftSize);
        giftParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The gift is anchored top right, 17dp from the edge. It is added to the row root rather
        // than the button, so it can extend above the button.
        giftParams.rightMargin = dp2px(17);
        // 定位到右上角
        rootLayout.addView(ivGift, giftParams);

        return new ViewHolder(rootLayout, ivIcon, tvText, ivGift);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item and position captured here are the ones the click lambda later reports.
        final FloatCommunityBean item = mDataList.get(position);

        holder.tvText.setText(item.buttonText);
        // Clearing the image first stops a recycled row from showing the previous item's picture
        // while the new one loads, or when this item has no URL.
        holder.ivIcon.setImageBitmap(null);

        // ivIcon is made visible here and is not hidden anywhere in this adapter, so an item
        // without an icon URL leaves an empty 24dp slot.
        if (item.iconUrl != null && !item.iconUrl.isEmpty()) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(item.iconUrl, holder.ivIcon, 0);
        }

        holder.ivGift.setImageBitmap(null);
        if (item.rewardIconUrl != null && !item.rewardIconUrl.isEmpty()) {
            holder.ivGift.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(item.rewardIconUrl, holder.ivGift, 0);
        } else {
            // Without a reward URL, the row falls back to the bundled default gift drawable, and
            // hides the gift slot entirely if that drawable cannot be found.
            int drawableId = ResourceUtils.getDrawable(mContext, "float_icon_default_gift");
            if (drawableId != 0) {
                holder.ivGift.setVisibility(View.VISIBLE);
                holder.ivGift.setImageResource(drawableId);
            } else {
                holder.ivGift.setVisibility(View.GONE);
            }
        }

        // The position passed on is the one from this bind, not a value re-read at click time.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Holds direct references to the views created in onCreateViewHolder, so binding needs no view
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvText;
        ImageView ivGift;

        ViewHolder(View itemView, ImageView ivIcon, TextView tvText, ImageView ivGift) {
            super(itemView);
            this.ivIcon = ivIcon;
            this.tvText = tvText;
            this.ivGift = ivGift;
        }
    }

    private int dp2px(int dp) {
        // The cast truncates: at density 1.5, 15dp gives 22px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }
}
