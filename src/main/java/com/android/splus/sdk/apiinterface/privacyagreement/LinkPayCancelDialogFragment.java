/*
 * Shows a dialog after a payment is cancelled, with a title, body text and support link read from
 * a shared JSON config, and lets the user pick a reason and optionally type text before reporting
 * it. onCreateView inflates a portrait or landscape layout, wires listeners in setupUI and
 * setupActionButtons, and then getData fills the texts and the reason list held in the paired
 * arrays mOptions and mQuestionTypeIds. Picking a reason in the bottom sheet opened by showOptions
 * records its server id in mQuestion, and picking the last reason reveals the text box. Sending,
 * skipping and the support link each report an event, and sending and skipping end through
 * close(), which finishes the host activity.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.EventReportModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.dialog.FeedbackOptionsBottomSheetFragment;
import com.android.splus.sdk.apiinterface.dialog.FeedbackOptionsBottomSheetFragmentLan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit path written here finishes the host activity rather than dismissing only the dialog,
 * and once onStart has run the back key is swallowed.
 */
public class LinkPayCancelDialogFragment extends DialogFragment {
    private static final String TAG = "LinkPayCancelDialogFragment";
    private View bgView;
    private String lastOptionStr;
    /**
     * Use this factory so the orientation flag survives fragment recreation through the arguments
     * bundle; true selects the portrait layout and bottom sheet, false the landscape ones.
     */
    public static LinkPayCancelDialogFragment newInstance(boolean mScreenOrientation) {
        LinkPayCancelDialogFragment fragment = new LinkPayCancelDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("screenOrientation",mScreenOrientation);
        fragment.setArguments(args);
        return fragment;
    }
    private TextView selectButton;
    private EditText feedbackTextView;
    private Button sendFeedbackButton;
    /**
     * Both arrays start with one empty entry, so the option sheet and the logging loop have a
     * matching pair even when the config has no feedback list; getData replaces them together, so
     * index i of one always pairs with index i of the other.
     */
    private String[] mOptions = {""};
    private String[] mQuestionTypeIds = {""};
    private Button nextTimeButton;
    private TextView titleView;
    private TextView contentView;
    private TextView nopayView;
    private View notCanPay_click;
    /**
     * Read from the arguments in onCreateView and consulted again in showOptions and onStart, so
     * the view must be created before either of those runs.
     */
    boolean isPortrait=false;
    private String mQuestion="";
    /**
     * Only the landscape branch of showOptions updates this, and adjustDialogHeight reads it to
     * decide whether to take 200 px off the window height.
     */
    private boolean isFeedbackVisible = false; // 跟踪反馈区域的可见状态
    /**
     * Filled by getData from the config and copied into UserDataModel only when the support link
     * is clicked, so the support screen gets the value from the latest config load.
     */
    private String customerServiceUrl="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SDKLog.d(TAG,"onCreateView:");
        // Without arguments, as when the fragment is built with the plain constructor, the flag
        // stays false and the landscape layout is used.
        if (getArguments() != null) {
            isPortrait =getArguments().getBoolean("screenOrientation");
        }
        View view;
        if(isPortrait){
            view = inflater.inflate(ResourceUtils.getLayout(getActivity(), "fragment_paycancel"), container, false);
        }else {
            view = inflater.inflate(ResourceUtils.getLayout(getActivity(), "fragment_paycancel_lan"), container, false);
        }
        bgView = view.findViewById(ResourceUtils.getId(getActivity(), "bg_view"));
        selectButton = view.findViewById(ResourceUtils.getId(getActivity(), "select_button"));
        feedbackTextView = view.findViewById(ResourceUtils.getId(getActivity(), "feedback_text_view"));
        titleView = view.findViewById(ResourceUtils.getId(getActivity(), "title_label"));
        contentView = view.findViewById(ResourceUtils.getId(getActivity(), "title_label1"));
        nopayView = view.findViewById(ResourceUtils.getId(getActivity(), "gdpr_service_lbl"));
        nextTimeButton = view.findViewById(ResourceUtils.getId(getActivity(), "next_time_button"));
        sendFeedbackButton = view.findViewById(ResourceUtils.getId(getActivity(), "send_feedback_button"));
        notCanPay_click = view.findViewById(ResourceUtils.getId(getActivity(), "gdpr_service_lin"));

        // Order matters: setupUI sets the placeholder before the text watcher exists, so the
        // initial placeholder never toggles the send button, and getData runs last so the config
        // texts replace the layout defaults.
        setupUI();
        setupActionButtons();
        getData();

        // Reported every time the view is created, so a recreated view reports the dialog as shown
        // again.
        CommonModel.getInstance().pay_uploadEvent("1130","取消支付弹窗","","","显示");

        return view;
    }

    /**
     * One-based index of the selected reason, set to question + 1 in showOptions. The upload sends
     * the reason's server id (mQuestion), "" when no reason has been picked.
     */
    int feedback_id=0;
    private void setupUI() {
        // Focus and click both open the option sheet, so reaching the selector by focus opens it
        // just as a tap does.
        selectButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showOptions();
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
        // The field uses its own text as a placeholder, so the gray string is real content and
        // every check below compares against it instead of only testing for empty text.
        String shurufankui = ResourceUtils.getString(getActivity(),"link_shurufankui");
        feedbackTextView.setText(shurufankui);
        feedbackTextView.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 设置浅灰色颜色
        // 为编辑框添加焦点变化监听器
        feedbackTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the placeholder is cleared and the colour switched to black; clearing
                // fires the text watcher, which disables the send button until real text is typed.
                if (hasFocus) {
                    // 获取占位符文本
                    String placeholder = ResourceUtils.getString(getActivity(), "link_shurufankui");

                    // 检查当前文本是否为占位符
                    if (feedbackTextView.getText().toString().equals(placeholder)) {
                        feedbackTextView.setText(""); // 清空文本
                        feedbackTextView.setTextColor(getResources().getColor(android.R.color.black)); // 设置黑色字体颜色

                    }
                    // 打开软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT requests the soft keyboard as a consequence of the focus
                    // change rather than as an explicit user request.
                    imm.showSoftInput(feedbackTextView, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);

                } else {
                    // 当失去焦点时，如果编辑框为空，恢复为占位符文本
                    if (feedbackTextView.getText().toString().isEmpty()) {
                        // Restoring the placeholder when focus leaves an empty field also fires
                        // the watcher, which sees the placeholder and keeps the send button
                        // disabled.
                        String placeholder = ResourceUtils.getString(getActivity(), "link_shurufankui");

                        feedbackTextView.setText(placeholder); // 恢复占位符文本
                        feedbackTextView.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 设置浅灰色颜色
                    }
                }
            }
        });
        feedbackTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is enabled only for text that is non-empty and differs from the
                // placeholder; typing one character enables it and deleting that character
                // disables it again.
                String placeholder = ResourceUtils.getString(getActivity(), "link_shurufankui");
                // 检查文本是否非空且不是占位符
                if (s.length() > 0&&!s.toString().equals(placeholder)) {
                    sendFeedbackButton.setEnabled(true); // 启用按钮
                } else {
                    sendFeedbackButton.setEnabled(false); // 禁用按钮
                }
            }
        });
        // The support link writes the configured URL into the shared UserDataModel before
        // launching CustomerServiceActivity with type_str "1", so that activity gets the URL from
        // the shared model, not from the intent.
        notCanPay_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonModel.getInstance().pay_uploadEvent("1131","取消支付弹窗","","","点击无法支付按钮");
                SDKLog.d(TAG,"notCanPay_click");
                UserDataModel.getInstance().customer_service_url =customerServiceUrl;
                Log.d(TAG,"notCanPay_click-："+ UserDataModel.getInstance().customer_service_url);
                Intent intent = new Intent(getActivity(), CustomerServiceActivity.class);
                intent.putExtra("type_str", "1");
                getActivity().startActivity(intent);
            }
        });
    }
    private void getData() {
        try {
        // UserDataModel.payCancelJson must already hold the config when the view is created; only
        // JSONException is handled here.
        JSONObject ratingGuide_json = UserDataModel.getInstance().payCancelJson;
        // Missing text keys fall back to empty strings, so absent fields blank the views instead
        // of throwing.
        String title = ratingGuide_json.optString("title", "");
        String content = ratingGuide_json.optString("content", "");
        String nopay =  ratingGuide_json.optString("customer_service_text", "");
        customerServiceUrl =  ratingGuide_json.optString("customer_service_url", "");
            titleView.setText(title);
            contentView.setText(content);
            nopayView.setText(nopay);
        // Without cancel_payment_feedback_list the one-empty-entry defaults stay. If the list
        // cannot be read, the catch below logs it and the defaults also remain, because the arrays
        // are swapped in only after the loop completes.
        if (ratingGuide_json.has("cancel_payment_feedback_list")) {
            JSONArray feedbackList = ratingGuide_json.getJSONArray("cancel_payment_feedback_list");
                String[] newOptions = new String[feedbackList.length()];
                String[] newQuestionTypeIds = new String[feedbackList.length()];
                for (int i = 0; i < feedbackList.length(); i++) {
                    // A non-object entry makes getJSONObject throw. A missing name or id becomes
                    // an empty string, so such an entry still occupies its slot and keeps both
                    // arrays aligned.
                    JSONObject feedbackItem = feedbackList.getJSONObject(i);
                    String name = feedbackItem.optString("name", "");
                    String queId = feedbackItem.optString("id", "");
                    newOptions[i] = name;
                    newQuestionTypeIds[i] = queId;
                }
                mOptions = newOptions;
                mQuestionTypeIds = newQuestionTypeIds;
                // The last entry is the free-text reason: showOptions compares the chosen label
                // with lastOptionStr to decide whether to show the text box. With options
                // ["A","B","C"], only "C" reveals it.
                if (mOptions.length>0){
                    lastOptionStr =  mOptions[mOptions.length - 1];
                }
            }
            for (int i = 0; i < mOptions.length; i++) {
                Log.d(TAG, "Option: " + mOptions[i] + " - ID: " + mQuestionTypeIds[i]);
            }
        } catch (JSONException e) {
            Log.d(TAG, "processFeedbackList 处理 JSON 解析异常:" + e.getLocalizedMessage());
        }
    }
    private void setupActionButtons() {
        // Skipping reports a pay event and a rating event before close() finishes the activity; no
        // feedback is uploaded on this path.
        nextTimeButton.setOnClickListener(v -> {
            CommonModel.getInstance().pay_uploadEvent("1132","取消支付弹窗","","","点击跳过反馈按钮");
            EventReportModel.getInstance().rating_event("5","");
            close();

        });

        // The placeholder and empty text are both sent as an empty content string, so a reason
        // chosen without typing still uploads.
        sendFeedbackButton.setOnClickListener(v -> {
            String contentStr = feedbackTextView.getText().toString();
            String placeholder = ResourceUtils.getString(getActivity(), "link_shurufankui");
            // 检查当前文本是否为占位符或空字符串
            if (contentStr.equals(placeholder) || contentStr.length() <= 0) {
                sendFeedback(mQuestion, "");
            }else {
                sendFeedback(mQuestion, contentStr);
            }
        });
    }
    private void sendFeedback(String questionId, String content) {
        // 处理发送反馈的逻辑
        try {
            // The id and content are first logged as a JSON string with the pay event and then
            // uploaded for the current order. A failure while building the JSON only prints a
            // stack trace, and the upload still runs.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", questionId);
            jsonObject.put("content", content);
            String jsonString = jsonObject.toString();
            CommonModel.getInstance().pay_uploadEvent("1133","取消支付弹窗","",jsonString,"点击发送反馈");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback ignores the code: whatever the result, the message is shown and the
        // activity is finished, so a failed upload also closes the dialog.
        CommonModel.getInstance().uploadPayFailFeedback(UserDataModel.getInstance().order_id, questionId, content, new CommonCallBack() {
            @Override
            public void callback(String code, String msg) {
                CommonModel.getInstance().showMsg(getActivity(), msg);
                close();
            }
        });
    }
    /**
     * Shows a non-cancelable thank-you alert. Its only button reports rating event "7" and then
     * closes through close(), so that button is the only way out of it.
     */
    private void showSuccess() {
        // 处理成功显示的逻辑
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(getActivity(), "link_xie_xie"))
                .setMessage(ResourceUtils.getString(getActivity(),"link_xie_xie_fankui"))

                .setPositiveButton(ResourceUtils.getString(getActivity(), "link_hao_de"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventReportModel.getInstance().rating_event("7","");
                        dialog.dismiss();
                        close();
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showOptions() {
        if(isPortrait){
            // Portrait sheet: the listener sets the chosen label, maps the index to its type id,
            // and queues the visibility change on the main looper.
            FeedbackOptionsBottomSheetFragment bottomSheetFragment = new FeedbackOptionsBottomSheetFragment(mOptions, new FeedbackOptionsBottomSheetFragment.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(final String option, final int question) {
                    selectButton.setText(option);
                    try {
                        // An out-of-range index is swallowed here, leaving mQuestion at its
                        // previous value.
                        mQuestion =mQuestionTypeIds[question];
                    }catch (Exception e){

                    }
                    // 在主线程中更新反馈区域
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // Any reason except the last hides the text box and enables sending at
                            // once. The last reason shows the box and disables sending until the
                            // watcher sees typed text. The comparison is by label, so an earlier
                            // entry with the same text as the last one also reveals the box.
                            if (!option.equals(lastOptionStr)) {
                                feedbackTextView.setVisibility(View.GONE);
                                sendFeedbackButton.setEnabled(true);
                            } else {
                                feedbackTextView.setVisibility(View.VISIBLE);
                                sendFeedbackButton.setEnabled(false);
                            }
                        }
                    });

                    SDKLog.d(TAG, "bottomSheetFragment option:" + option + "  question:" + question);
                    // feedback_id is assigned in the callback itself, ahead of the queued runnable
                    // that enables the send button.
                    feedback_id =question+1;
                }
            });
            bottomSheetFragment.show(getChildFragmentManager(), "FeedbackOptionsBottomSheet");
        }else {
            // Landscape sheet: same selection handling, but it also records the text box state in
            // isFeedbackVisible and resizes the window through adjustDialogHeight, because the
            // landscape window has a fixed height instead of wrapping its content.
            FeedbackOptionsBottomSheetFragmentLan bottomSheetFragment = new FeedbackOptionsBottomSheetFragmentLan(mOptions, new FeedbackOptionsBottomSheetFragmentLan.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(final String option, final int question) {
                    selectButton.setText(option);
                    try {
                        mQuestion =mQuestionTypeIds[question];
                    }catch (Exception e){

                    }
                    // 在主线程中更新反馈区域
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // This early enable is overridden in the last-option branch below,
                            // which disables sending again until text is typed.
                            sendFeedbackButton.setEnabled(true);
                            if (!option.equals(lastOptionStr)) {
                                feedbackTextView.setVisibility(View.GONE);
                                sendFeedbackButton.setEnabled(true);
                                isFeedbackVisible = false; // 反馈区域不可见
                            } else {
                                feedbackTextView.setVisibility(View.VISIBLE);
                                sendFeedbackButton.setEnabled(false);
                                isFeedbackVisible = true; // 反馈区域可见
                            }
                            // 更新弹窗的高度
                            adjustDialogHeight();
                        }
                    });
                    SDKLog.d(TAG, "bottomSheetFragment option:" + option + "  question:" + question);
                    feedback_id =question+1;
                }
            });
            bottomSheetFragment.show(getChildFragmentManager(), "FeedbackOptionsBottomSheetFragmentLan");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart because the dialog window exists by then; the flag chooses
        // between a wrap-content portrait window and a fixed-size landscape one.
        if(isPortrait){
            SDKLog.d(TAG,"onStart():竖屏");
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                // The 40 dp are subtracted once from the full width, not per side, and densityDpi
                // / 160 converts dp to px. At 480 dpi the margin is 40 * 480 / 160 = 120 px, so a
                // 1080 px wide screen gives a 960 px wide dialog.
                if (window != null) {
                    // 获取手机宽度
                    int width = getResources().getDisplayMetrics().widthPixels;

                    // 计算 40dp 边距在像素中的值
                    int marginInPx = 40 * getResources().getDisplayMetrics().densityDpi / 160;

                    // 设置对话框宽度为手机宽度减去 40dp 边距
                    int dialogWidth = width - marginInPx;

                    // 设置窗口大小
                    window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                    // A transparent window background lets the layout's own background define the
                    // visible shape.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
            }
        }else{
            SDKLog.d(TAG,"onStart():横屏");
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                Window window = dialog.getWindow();

                // 获取设备的屏幕宽度和高度
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;

                // 将 dp 转换为像素
                float density = getResources().getDisplayMetrics().density;
                int marginInDp = 30;
                int marginInPixels = (int) (marginInDp * density);

                // 设置顶部和底部间距（15 * 2）和左右间距（30 * 2）
                int topBottomMarginInDp = 15;
                int topBottomMarginInPixels = (int) (topBottomMarginInDp * density);

                // 计算宽度和高度
                int desiredWidth = screenWidth - 2 * marginInPixels; // 减去左右30dp间距
                int desiredHeight = screenHeight - 2 * topBottomMarginInPixels ; // 减去上下15dp间距
                // 设置弹窗大小
                WindowManager.LayoutParams layimgParams = window.getAttributes();
                layimgParams.width = desiredWidth;
                // The height keeps 15 dp above and below and then loses a further 200 px, matching
                // adjustDialogHeight when isFeedbackVisible is false, its initial value. At
                // density 3 on a 2400 x 1080 screen the margins are 90 px and 45 px, giving a
                // width of 2400 - 180 = 2220 and a height of 1080 - 90 - 200 = 790.
                layimgParams.height = desiredHeight - 200;

                window.setAttributes(layimgParams);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // 拦截实体返回键
        if (getDialog() != null) {
            // This replaces the listener set in onCreateDialog, since a dialog holds one key
            // listener. From here on a released back key is only consumed and no longer finishes
            // the activity; the key-down event still returns false.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true; // 消耗了按键事件
                    }
                    return false; // 继续处理按键事件
                }
            });
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建对话框
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置背景透明
        if (dialog.getWindow() != null) {
            // requestFeature must run before the dialog's content is set, which is why it is
            // called here and not in onStart. The 0.5 dim darkens the screen behind the dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.5f); // 0透明 1黑色 透明度
        }

        // 设置点击外部不可取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Until onStart installs its own listener, releasing back finishes the host
                // activity without going through close().
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 如果点击了返回键，则直接退出Activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true; // 消耗了按键事件
                }
                return false;
            }
        });
        // 返回对话框实例
        return dialog;
    }
    /**
     * Recomputes the landscape window size from the screen each time the text box is toggled: the
     * full height minus 2 x 15 dp with the box visible, and 200 px less without it. At density 3
     * and a 1080 px screen height this gives 990 px visible and 790 px hidden.
     */
    private void adjustDialogHeight() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();

            // 获取设备的屏幕宽度和高度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // 将 dp 转换为像素
            float density = getResources().getDisplayMetrics().density;
            int marginInDp = 30;
            int marginInPixels = (int) (marginInDp * density);

            // 设置顶部和底部间距（15 * 2）和左右间距（30 * 2）
            int topBottomMarginInDp = 15;
            int topBottomMarginInPixels = (int) (topBottomMarginInDp * density);

            // 计算宽度和高度
            int desiredWidth = screenWidth - 2 * marginInPixels; // 减去左右30dp间距
            int desiredHeight = screenHeight - 2 * topBottomMarginInPixels; // 减去上下15dp间距
            // 设置弹窗大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = desiredWidth;
            layoutParams.height = desiredHeight;
            // 根据反馈区域的显示状态调整高度
            if (!isFeedbackVisible) {
                layoutParams.height -= 200; // 减少高度
            }
            window.setAttributes(layoutParams);
        }
    }
    /**
     * Sending and skipping both end here: the host activity is finished rather than only this
     * dialog being dismissed.
     */
    private void close(){
        if(getActivity()!=null){
            getActivity().finish();
        }
    }
}
