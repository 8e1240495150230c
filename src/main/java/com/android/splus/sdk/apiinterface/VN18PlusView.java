/*
 * A floating view with two stacked images: a small icon when collapsed and an orientation-specific
 * detail image when expanded. Touch handling moves it by changing its WindowManager layout params,
 * or its own X/Y when not in a window. A tap expands it, and a tap or a drag while expanded
 * collapses it. Size changes run through animateToFrame, which keeps a right-side view anchored to
 * its right edge, and a collapse ends by snapping to the nearer screen edge. After 1.5 s without
 * interaction the collapsed view fades to half alpha and 0.8 scale, and the next touch restores
 * it.
 */
package com.android.splus.sdk.apiinterface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VN18PlusView extends FrameLayout {
    private static final String TAG = "VN18PlusLog";

    ImageView iconView;
    ImageView detailView;

    // touch vars
    float lastTouchX;
    /**
     * startTouch marks where the gesture began and decides when movement counts as a drag.
     * lastTouch is the last position applied, used for the step-by-step offset while dragging.
     */
    float lastTouchY;
    float startTouchX;
    float startTouchY;

    // Idle logic
    Handler idleHandler = new Handler(Looper.getMainLooper());
    private static final long IDLE_DELAY_MS = 1500;
    /**
     * Posted only by resetIdleTimer and cancelled by expand and becomeActive. Every post first
     * removes the old one, so at most one instance is pending.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Runnable triggered: Timer finished, calling becomeIdle()");
            becomeIdle();
        }
    };

    boolean isDragging = false;
    boolean isExpanded = false;
    /**
     * Compared against raw screen coordinates, so the threshold is 10 pixels whatever the density.
     */
    int touchSlop = 10;

    // Collapsed icon size in dp
    private static final int ICON_WIDTH_DP = 43;
    /**
     * Same size as the initial window in VN18PlusHelper.show, so a collapse returns to the
     * starting frame.
     */
    private static final int ICON_HEIGHT_DP = 52;

    WindowManager windowManager;
    /**
     * Null until setWindowManager runs and again after dismiss; while they are null the view moves
     * itself with setX/setY instead.
     */
    WindowManager.LayoutParams windowParams;

    public VN18PlusView(Context context) {
        super(context);
        init();
    }

    public void setWindowManager(WindowManager wm, WindowManager.LayoutParams params) {
        this.windowManager = wm;
        this.windowParams = params;
    }

    private void init() {
        iconView = new ImageView(getContext());
        // A missing drawable gives id 0, and the icon is then left without an image.
        int iconId = getResources().getIdentifier("vn_18plus_icon", "drawable", getContext().getPackageName());
        if (iconId != 0)
            iconView.setImageResource(iconId);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(iconView, p1);

        detailView = new ImageView(getContext());
        detailView.setScaleType(ImageView.ScaleType.FIT_XY);

        detailView.setAlpha(0f);
        // The detail image starts transparent and gone; expand makes it visible and fades it in.
        detailView.setVisibility(View.GONE);

        LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(detailView, p2);
    }

    void showInitialState() {
        Log.d(TAG, "showInitialState() called");
        expand();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While expanded, every event is consumed here and nothing moves the view until a drag
        // collapses it.
        if (isExpanded) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouchX = event.getRawX();
                    startTouchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getRawX() - startTouchX) > touchSlop
                            || Math.abs(event.getRawY() - startTouchY) > touchSlop) {
                        // Drag started while expanded: Close immediately and allow drag to proceed
                        isDragging = true;
                        // Setting isDragging and lastTouch here lets the following MOVE events
                        // keep dragging from this point. Those events are handled by the collapsed
                        // branch, since collapse clears isExpanded.
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();

                        Log.d(TAG, "Touch Action: Drag detected while Expanded -> Collapsing immediately");
                        collapse();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If minimal movement, treat as click and Close
                    if (Math.abs(event.getRawX() - startTouchX) < touchSlop
                            && Math.abs(event.getRawY() - startTouchY) < touchSlop) {
                        // A tap needs both axes under touchSlop. An UP that ends a drag already
                        // reaches the collapsed branch, because the drag has collapsed the view.
                        Log.d(TAG, "Touch Action: Click detected while Expanded -> Collapsing");
                        collapse();
                    }
                    break;
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                startTouchX = event.getRawX();
                startTouchY = event.getRawY();
                // Any touch on the faded idle view brings it back to full alpha and scale.
                becomeActive();
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastTouchX;
                // The offset is measured from lastTouch, which stays at the DOWN point until
                // dragging starts. The first drag step therefore covers all movement so far, and
                // the view stays under the finger.
                float dy = event.getRawY() - lastTouchY;

                if (Math.abs(event.getRawX() - startTouchX) > touchSlop
                        || Math.abs(event.getRawY() - startTouchY) > touchSlop) {
                    isDragging = true;
                }

                if (isDragging) {
                    if (windowManager != null) {
                        // The int x and y take the float offsets through compound assignment,
                        // which truncates: x 100 with dx 3.7 becomes 103.
                        windowParams.x += dx;
                        windowParams.y += dy;
                        windowManager.updateViewLayout(this, windowParams);
                    } else {
                        setX(getX() + dx);
                        setY(getY() + dy);
                    }
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                }
                return true;

            case MotionEvent.ACTION_UP:
                // A tap on the collapsed icon expands it; a finished drag snaps to an edge and
                // starts the idle countdown.
                if (!isDragging) {
                    Log.d(TAG, "Touch Action: Click detected on Icon -> Expanding");
                    expand();
                } else {
                    Log.d(TAG, "Touch Action: Drag ended -> Snapping and resetting timer");
                    snapToEdge();
                    resetIdleTimer();
                }
                isDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    void expand() {
        Log.d(TAG, "Method Call: expand() - Remove idle timer, showing detail view");
        // Cancels any pending idle fade; becomeIdle would also return early while isExpanded is
        // true.
        idleHandler.removeCallbacks(idleRunnable);
        isExpanded = true;

        int orientation = getResources().getConfiguration().orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE; any other value picks the portrait image and
        // size.
        boolean isLandscape = orientation == 2;

        String detailImage = isLandscape ? "vn_18plus_details_landscape" : "vn_18plus_details_portrait";

        int detailId = getResources().getIdentifier(detailImage, "drawable", getContext().getPackageName());
        if (detailId != 0)
            detailView.setImageResource(detailId);
        detailView.setVisibility(View.VISIBLE);

        float density = getResources().getDisplayMetrics().density;
        int w_;
        int h_;

        if (isLandscape) {
            w_ = (int) (205.4 * density);
            // At density 3.0, landscape becomes 616 x 202 px and portrait becomes 216 x 405 px.
            h_ = (int) (67.60000000000001 * density);
        } else {
            w_ = (int) (72 * density);
            h_ = (int) (135 * density);
        }

        animateToFrame(w_, h_, true);
    }

    void collapse() {
        Log.d(TAG, "Method Call: collapse() - Reset idle timer, hiding detail view");
        isExpanded = false;
        // The countdown starts here and restarts when the size animation ends, so the fade begins
        // 1.5 s after the collapse finishes.
        resetIdleTimer(); // Start 1.5s timer

        float density = getResources().getDisplayMetrics().density;
        int w = (int) (ICON_WIDTH_DP * density);
        int h = (int) (ICON_HEIGHT_DP * density);

        animateToFrame(w, h, false);
    }

    void animateToFrame(final int targetW, final int targetH, final boolean expanding) {
        final int startW = getWidth();
        final int startH = getHeight();

        // Get physical center to determine which edge we are attached to
        int currentX;
        if (windowManager != null && windowParams != null) {
            currentX = windowParams.x;
        } else {
            currentX = (int) getX();
        }

        final float startX = currentX;
        // The side is fixed once, from the view's centre at the start. On a 1080 px screen, a 129
        // px view at x 900 has its centre at 964.5, past 540, so it counts as right-side.
        final boolean isLeftSide = (startX + startW / 2f) < (getResources().getDisplayMetrics().widthPixels / 2f);

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(300);
        anim.setInterpolator(new OvershootInterpolator(0.7f));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction is the interpolated value, so the overshoot interpolator can
                // push it slightly above 1 and take the size briefly past the target before it
                // settles.
                float v = animation.getAnimatedFraction();

                int newW = (int) (startW + (targetW - startW) * v);
                int newH = (int) (startH + (targetH - startH) * v);

                if (windowManager != null) {
                    windowParams.width = newW;
                    windowParams.height = newH;

                    // If originally on right side, anchor the right edge during expansion so it
                    // doesn't bleed off screen.
                    if (!isLeftSide && !isDragging) {
                        // Keeps the right edge fixed: with startX 900 and startW 129, growing to
                        // 216 px puts x at 813.
                        windowParams.x = (int) (startX + startW - newW);
                    }

                    // Keep the view horizontally within the screen during animation
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Clamps so the whole width stays on screen. The left clamp runs second, so it
                    // wins when the view is wider than the screen.
                    if (windowParams.x + newW > screenWidth) {
                        windowParams.x = screenWidth - newW;
                    }
                    if (windowParams.x < 0) {
                        windowParams.x = 0;
                    }

                    windowManager.updateViewLayout(VN18PlusView.this, windowParams);
                } else {
                    // This branch relies on the view already having layout params from a parent.
                    getLayoutParams().width = newW;
                    getLayoutParams().height = newH;
                    requestLayout();

                    if (!isLeftSide) {
                        setX(startX + startW - newW);
                    }
                }
            }
        });

        if (expanding) {
            // Icon and detail cross-fade alongside the size animation: on expand the icon fades
            // out over 200 ms while the detail fades in over 300 ms.
            iconView.animate().alpha(0f).setDuration(200).start();
            detailView.animate().alpha(1f).setDuration(300).start();
        } else {
            iconView.animate().alpha(1f).setDuration(300).start();
            detailView.animate().alpha(0f).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!isExpanded) {
                                detailView.setVisibility(View.GONE);
                            }
                        }
                    }).start();
        }

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a collapse snaps and restarts the idle timer; an expanded view stays where
                // the size animation left it.
                if (!expanding && !isDragging) {
                    snapToEdge();
                    resetIdleTimer();
                }
            }
        });
        anim.start();
    }

    void snapToEdge() {
        Log.d(TAG, "Method Call: snapToEdge()");
        // An expanded view and a view outside a window are never snapped.
        if (isExpanded)
            return;
        if (windowManager == null)
            return;

        int screenW = getResources().getDisplayMetrics().widthPixels;
        int currentX = windowParams.x;
        float screenCenter = screenW / 2.0f;
        float viewCenter = currentX + getWidth() / 2.0f;

        int targetX;
        // The target is the nearer edge by centre. On a 1080 px screen, a 129 px view at x 300 has
        // its centre at 364.5 and goes to 0; past the middle it would go to 1080 - 129 = 951.
        if (viewCenter < screenCenter) {
            targetX = 0;
        } else {
            targetX = screenW - getWidth();
        }

        ValueAnimator anim = ValueAnimator.ofInt(windowParams.x, targetX);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (windowManager == null || windowParams == null) {
                    animation.cancel();
                    return;
                }
                windowParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(VN18PlusView.this, windowParams);
            }
        });
        anim.start();
    }

    // Logic for Idling
    void becomeActive() {
        // A view already restored skips the animation; only alpha and scaleX are checked. The idle
        // timer is not restarted here, since the next collapse or finished drag starts it.
        idleHandler.removeCallbacks(idleRunnable);
        if (getAlpha() == 1.0f && getScaleX() == 1.0f)
            return;
        Log.d(TAG, "Method Call: becomeActive() - Restoring Alpha/Scale to 1.0");
        animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    void becomeIdle() {
        // The expanded view never fades to the idle state
        if (isExpanded) {
            Log.d(TAG, "becomeIdle skipped: View is Expanded");
            return;
        }

        Log.d(TAG, "Method Call: becomeIdle() - Shrinking to 0.8 and Alpha 0.5");
        // Alpha and scale change only how the view is drawn, not its window size. The end action
        // re-submits the unchanged params to the window manager.
        animate()
                .alpha(0.5f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "becomeIdle animation finished. Forcing layout update.");
                        if (windowManager != null && windowParams != null) {
                            windowManager.updateViewLayout(VN18PlusView.this, windowParams);
                        }
                    }
                })
                .start();
    }

    void resetIdleTimer() {
        Log.d(TAG, "resetIdleTimer: Waiting " + IDLE_DELAY_MS + "ms");
        // Removing first keeps a single pending runnable, so each reset restarts the full 1.5 s.
        idleHandler.removeCallbacks(idleRunnable);
        idleHandler.postDelayed(idleRunnable, IDLE_DELAY_MS);
    }

    public void dismiss() {
        Log.d(TAG, "dismiss() called");
        if (windowManager != null) {
            try {
                windowManager.removeView(this);
            } catch (IllegalArgumentException e) {
                // View already removed or not attached
            }
            // Clearing both sends later moves and animations down the non-window path, and means
            // setWindowManager must run before the view is added again.
            windowManager = null;
            windowParams = null;
        } else {
            // Outside a window, the view is detached from whatever ViewGroup holds it.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
