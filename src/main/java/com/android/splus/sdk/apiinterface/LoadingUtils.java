/*
 * Shows a full-screen, non-cancelable loading dialog containing only a spinning orange-yellow arc,
 * and hides it again. show and dismiss both post their work to the main looper, so they can be
 * called from any thread and always touch the dialog and counter on the UI thread. A counter makes
 * repeated show calls build only one dialog, and a single dismiss closes it for every caller.
 * SpinnerView draws the arc, and a RotateAnimation spins it.
 */
package com.android.splus.sdk.apiinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class LoadingUtils {

    /**
     * Counts show calls since the last dismiss. Example: show, show → 2 with one dialog; dismiss →
     * 0 and closed; the next show → 1 and a new dialog.
     */
    private static AtomicInteger loadingCount = new AtomicInteger(0);

    private static AlertDialog dialog;

    // 加载动画
    public static void show(final Context context, final String info) {
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            if (loadingCount.incrementAndGet() == 1) {
                                // Also skips creation if a dialog is somehow still visible when
                                // the count restarts at 1.
                                if (dialog == null || !dialog.isShowing()) {
                                    createAndShowDialog(context);
                                }
                            }
                        });
    }

    private static void createAndShowDialog(final Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);

        // 自定义旋转动画
        SpinnerView spinnerView = new SpinnerView(context);
        // Fixed 100×100 pixels, not density-scaled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
        spinnerView.setLayoutParams(params);

        // 创建旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setDuration(1000); // 1秒转一圈
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // 启动旋转动画
        spinnerView.startAnimation(rotateAnimation);

        // 将旋转视图添加到LinearLayout
        linearLayout.addView(spinnerView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(linearLayout);
        // Back presses and outside touches can't close it; only dismiss() does.
        builder.setCancelable(false);

        dialog = builder.create();
        if (dialog.getWindow() != null) {
            // Transparent window and zero dim so only the spinner shows and the screen behind is
            // not darkened.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0f);
        }

        dialog.show();
    }

    public static void show(final Context context) {
        LoadingUtils.show(context, "Loading...");
    }

    public static void dismiss() {
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            // Reset rather than decremented, so outstanding show calls from other
                            // callers do not keep the dialog open.
                            loadingCount.set(0);
                            if (dialog != null && dialog.isShowing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleared so the next show builds a fresh dialog with that call's
                            // context.
                            dialog = null;
                        });
    }

    // 自定义旋转视图
    private static class SpinnerView extends View {
        private Paint paint;
        private RectF rect;

        public SpinnerView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width 8 px; the 10 px inset in onDraw keeps the stroke, which extends 4 px
            // each side of the arc, inside the view bounds.
            paint.setStrokeWidth(8);
            rect = new RectF();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 创建渐变效果
            if (paint.getShader() == null) {
                int[] colors = {
                        0xFFFF9800,  // 橙色
                        0xFFFFEB3B,  // 黄色
                        0xFFFF9800   // 再次橙色
                };
                // Orange at both 0 and 1 makes the gradient's start and end colors match where it
                // wraps around at 0°/360°.
                float[] positions = {0f, 0.5f, 1f};
                SweepGradient gradient = new SweepGradient(
                        getWidth() / 2f,
                        getHeight() / 2f,
                        colors,
                        positions
                );
                paint.setShader(gradient);
            }

            // 画一个300度的弧形
            rect.set(10, 10, getWidth() - 10, getHeight() - 10);
            // Sweeps 300° from 0°, leaving a 60° gap that makes the rotation visible.
            canvas.drawArc(rect, 0, 300, false, paint);
        }
    }
}
