/*
 * Shows the dialogs that follow a failed or cancelled payment. showDialogWithJson reads the
 * server's tip_info. When its type is not "1", it shows a three-button dialog that opens a
 * tutorial or the customer-service page and reports each click through
 * CommonModel.pay_uploadEvent. When the type is "1", no dialog appears; payCancel instead counts
 * cancellations in SPUtil storage and, past three within a day, opens the feedback screen.
 * showDialog is a separate three-button dialog that reports the chosen button to a caller's
 * callback. Screens are started by posting to the main looper, and data reaches them through
 * UserDataModel fields.
 */
package com.android.splus.sdk.apiinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkCommonActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFailDealModel {
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static volatile PayFailDealModel mPayFailDealModel = null;
    private static final String TAG = "PayFailDealModel";

    public static PayFailDealModel getInstance() {
        if (mPayFailDealModel == null) {
            synchronized (PayFailDealModel.class) {
                if (mPayFailDealModel == null) {
                    mPayFailDealModel = new PayFailDealModel();
                }
            }
        }
        return mPayFailDealModel;
    }


    /**
     * 直接处理对应数据
     * @param context
     * @param jsonObject 支付失败弹框返回数据
     */
    public void showDialogWithJson(Context context, JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // Without a tip_info key nothing is shown. A tip_info that is not an object makes
                // getJSONObject throw, and that lands in the catch below.
                if (jsonObject.has("tip_info")) {
                    JSONObject tipInfo = jsonObject.getJSONObject("tip_info");
                    // An empty tip_info object also shows nothing and does not count as a
                    // cancellation.
                    if(tipInfo != null&&tipInfo.length()>0){
                        String type = tipInfo.optString("type", ""); //1不弹窗
                        // Any value other than "1", including a missing type (optString default
                        // ""), shows the dialog; only "1" takes the cancel-counting path.
                        if(!(type.equals("1"))){
                            String tipContent = tipInfo.optString("content", "");
                            String paymentTutorialText = tipInfo.optString("payment_tutorial_text", "");
                            String paymentTutorialUrl = tipInfo.optString("payment_tutorial_url", "");
                            String customerServiceText = tipInfo.optString("customer_service_text", "");
                            String customerServiceUrl = tipInfo.optString("customer_service_url", "");

                            // 使用 LayoutInflater 加载自定义布局
                            LayoutInflater inflater = LayoutInflater.from(context);
                            // The layout and view ids are looked up by name through ResourceUtils,
                            // so link_custom_alert_dialog must provide dialog_title,
                            // positive_button, neutral_button and negative_button.
                            View dialogView = inflater.inflate(ResourceUtils.getLayout(context, "link_custom_alert_dialog"), null);
                            // 设置对话框
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setView(dialogView);
                            // The dialog is created before any listener is attached, because every
                            // click handler below captures alertDialog in order to dismiss it.
                            AlertDialog alertDialog = builder.create();
                            TextView titleTextView = dialogView.findViewById(ResourceUtils.getId(context, "dialog_title"));
                            titleTextView.setText(tipContent);
                            // 查找按钮标识符
                            Button positiveButton = dialogView.findViewById(ResourceUtils.getId(context, "positive_button"));
                            Button neutralButton = dialogView.findViewById(ResourceUtils.getId(context, "neutral_button"));
                            Button negativeButton = dialogView.findViewById(ResourceUtils.getId(context, "negative_button"));
                            // 常见问题解决方案
                            positiveButton.setText(paymentTutorialText);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "常见问题解决方案" );

                                    // Opens the tutorial URL, reports event 1122, then closes the
                                    // dialog; the neutral button does the same with the
                                    // customer-service URL and event 1123.
                                    openHelp(context, paymentTutorialUrl);
                                    CommonModel.getInstance().pay_uploadEvent("1122", "SDK支付失败弹窗", "", "", "点击常见问题解决方案");

                                    alertDialog.dismiss();
                                }
                            });

                            // 联系客服
                            neutralButton.setText(customerServiceText);
                            neutralButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "联系客服" );
                                    openHelp(context,customerServiceUrl );
                                    CommonModel.getInstance().pay_uploadEvent("1123", "SDK支付失败弹窗", "", "", "点击联系客服");

                                    alertDialog.dismiss();
                                }
                            });

                            // 取消
                            negativeButton.setText(ResourceUtils.getString(context, "authorize_cancel"));
                            // Only the cancel button gets the grey text and custom outline; the
                            // other two keep the layout's styling.
                            negativeButton.setTextColor(Color.GRAY);
                            // 创建默认状态的背景
                            GradientDrawable normalBackground = new GradientDrawable();
                            normalBackground.setColor(Color.TRANSPARENT); // 透明背景
                            normalBackground.setStroke(1, Color.parseColor("#AFACA9")); // 边框颜色
                            normalBackground.setCornerRadius(5); // 圆角半径

                            // 创建按下状态的背景
                            GradientDrawable pressedBackground = new GradientDrawable();
                            pressedBackground.setColor(Color.TRANSPARENT); // 透明背景
                            pressedBackground.setStroke(1,     Color.parseColor("#ffecd7")); // 边框颜色
                            pressedBackground.setCornerRadius(5); // 圆角半径

                            // 创建状态列表
                            StateListDrawable stateListDrawable = new StateListDrawable();
                            // The pressed state must be added before the empty state set, because
                            // a StateListDrawable uses the first entry that matches and an empty
                            // set matches every state.
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
                            stateListDrawable.addState(new int[]{}, normalBackground); // 默认状态

                            // 设置背景
                            negativeButton.setBackground(stateListDrawable);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "取消" );
                                    // Cancelling reports event 1121 and only closes the dialog; it
                                    // does not go through payCancel.
                                    CommonModel.getInstance().pay_uploadEvent("1121", "SDK支付失败弹窗", "", "", "点击取消");

                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();                            // 显示对话框

                        }else {
                            // The type "1" path: no dialog is shown and the tip_info is handed on
                            // for cancel counting.
                            payCancel(context, tipInfo);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            // Any JSONException from reading tip_info is logged and swallowed, so the caller never
            // sees it.
            Log.d(TAG, "showDialogWithJson 处理 JSON 解析异常:" + e.getLocalizedMessage());
        }
    }
    /**
     * 统计24小时内的取消支付次数，超过3次时打开反馈页面
     * @param context
     */
    private void payCancel(Context context,JSONObject tipInfo) {
        Log.d(TAG, "调用 payCancel");
        // The count is stored as a String while the time is stored as a long, and each is read
        // back with a default of the same type.
        String counts = (String) SPUtil.get(context, "cancel_counts", "0");
        // Defaults to 0 so that, on the very first cancel, the gap is far more than a day and the
        // count starts at 1.
        long lastTime = (long) SPUtil.get(context, "last_cancel_time", 0L);
        long currentTime = System.currentTimeMillis();

        if (Phoneuitl.not_empty(counts)) {
            int currentCount = Integer.parseInt(counts);

            // The window is 24*60*60*1000 = 86,400,000 ms, measured from the last cancel and not
            // the first, because last_cancel_time is rewritten on every call. Example: a stored
            // "3" with the last cancel two hours ago gives 4.
            if (currentTime - lastTime <= 24 * 60 * 60 * 1000) {
                currentCount += 1;
            } else {
                currentCount = 1;
            }

            // Strictly more than three, so the fourth cancel within the window and every one after
            // it opens the feedback screen; the counter is not reset after that.
            if (currentCount > 3) {
                processFeedbackList(context, tipInfo);
            }


            // The new count is saved after the feedback check, so the next call continues from
            // this value.
            SPUtil.put(context, "cancel_counts", String.valueOf(currentCount));
        } else {
            // If the stored count is empty, counting restarts at "1" without checking the time
            // window.
            SPUtil.put(context, "cancel_counts", "1");
        }

        // Written on every path, so the 24-hour window always slides forward to this cancel.
        SPUtil.put(context, "last_cancel_time", currentTime);
    }

    /**
     * Uses the same layout as the tip_info dialog, but the labels come from the arguments and the
     * result goes to commonCallBack as "1", "2" or "3" for the positive, neutral and negative
     * buttons. The title and text arguments are the only ones read here.
     */
    public void showDialog(Context context, String flag, String title, boolean flag_opus, String payment_tutorial_text, String next_flow_text_1, String next_flow_text_2, CommonCallBack commonCallBack) {
        // 使用 LayoutInflater 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(ResourceUtils.getLayout(context, "link_custom_alert_dialog"), null);
        // 设置对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        TextView titleTextView = dialogView.findViewById(ResourceUtils.getId(context, "dialog_title"));
        titleTextView.setText(title);
        // 查找按钮标识符
        Button positiveButton = dialogView.findViewById(ResourceUtils.getId(context, "positive_button"));
        Button neutralButton = dialogView.findViewById(ResourceUtils.getId(context, "neutral_button"));
        Button negativeButton = dialogView.findViewById(ResourceUtils.getId(context, "negative_button"));
        positiveButton.setText(payment_tutorial_text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button sends no rating event, unlike the other two.
                commonCallBack.callback("1", "");
                alertDialog.dismiss();
            }
        });

        neutralButton.setText(next_flow_text_1);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The neutral button records rating_event "4" before notifying the caller; the
                // negative button records "8".
                EventReportModel.getInstance().rating_event("4", "");
                commonCallBack.callback("2", "");
                alertDialog.dismiss();
            }
        });

        negativeButton.setText(next_flow_text_2);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReportModel.getInstance().rating_event("8", "");
                commonCallBack.callback("3", "");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();                            // 显示对话框
    }

    /**
     * 打开在线客服弹窗
     *
     * @param showtype
     */
    private void openHelp(final Context context, final String showtype) {
        // Posted to the main looper so the activity start runs on the UI thread even when called
        // from elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The URL is handed over through the shared UserDataModel field, not the intent;
                // the intent carries only type_str "1". A later call overwrites the field.
                UserDataModel.getInstance().customer_service_url = showtype;
                Log.d(TAG, "customer_service_url-showtype-：" + UserDataModel.getInstance().customer_service_url);

                Intent intent1 = new Intent(context, CustomerServiceActivity.class);
                intent1.putExtra("type_str", "1");
                context.startActivity(intent1);
            }
        });
    }

    /**
     * 处理获取到的数据源，跳转到Activity
     */
    private void processFeedbackList(Context context, JSONObject payCancelJson) {
        // Also posted to the main looper; the tip_info object is stored in
        // UserDataModel.payCancelJson before LinkCommonActivity is started with DialogType 2.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 存储在全局变量中
                 UserDataModel.getInstance().payCancelJson = payCancelJson;

                Intent intent = new Intent(context, LinkCommonActivity.class);
                intent.putExtra("DialogType", 2);
                context.startActivity(intent);
            }
        });
    }

}
