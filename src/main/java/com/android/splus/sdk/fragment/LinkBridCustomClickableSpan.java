/*
 * A clickable text span that forwards clicks to a listener and draws its text without an
 * underline, using a lighter color while marked pressed.
 */
package com.android.splus.sdk.fragment;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class LinkBridCustomClickableSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private boolean isPressed;

    public LinkBridCustomClickableSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect the next time the text is drawn, because updateDrawState reads this flag.
     */
    public void setPressed(boolean pressed) {
        this.isPressed = pressed;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null listener makes clicks do nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor(isPressed ? "#FFD7AB" : "#F28107"));
        ds.setUnderlineText(false);
    }
}
