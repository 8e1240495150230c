/*
 * Draws a code box as a rounded rectangle filled with the link_brid_ripple_color resource. Its 2
 * px stroke is orange while the box has focus and that same resource colour otherwise. Every
 * constructor runs init, which sets the starting background and adds a text watcher. The watcher
 * moves focus to the nearest focusable view on the right once the box holds any text, and it runs
 * alongside any watchers the host adds.
 */
package com.android.splus.sdk.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.android.splus.sdk.apiinterface.ResourceUtils;

class LinkCustomEditText extends AppCompatEditText {
    private static final String TAG = "LinkCustomEditText";
    /**
     * Fully opaque ARGB form of the same orange that the fragment parses from "#F28107".
     */
    private int borderColorFocused = 0xFFF28107; // 橘色
    Context mContext;


    public LinkCustomEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LinkCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LinkCustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Gives the box its unfocused background: both fill and stroke use the resource colour.
     */
    private void init() {
        int defaultColor = ResourcesCompat.getColor(
                getResources(),
                ResourceUtils.getResourceId(mContext, "link_brid_ripple_color", "color"),
                null
        );
        setBackground(createBackground(defaultColor));

        addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged----" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged----" + s);
                // 输入内容后把焦点移到右侧的输入框
                if (s.length() > 0) {
                    // focusSearch asks the layout for the next focusable view to the right; a null
                    // result at the right edge leaves focus where it is.
                    View nextFocus = focusSearch(FOCUS_RIGHT);
                    if (nextFocus != null) {
                        nextFocus.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged----" + s);
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Super runs first, so any OnFocusChangeListener fires during it; the background set below
        // then replaces one set by such a listener.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        int defaultColor = ResourcesCompat.getColor(
                getResources(),
                ResourceUtils.getResourceId(mContext, "link_brid_ripple_color", "color"),
                null
        );
        int strokeColor = focused ? borderColorFocused : defaultColor;
        setBackground(createBackground(strokeColor));
    }

    /**
     * The fill is always the resource colour, looked up again on each call; only the stroke colour
     * varies.
     */
    private GradientDrawable createBackground(int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int defaultColor = ResourcesCompat.getColor(
                getResources(),
                ResourceUtils.getResourceId(mContext, "link_brid_ripple_color", "color"),
                null
        );
        gradientDrawable.setColor(defaultColor);
        gradientDrawable.setStroke(2, strokeColor); // 设置边框颜色和宽度
        gradientDrawable.setCornerRadius(8.0f); // 设置圆角半径
        return gradientDrawable;
    }
}
