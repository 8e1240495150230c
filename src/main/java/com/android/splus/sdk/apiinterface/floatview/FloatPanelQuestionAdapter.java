/*
 * Renders the question list as cards built entirely in code. Each card stacks a gradient title, a
 * wrapped description, a nested image grid and an action button. onCreateViewHolder builds the
 * view tree once per holder and passes the four child views to ViewHolder. onBindViewHolder fills
 * the text, sizes the grid from the image count, gives it a fresh InnerImageAdapter that loads
 * URLs through SDKImageLoader, and routes button taps to the registered OnItemClickListener.
 * Orientation is read once in the constructor and caps the grid at three columns in portrait and
 * four otherwise.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.floatviewItem.FloatQuestionBean;
import com.android.splus.sdk.apiinterface.floatviewItem.SDKImageLoader;

import java.util.List;

/**
 * 【常见问题】Tab 的 RecyclerView 适配器。
 * 每一项是代码生成的卡片，卡片内的图片用内嵌的 RecyclerView 网格展示。
 */
public class FloatPanelQuestionAdapter extends RecyclerView.Adapter<FloatPanelQuestionAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, not copied. getItemCount treats null as empty, so nothing is ever bound
     * from a null list.
     */
    private List<FloatQuestionBean> mDataList;
    /**
     * May stay null, in which case button taps are ignored.
     */
    private OnItemClickListener mListener;
    private SDKImageLoader mImageLoader;
    /**
     * Fixed at construction. A later rotation changes the column cap only if a new adapter is
     * created.
     */
    private final boolean mIsPortrait;

    public interface OnItemClickListener {
        void onBtnClick(FloatQuestionBean bean, int position);
    }

    /**
     * Can be called after items are bound, because each click handler reads this field at tap
     * time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public FloatPanelQuestionAdapter(Context context, List<FloatQuestionBean> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mImageLoader = SDKImageLoader.getInstance(context);
        // Every value other than portrait, including undefined, is treated as landscape for the
        // column cap.
        this.mIsPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 代码动态生成卡片 Container 外观
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(
                FloatViewDp.dp2px(mContext, 10),
                FloatViewDp.dp2px(mContext, 15),
                FloatViewDp.dp2px(mContext, 10),
                FloatViewDp.dp2px(mContext, 15)
        );
        // RecyclerView.LayoutParams are used because the card itself is the item view placed into
        // the RecyclerView.
        RecyclerView.LayoutParams containerParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        containerParams.setMargins(
                FloatViewDp.dp2px(mContext, 15),
                FloatViewDp.dp2px(mContext, 10),
                FloatViewDp.dp2px(mContext, 15),
                FloatViewDp.dp2px(mContext, 10)
        );
        container.setLayoutParams(containerParams);

        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.WHITE);
        cardBg.setCornerRadius(FloatViewDp.dp2px(mContext, 8)); // 圆角 8
        cardBg.setStroke(FloatViewDp.dp2px(mContext, 1), Color.parseColor("#EEEEEE"));
        container.setBackground(cardBg);

        // 代码动态生成卡片大标题
        TextView tvTitle = new TextView(mContext);
        tvTitle.setId(View.generateViewId());
        tvTitle.setTextSize(22);
        tvTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        tvTitle.setGravity(Gravity.CENTER);
        // 添加从浅橙色到深橙色的渐变效果 FFC850 -> FF7F00
        LinearGradient gradient = new LinearGradient(0, 0, 0, tvTitle.getPaint().getTextSize(),
                new int[]{Color.parseColor("#FFC850"), Color.parseColor("#FF7F00")},
                null, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(gradient);

        container.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // 代码动态生成卡片长文本描述
        TextView tvContent = new TextView(mContext);
        tvContent.setId(View.generateViewId());
        tvContent.setTextColor(Color.parseColor("#666666")); // 稍微淡一点的灰色
        tvContent.setTextSize(14);
        tvContent.setGravity(Gravity.START);
        tvContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        tvContent.setSingleLine(false);
        tvContent.setHorizontallyScrolling(false);
        // 换行策略
        tvContent.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
        // 增加行间距
        tvContent.setLineSpacing(FloatViewDp.dp2px(mContext, 4), 1.0f);

        LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        contParams.topMargin = FloatViewDp.dp2px(mContext, 8);
        // 给长文本增加左右边距
        contParams.leftMargin = FloatViewDp.dp2px(mContext, 20);
        contParams.rightMargin = FloatViewDp.dp2px(mContext, 20);
        container.addView(tvContent, contParams);

        // 内嵌的图片网格 RecyclerView
        RecyclerView rvImages = new RecyclerView(mContext);
        rvImages.setId(View.generateViewId());
        rvImages.setNestedScrollingEnabled(true);
        // This is only the initial span count. Binding resets it to the number of columns actually
        // used.
        rvImages.setLayoutManager(new GridLayoutManager(mContext, mIsPortrait ? 3 : 4));

        // 水平居中，尺寸在绑定时按图片数量设定
        LinearLayout.LayoutParams rvLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rvLp.topMargin = FloatViewDp.dp2px(mContext, 12);
        rvLp.gravity = Gravity.CENTER_HORIZONTAL; // 相对于当前宽撑满的 container 居中
        container.addView(rvImages, rvLp);

        // 代码动态生成底部按钮
        TextView tvAction = new TextView(mContext);
        tvAction.setId(View.generateViewId());
        tvAction.setTextColor(Color.WHITE);
        tvAction.setTextSize(15);
        tvAction.setTypeface(Typeface.DEFAULT_BOLD);
        tvAction.setGravity(Gravity.CENTER);
        int btnResId = ResourceUtils.getDrawable(mContext, "float_btn_community_normal");
        // A result of 0 is treated as missing, which leaves the button with white text and no
        // background.
        if (btnResId != 0) {
            Drawable normalDrawable = mContext.getResources().getDrawable(btnResId);
            // 1. 复制一份普通态图片并叠加深色滤镜，作为按下态
            Drawable pressedDrawable = normalDrawable.getConstantState().newDrawable().mutate();
            // Black at 0x33 alpha (about 20%) drawn SRC_ATOP, which darkens only the drawable's
            // non-transparent pixels.
            pressedDrawable.setColorFilter(Color.parseColor("#33000000"), PorterDuff.Mode.SRC_ATOP);

            // 2. 组装 StateListDrawable
            StateListDrawable btnBgSelector = new StateListDrawable();

            // The order matters. StateListDrawable uses the first matching entry and the empty
            // state set matches everything, so the pressed entry must come first.
            btnBgSelector.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            btnBgSelector.addState(new int[]{}, normalDrawable);

            tvAction.setBackground(btnBgSelector);
        }

        // 按钮高度 35dp
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                FloatViewDp.dp2px(mContext, 35)
        );
        // 按钮与上方文字的间距
        btnParams.topMargin = FloatViewDp.dp2px(mContext, 15);
        // 左右各留出 25dp 边距
        btnParams.leftMargin = FloatViewDp.dp2px(mContext, 25);
        btnParams.rightMargin = FloatViewDp.dp2px(mContext, 25);
        container.addView(tvAction, btnParams);

        return new ViewHolder(container, tvTitle, tvContent, rvImages, tvAction);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FloatQuestionBean item = mDataList.get(position);

        holder.tvTitle.setText(item.title);
        holder.tvContent.setText(item.content);
        holder.tvAction.setText(item.buttonText);

        // 初始化图片网格
        int imageCount = item.imageUrls != null ? item.imageUrls.size() : 0;
        if (imageCount == 0) {
            holder.rvImages.setVisibility(View.GONE);
        } else {
            holder.rvImages.setVisibility(View.VISIBLE);

            int spanCount = mIsPortrait ? 3 : 4; // 竖屏三列，横屏四列
            int perImgSize = FloatViewDp.dp2px(mContext, 50); // 每张图 50dp
            int marginH = FloatViewDp.dp2px(mContext, 5);   // 左右各 5dp

            // Must match the cell that InnerImageAdapter builds: 50dp square plus 5dp margin on
            // each side, so 60dp per cell in both width and height.
            int itemWidth = perImgSize + marginH * 2; // 每格宽度

            // 按图片数量计算网格的实际宽高
            int cols = Math.min(imageCount, spanCount);
            // Example in portrait with 7 images: cols = 3 and rows = ceil(7/3) = 3, but
            // displayRows = 2. The grid is therefore 180dp by 120dp, and the third row is reached
            // by scrolling inside it. In landscape with 2 images the grid is 120dp by 60dp.
            int rows = (int) Math.ceil((double) imageCount / spanCount);
            int displayRows = Math.min(rows, 2);                 // 最多显示 2 排
            int realWidth = cols * itemWidth;
            int realHeight = displayRows * itemWidth;

            // This cast holds because onCreateViewHolder added the grid with
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams rvLp = (LinearLayout.LayoutParams) holder.rvImages.getLayoutParams();
            rvLp.width = realWidth;
            rvLp.height = realHeight;
            holder.rvImages.setLayoutParams(rvLp);

            // rvImages 随 ViewHolder 复用，每次绑定时同步列数
            GridLayoutManager gridLm = (GridLayoutManager) holder.rvImages.getLayoutManager();
            if (gridLm != null) {
                // Uses cols, not the orientation cap. With fewer images than the cap, the columns
                // shrink to the image count and the centred grid is exactly as wide as its images.
                gridLm.setSpanCount(cols);
            }
            // Safe to declare because the grid's size is set explicitly above and does not depend
            // on its contents.
            holder.rvImages.setHasFixedSize(true);

            // A new adapter is made on every bind and replaces the one from the holder's previous
            // item, so a recycled grid reloads its images.
            InnerImageAdapter imageAdapter = new InnerImageAdapter(mContext, item.imageUrls, mImageLoader);
            holder.rvImages.setAdapter(imageAdapter);

            // 触摸内层列表时阻止父容器拦截事件，抬起或取消时恢复
            holder.rvImages.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    // The request goes up through the card to the outer list, so a drag that
                    // starts on the grid is not taken over by the outer scroll.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the touch for the grid's own scrolling and clicks.
                return false;
            });
        }

        // The handler captures the bean and the position from this bind and reports both on tap.
        holder.tvAction.setOnClickListener(v -> {
            if (mListener != null) mListener.onBtnClick(item, position);
        });
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Holds direct references to the views built in onCreateViewHolder, so binding never searches
     * by id. t1 to t4 map in order to title, content, grid and button.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        RecyclerView rvImages; // 内嵌图片网格
        TextView tvAction;

        ViewHolder(@NonNull View itemView, TextView t1, TextView t2, RecyclerView t3, TextView t4) {
            super(itemView);
            this.tvTitle = t1;
            this.tvContent = t2;
            this.rvImages = t3;
            this.tvAction = t4;
        }
    }

    /**
     * 内层图片网格 RecyclerView 的适配器。
    */
    private class InnerImageAdapter extends RecyclerView.Adapter<InnerImageAdapter.ImgHolder> {
        private Context ctx; private List<String> urls; private SDKImageLoader loader;
        InnerImageAdapter(Context ctx, List<String> urls, SDKImageLoader loader) { this.ctx = ctx; this.urls = urls; this.loader = loader; }

        @NonNull
        @Override
        public ImgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 动态生成圆角图片
            ImageView img = new ImageView(ctx);
            // The 50dp size and 5dp margins below make up the 60dp cell used to size the grid in
            // the outer onBindViewHolder; changing one without the other misaligns the grid.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = FloatViewDp.dp2px(ctx, 50);
            int margin = FloatViewDp.dp2px(ctx, 5);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            img.setLayoutParams(lp);

            // 小圆角
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.TRANSPARENT);
            bg.setCornerRadius(FloatViewDp.dp2px(ctx, 4));
            img.setBackground(bg);
            // Clips the image to the outline of the rounded background, giving 4dp corners.
            img.setClipToOutline(true);
            return new ImgHolder(img);
        }

        @Override
        public void onBindViewHolder(@NonNull ImgHolder holder, int position) {
            // Clears the recycled view's previous image and colour filter first, so stale content
            // does not show while the new load is pending.
            holder.iv.setImageDrawable(null);
            holder.iv.setImageBitmap(null);
            holder.iv.setColorFilter(null);
            loader.displayImage(urls.get(position), holder.iv, 0);
        }

        @Override public int getItemCount() { return urls == null ? 0 : urls.size(); }
        /**
         * The cast holds because onCreateViewHolder always passes the ImageView it created as the
         * item view.
         */
        class ImgHolder extends RecyclerView.ViewHolder { ImageView iv; ImgHolder(View v) { super(v); this.iv = (ImageView) v; } }
    }
}
