/*
 * Shows a feedback dialog where the user picks a question type and types a message, then uploads
 * both. onCreateView reads the "screenOrientation" argument set by newInstance, inflates the
 * portrait or landscape layout, wires the widgets and starts fetching the type list. The fetched
 * names fill mOptions and the matching ids fill mQuestionTypeIds, index for index. Picking an
 * option in the bottom sheet stores the id at that index in mQuestion, and sendFeedback sends it
 * with the text. The skip button, a failed upload and the success dialog's OK button all end in
 * close(), which reports "2" to the shared rating callback and finishes the host activity.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class LinkFeedbackDialogFragment extends DialogFragment {
    private static final String TAG ="LinkFeedbackDialogFragment";
    private TextView selectButton ;
    private EditText feedbackTextView ;
    private Button nextTimeButton ;
    private Button sendFeedbackButton ;

    private String selectedOption ;
    /**
     * Both arrays hold a single empty entry until getListType's reply replaces them. They are kept
     * as parallel arrays so the index the sheet reports maps straight to an id.
     */
    private String[] mOptions={""};
    private String[] mQuestionTypeIds={""};
    /**
     * Id of the chosen type sent with the feedback. It stays empty when nothing is picked or the
     * picked index has no id.
     */
    private String mQuestion ="";

    boolean isPortrait =false;
    private View bgView;


    /**
     * The flag goes into the arguments bundle rather than a field so it survives the fragment
     * being re-created; onCreateView reads it back.
     */
    public static LinkFeedbackDialogFragment newInstance(boolean isPortrait  ) {
        LinkFeedbackDialogFragment fragment = new LinkFeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("screenOrientation", isPortrait);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SDKLog.d(TAG,"onCreateView:");
        // Without arguments, isPortrait keeps false and the landscape layout is used.
        if (getArguments() != null) {
            isPortrait= getArguments().getBoolean("screenOrientation");
        }
         View view = null;
         if (isPortrait) {
         view = inflater.inflate(ResourceUtils.getLayout(getActivity(),"fragment_feedback"), container, false);
         }else {
         view = inflater.inflate(ResourceUtils.getLayout(getActivity(),"fragment_feedback_lan"), container, false);
        }
        // Ids are looked up by name at run time through ResourceUtils, so both layouts need all
        // five ids or setupUI fails on a null view.
        bgView = view.findViewById(ResourceUtils.getId(getActivity(),"bg_view"));
        selectButton = view.findViewById(ResourceUtils.getId(getActivity(),"select_button"));
        feedbackTextView = view.findViewById(ResourceUtils.getId(getActivity(),"feedback_text_view"));
        nextTimeButton = view.findViewById(ResourceUtils.getId(getActivity(),"next_time_button"));
        sendFeedbackButton = view.findViewById(ResourceUtils.getId(getActivity(),"send_feedback_button"));

        // setupUI and setupActionButtons need the views found above. getListType runs last and
        // fills the options asynchronously, so a tap before its reply shows only the default
        // single empty option.
        setupUI();
        setupActionButtons();
        getListType();
        return view;
    }

    private void setupUI( ) {
        // 设置选择按钮的点击事件
        selectButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showOptions();
                }
            }
        });
        selectButton.setOnClickListener(view -> showOptions());

        // 设置EditText的焦点监听器
        String hintText = ResourceUtils.getString(getActivity(), "link_shurufankui");
        // The hint is written as real text in grey. The focus listener, the TextWatcher and the
        // send button therefore compare against this string to tell the hint from user input.
        feedbackTextView.setText(hintText);
        feedbackTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));

        feedbackTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String hintText = ResourceUtils.getString(getActivity(), "link_shurufankui");

                    // The field is cleared only when it still holds the hint, so text the user
                    // already typed is kept when focus returns.
                    if (feedbackTextView.getText().toString().equals(hintText)) {
                        feedbackTextView.setText("");
                        feedbackTextView.setTextColor(getResources().getColor(android.R.color.black)); // 设置输入文字颜色为黑色
                    }
                    // 自动弹出键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(feedbackTextView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // 失去焦点时如果文本为空，恢复提示文字和颜色
                    if (feedbackTextView.getText().toString().isEmpty()) {
                        String hintText = ResourceUtils.getString(getActivity(), "link_shurufankui");

                        feedbackTextView.setText(hintText);
                        feedbackTextView.setTextColor(getResources().getColor(android.R.color.darker_gray)); // 设置提示文字颜色为灰色
                    }
                }
            }
        });

        // 设置TextWatcher来控制按钮的状态
        feedbackTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String hintText = ResourceUtils.getString(getActivity(), "link_shurufankui");
                // Sending is enabled only for non-empty text that differs from the hint. The hint
                // was set before this watcher was added, so the button keeps its layout-defined
                // state until the first edit.
                if (s.length() > 0 && !s.toString().equals(hintText)) {
                    sendFeedbackButton.setEnabled(true);
                } else {
                    sendFeedbackButton.setEnabled(false);
                }
            }
        });
    }

    private void getListType( ) {
        CommonModel.getInstance().getFeedbackType(new CommonCallBack() {
             @Override
            public void callback(String  code, String  msg) {
                // On any code other than "1", or when parsing returns null, the default options
                // stay in place.
                if (code.equals("1")) {
                    String[][] parsedData = parseJsonString(msg);
                    // 如果数据非空，可以分别提取 name 和 question_type_id 数组
                    if (parsedData != null) {
                        String[] names = parsedData[0];
                        String[] questionTypeIds = parsedData[1];

                        mOptions = names;
                        mQuestionTypeIds=questionTypeIds;
                    }
                } else  {
                     SDKLog.d(TAG, "getFeedbackType msg:" + msg);
                }
            }
        });

    }
    /**
     * Splits the reply into two same-length arrays. For example,
     * {"question_types":[{"name":"A","question_type_id":3}]} gives {{"A"},{"3"}}, and a missing
     * "question_types" key returns null.
     */
    private static String[][] parseJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray questionTypes = jsonObject.getJSONArray("question_types");

            // 创建两个数组来存储 name 和 question_type_id
            String[] names = new String[questionTypes.length()];
            String[] questionTypeIds = new String[questionTypes.length()];

            // 遍历 JSON 数组并将值存储到对应的数组中
            for (int i = 0; i < questionTypes.length(); i++) {
                JSONObject typeObject = questionTypes.getJSONObject(i);
                names[i] = typeObject.getString("name");
                // getInt turns a numeric id such as 3 into "3". A missing name or id in any entry
                // throws, and the whole list is dropped.
                questionTypeIds[i] = String.valueOf(typeObject.getInt("question_type_id"));
            }

            // 返回一个二维数组，其中第一个数组是 names，第二个是 questionTypeIds
            return new String[][]{names, questionTypeIds};

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    private void setupActionButtons(  ) {
        // 设置稍后操作按钮的点击事件
        nextTimeButton.setOnClickListener(v -> {
            EventReportModel.getInstance().rating_event("5", "");
            close();
        });

        // 设置发送反馈按钮的点击事件
        sendFeedbackButton.setOnClickListener(v -> {
            String feedback = feedbackTextView.getText().toString();
            String hintText = ResourceUtils.getString(getActivity(), "link_shurufankui");
            // This check runs again here so that the hint or empty text is never uploaded; in that
            // case only a toast is shown.
            if (!feedback.equals(hintText) && feedback.length() > 0) {
                sendFeedback(feedback);
            } else {
                Toast.makeText(getActivity(), "反馈内容为空", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendFeedback(String content ) {
        // sendFeedback passes "" instead of null when no type was chosen.
        if (mQuestion==null){
            mQuestion="";
        }
        // The event is reported before the upload starts, so it is sent whatever the upload's
        // outcome.
        EventReportModel.getInstance().rating_event("6", content);
        CommonModel.getInstance().uploadFeedback(getActivity(), content, mQuestion, new CommonCallBack() {
            @Override
            public void callback(String code, String msg) {
                // On success the fragment stays open behind the thank-you dialog until OK is
                // pressed. On failure the server message is shown and the fragment closes at once.
                if (code.equals("1")) {
                    showSuccess();

                } else  {
                    CommonModel.getInstance().showMsg(getActivity(),msg);
                    close();
                }
            }
        });
    }


private void showSuccess() {
        // The dialog cannot be cancelled by back or an outside touch, so its OK button is the only
        // path to close().
        AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(getActivity(), "link_xie_xie")) // 设置对话框标题
                .setMessage(ResourceUtils.getString(getActivity(), "link_xie_xie_fankui")) // 设置对话框消息
                .setPositiveButton(ResourceUtils.getString(getActivity(), "link_hao_de"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户点击 "好的" 按钮后关闭对话框
                        EventReportModel.getInstance().rating_event("7", "");
                        dialog.dismiss();
                        close();
                    }
                })
                .create(); // 创建对话框
        dialog.setCancelable(false); // 禁止点击系统返回按钮取消
        dialog.setCanceledOnTouchOutside(false); // 禁止点击外部区域取消

        dialog.show(); // 显示对话框
}


    private void showOptions() {
        if (isPortrait) {
            // The sheet receives the current mOptions array; before getListType replies it holds
            // one empty entry.
            FeedbackOptionsBottomSheetFragment bottomSheetFragment = new FeedbackOptionsBottomSheetFragment(mOptions, new FeedbackOptionsBottomSheetFragment.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String option, int question) {
                    selectedOption = option;
                    selectButton.setText(option);
                    try {
                        // question is the tapped index. An index past the end of mQuestionTypeIds
                        // throws, and the exception is swallowed, leaving mQuestion at its
                        // previous value.
                        mQuestion = mQuestionTypeIds[ question];
                    }catch (Exception e){

                    }
                    SDKLog.d(TAG, "bottomSheetFragment option:" + option+  "  question:" + question);

                }
            });
            bottomSheetFragment.show(getChildFragmentManager(), "FeedbackOptionsBottomSheet");

        }else {
            FeedbackOptionsBottomSheetFragmentLan bottomSheetFragment = new FeedbackOptionsBottomSheetFragmentLan(mOptions, new FeedbackOptionsBottomSheetFragmentLan.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(String option, int question) {
                    selectedOption = option;
                    selectButton.setText(option);
                    try {
                        // Same index lookup as the portrait branch, with the same fallback to the
                        // previous mQuestion.
                        mQuestion = mQuestionTypeIds[ question];
                    }catch (Exception e){

                    }
                    SDKLog.d(TAG, "bottomSheetFragment option:" + option+  "  question:" + question);
                }
            });
            bottomSheetFragment.show(getChildFragmentManager(), "FeedbackOptionsBottomSheetFragmentLan");
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // 获取当前 Dialog 对象
        if (isPortrait) {
            SDKLog.d(TAG,"onStart():竖屏");
            Dialog dialog = getDialog();
            if (dialog != null) {
                // 获取窗口对象
                Window window = dialog.getWindow();
                if (window != null) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int marginInDp = 40; // 边距 dp

                    int dpToPx = getResources().getDisplayMetrics().densityDpi; // 获取屏幕 DPI
                    // Converts 40dp to pixels. At densityDpi 480 it is 40*480/160 = 120px, so a
                    // 1080px-wide screen gives a 960px dialog with wrap-content height.
                    int marginPx = marginInDp * dpToPx / 160; // 40dp 转换为像素，160 是标准 DPI

                    // 计算 Dialog 的宽度，留出边距
                    int dialogWidth = screenWidth - marginPx;
                    int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT; // 根据内容自适应高度

                    // 设置 Dialog 的宽度和高度
                    window.setLayout(dialogWidth, dialogHeight);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
            }
        }else {

            SDKLog.d(TAG,"onStart():横屏");
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                // 获取窗口对象
                Window window = dialog.getWindow();
                float density = getResources().getDisplayMetrics().density;
                // 获取窗口布局参数对象
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 计算 Dialog 的宽高，左右两边各留30、上下各留15的边距
                int margin = (int) (30 * density);
                // At density 3 on a 2400x1080 screen, width is 2400 - 2*90 = 2220 and height is
                // 1080 - 2*45 = 990.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels - margin * 2;
                margin = (int) (15 * density);
                layoutParams.height = getResources().getDisplayMetrics().heightPixels - margin * 2;
                // 设置窗口属性
                window.setAttributes(layoutParams);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        if (getDialog() != null) {
            // A Dialog holds one key listener, so this replaces the one set in onCreateDialog.
            // From now on, back key-up is consumed and the dialog stays open without the activity
            // being finished.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 返回键抬起时消费事件，不关闭 Dialog
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                }
            });
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs before onStart. FEATURE_NO_TITLE has to be requested here, before the dialog's
        // content view is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置无标题、透明背景
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.5f); // 设置背景变暗程度
        }
        // Together with the key listener below, this keeps the dialog from being dismissed without
        // a choice. Until onStart replaces the listener, back key-up finishes the host activity.
        dialog.setCanceledOnTouchOutside(false); // 防止点击外部区域取消 Dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getActivity() != null) {
                        getActivity().finish(); // 关闭当前 Activity
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * The rating callback is called only when it has been set. Finishing the host activity also
     * removes this fragment.
     */
    private void close() {
        // 返回给外部调用页面
        if (UserDataModel.getInstance().ratingGuide_callback != null) {
            UserDataModel.getInstance().ratingGuide_callback.callback("2", "");

        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
