/*
 * Re-runs a caller-supplied order check on the main thread: once right away, then every 20
 * seconds, until it has run five times or is stopped. A single Runnable reposts itself through a
 * Handler bound to the main looper. That Runnable shares query_count and is_checking with
 * stopRetryLoop and isChecking.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.os.Handler;
import android.os.Looper;

import com.android.splus.sdk.apiinterface.SDKLog;

/**
 * 订单补单管理模块
 * 负责：补单轮询、状态控制与倒计时逻辑
 */
public class OrderRetryManager {

    private static final String TAG = "OrderRetryManager";
    /**
     * Example timing: runs happen at 0, 20, 40, 60 and 80 seconds. The post at 100 seconds finds
     * query_count at 5, resets state and ends the loop.
     */
    private static final int RETRY_INTERVAL_MS = 20000;
    private static final int MAX_RETRY_COUNT = 5;

    private int query_count = 0;
    private boolean is_checking = false;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mRetryRunnable = null;

    /**
     * 补单执行回调接口
     */
    public interface RetryAction {
        void execute();
    }

    /**
     * 启动轮询补单循环
     * @param action 补单执行的具体逻辑
     */
    public void startRetryLoop(final RetryAction action) {
        SDKLog.d(TAG, "【补单循环】-> 准备启动补单，重置前状态 query_count: " + query_count + ", is_checking: " + is_checking);

        // 确保当前没有正在运行的任务
        stopRetryLoop();

        mRetryRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // After the limit the runnable returns without reposting, and is_checking goes
                    // false without any stop call.
                    if (query_count >= MAX_RETRY_COUNT) {
                        // 达到最大次数，停止循环
                        is_checking = false;
                        query_count = 0;
                        return;
                    }

                    is_checking = true;
                    query_count = query_count + 1;

                    SDKLog.d(TAG, "【补单执行】-> 开始执行第 " + query_count + " 次查询补单");

                    // 触发回调执行补单逻辑
                    if (action != null) {
                        action.execute();
                    }

                    // 循环投递下一次任务
                    mMainHandler.postDelayed(this, RETRY_INTERVAL_MS);
                } catch (Exception e) {
                    // If action throws, the repost above is skipped. The loop then ends with
                    // is_checking still true until stopRetryLoop is called.
                    e.printStackTrace();
                }
            }
        };

        mMainHandler.post(mRetryRunnable);
    }

    /**
     * 停止轮询补单循环
     */
    public void stopRetryLoop() {
        SDKLog.d(TAG, "【补单循环】-> 准备停止，当前 query_count: " + query_count + ", is_checking: " + is_checking);
        if (mRetryRunnable != null) {
            mMainHandler.removeCallbacks(mRetryRunnable);
            mRetryRunnable = null;
        }
        is_checking = false;
        query_count = 0;
    }

    /**
     * 是否正在补单中
     */
    public boolean isChecking() {
        // True from the first run until the limit is reached or stopRetryLoop is called. It is
        // still false right after startRetryLoop, until the posted first run executes.
        return is_checking;
    }
}
