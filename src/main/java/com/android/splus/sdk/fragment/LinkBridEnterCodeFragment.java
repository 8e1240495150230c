/*
 * Shows a six-box verification-code screen for the email given in the fragment arguments, then
 * submits the joined code as an email login or an email binding depending on the "type" argument.
 * Each box gets a focus listener, a key listener and a TextWatcher. Together they move focus
 * forward on entry and back on deletion. Every text change re-reads all six boxes to enable the
 * confirm button and refresh _code. A retry link requests a new code and starts a 60-second
 * countdown. A successful login or binding closes the hosting LinkBridFragmentActivity.
 */
package com.android.splus.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.splus.sdk._linksdk.GoogleSDK;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;

import org.json.JSONObject;

public class LinkBridEnterCodeFragment extends Fragment {

    /**
     * Captured in onAttach and used for every resource lookup, dialog and toast; it is null before
     * the fragment is attached.
     */
    private Context context;
    private static final String TAG = "LinkBridEnterCodeFragment";

    private ImageButton fragmentClearButton;

    private EditText fragmentEmailInput;

    private ImageButton nextButton;

    private LinearLayout codeOkButton;

    /**
     * Defaults to empty and is replaced by the "email" argument; it is shown in the header, sent
     * with each code request and persisted on login.
     */
    private String email="";

    /**
     * The six box texts joined in order. It is written only when all boxes are filled, so it can
     * keep an older complete code after a box is cleared, but the confirm button is disabled then.
     */
    private String _code = "";

    /**
     * Selects the confirm action: "1" logs in with email, "2" binds email, and any other value
     * makes the button do nothing.
     */
    private String _type = "";

    private TextView retryTextView;

    private TextView emailTextView;


    private CountDownTimer countDownTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public Context getFragmentContext() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 获取Bundle对象
        Bundle bundle = getArguments();

        if (bundle != null) {
            // 从Bundle中提取数据
            email = bundle.getString("email");
            _type = bundle.getString("type");

        }

        // The orientation flag is written by LinkBridFragmentActivity.onCreate before any fragment
        // is added, so the layout matches the host's orientation at creation.
        if (LinkBridFragmentModel.share().portrait) {
            return inflater.inflate(ResourceUtils.getLayout(this.context, "linkbrid_fragment_enter_code"), container, false);
        }else {
            return inflater.inflate(ResourceUtils.getLayout(this.context, "linkbrid_fragment_enter_code_landscape"), container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        creat_portrait(view);
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }


    private void creat_portrait(View view) {

        ImageButton backButton = view.findViewById(ResourceUtils.getId(this.context, "fragment_back_button"));
        ImageButton closeButton = view.findViewById(ResourceUtils.getId(this.context, "fragment_close_button"));
        // Back and close share one listener; onBackPressed pops this screen off the activity back
        // stack, or finishes the activity if nothing is stacked.
        View.OnClickListener clickListener = v -> {
            // 点击时的处理逻辑
            hideKeyboardAndClearFocus(); // 调用关闭键盘并清除焦点的方法
            getActivity().onBackPressed();
        };
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);


        emailTextView = view.findViewById(ResourceUtils.getId(this.context, "switch_account_note"));
        String emailText = ResourceUtils.getString(this.context, "enter_code2") + email;
        emailTextView.setText(emailText);

        LinkCustomEditText codeInput1 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_1"));
        LinkCustomEditText codeInput2 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_2"));
        LinkCustomEditText codeInput3 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_3"));
        LinkCustomEditText codeInput4 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_4"));
        LinkCustomEditText codeInput5 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_5"));
        LinkCustomEditText codeInput6 = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_input_6"));

        LinkCustomEditText[] codeInputs = {codeInput1, codeInput2, codeInput3, codeInput4, codeInput5, codeInput6};
        // Chains the boxes to their neighbours; the first has no previous box and the last has no
        // next box, so focus never moves past either end.
        for (int i = 0; i < codeInputs.length; i++) {
            LinkCustomEditText currentInput = codeInputs[i];
            LinkCustomEditText previousInput = (i > 0) ? codeInputs[i - 1] : null;
            LinkCustomEditText nextInput = (i < codeInputs.length - 1) ? codeInputs[i + 1] : null;

            setupFocusChangeListener(currentInput, previousInput);
            currentInput.addTextChangedListener(createTextWatcher(currentInput, previousInput, nextInput));
        }

        retryTextView = view.findViewById(ResourceUtils.getId(this.context, "retry_text_view"));
        // Retry is the only path here that requests a code; the countdown starts only after the
        // request reports success.
        retryTextView.setOnClickListener(v -> {
            // 点击重试文本的逻辑
            SDKLog.d(TAG, "retryTextView.setOnClickListener");
            getCode();
        });


        TextView codeTextView = view.findViewById(ResourceUtils.getId(this.context, "get_code_text_view"));
        codeTextView.setOnClickListener(v -> {
            SDKLog.d(TAG, "codeTextView.setOnClickListener");
            showInformationDialog();
        });

        codeOkButton = view.findViewById(ResourceUtils.getId(this.context, "fragment_code_ok_button"));
        // _code is current whenever this button is enabled, because checkCodeInputs sets both
        // together.
        codeOkButton.setOnClickListener(v -> {
            // 点击code确定按钮的逻辑
            if (_type.equals("1")) {
                loginEmail(_code);
            } else if (_type.equals("2")) {
                bindEmail(_code);

            }

        });
        codeOkButton.setEnabled(false);

    }

    /**
     * Builds the dialog from a layout resource each time; the only control wired is the confirm
     * container, which dismisses it.
     */
    private void showInformationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_information"), null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        LinearLayout yesButton = dialogView.findViewById(ResourceUtils.getId(context, "confirm_button_container"));
        
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理"Yes"按钮点击事件
                dialog.dismiss();
            }
        });

        dialog.show();
    }




    /**
     * beforeTextChanged marks a removal with the "deleting" tag, onTextChanged revalidates the
     * whole code, and afterTextChanged moves focus. Typing "7" into empty box 3 leaves length 1,
     * so focus jumps to box 4. Erasing box 3's digit leaves length 0 with the tag set, so focus
     * returns to box 2.
     */
    private TextWatcher createTextWatcher(LinkCustomEditText currentInput, LinkCustomEditText previousInput, LinkCustomEditText nextInput ) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count > 0 means existing characters are about to be replaced or removed, which
                // covers both deleting and overwriting a selected digit.
                if (count > 0) { // 正在删除文本
                    currentInput.setTag("deleting");
                    // 当文本为空时，将光标返回到上一个输入框
                    if (s.length() == 0 && previousInput != null) {
                        previousInput.requestFocus();
                    }
                } else { // 正在添加文本
                    currentInput.setTag(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCodeInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 检查是否是通过删除清空了输入框并且焦点在当前输入框
                if (currentInput.getTag() != null && currentInput.hasFocus() && s.length() == 0) {
                    if (previousInput != null) {
                        previousInput.requestFocus();
                    }
                } else if (s.length() == 1 && nextInput != null) {
                    // 用户输入了一个字符，移动到下一个输入框
                    nextInput.requestFocus();
                }
            }


        };
    }



    /**
     * Looks each box up again by its numbered resource id and joins the texts in order, stopping
     * at the first empty box. With boxes holding 1,2,3,4,5,6 the result is "123456" and the button
     * is enabled. If box 4 is empty the loop stops there, the button is disabled and _code is left
     * unchanged.
     */
    private void checkCodeInputs() {
        LinkCustomEditText[] codeInputs = new LinkCustomEditText[6];
        StringBuilder codeBuilder = new StringBuilder();
        boolean allInputsFilled = true;

        for (int i = 0; i < 6; i++) {
            String inputId = "fragment_code_input_" + (i + 1); // e.g., "fragment_code_input_1", etc.
            int resourceId = ResourceUtils.getId(this.context, inputId);

            codeInputs[i] = getView().findViewById(resourceId);

            String inputValue = codeInputs[i].getText().toString();
            if (codeInputs[i].getText().toString().isEmpty()) {
                allInputsFilled = false;
                break;
            } else {
                codeBuilder.append(inputValue);
            }

        }
        codeOkButton.setEnabled(allInputsFilled);
        if (allInputsFilled) {
            _code = codeBuilder.toString();
        }
    }


    private void hideKeyboardAndClearFocus() {
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus(); // 清除焦点
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0); // 关闭键盘
            }
        }
    }


    /**
     * Outlines the focused box in the accent color and the others in black. It also handles
     * backspace on an already empty box, where no text change happens, so the TextWatcher cannot
     * react.
     */
    private void setupFocusChangeListener(LinkCustomEditText currentInput, LinkCustomEditText previousInput) {
        currentInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                fragmentEmailInput = currentInput;
                if (previousInput != null) {
                    // Clears any stale "deleting" mark on the previous box so it cannot trigger a
                    // later backward jump.
                    previousInput.setTag(null);
                }
                currentInput.setBackground(createBackground(Color.parseColor("#F28107")));
                // Posted so the selection is applied after the focus change settles; with the
                // digit selected, the next keystroke replaces it instead of appending.
                currentInput.post(() -> currentInput.selectAll());
            } else {
                currentInput.setBackground(createBackground(Color.BLACK));
            }
        });

        currentInput.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on the key-down of DEL; returning true consumes the key so the empty box
            // does not handle it further.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                    && currentInput.getText().length() == 0 && previousInput != null) {
                previousInput.requestFocus();
                return true;
            }
            return false;
        });

    }


    /**
     * Builds a transparent outline with a 2-pixel stroke in the given color and an 8-pixel corner
     * radius; a new drawable is made on every focus change.
     */
    private GradientDrawable createBackground(int color) {
        GradientDrawable shape = new GradientDrawable();

        // 设置内部填充色
        shape.setColor(Color.TRANSPARENT);

        // 设置边框颜色和宽度
        shape.setStroke(2, color); // 2为边框宽度

        // 设置圆角
        shape.setCornerRadius(8); // 8为圆角半径

        return shape;
    }

    private void bindEmail(String value) {

        // On success shows a localized confirmation and closes the host activity; on failure shows
        // the server message as a toast and leaves the screen open for another try.
        LinkTpHttpModel.getInstance().bind_email(getActivity(), email, value, "1", new LinkTpHttpCallBack() {
            @Override
            public void successCallBack(String tag, JSONObject jsonObject) {
                Log.d(TAG, "绑定成功----" + jsonObject);
                CommonModel.getInstance().showMsg(context, ResourceUtils.getString(context, "enter_code6"));
                close();
            }

            @Override
            public void faileCallBack(String tag, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }
        });

    }


    private void loginEmail(String value) {
        Log.d(TAG, "loginEmail----" + value);
        
        // 将email保存到SharedPreferences
        SPUtil.put(getActivity(), "login_email", email);
        GoogleSDK.getInstance().login_email(email, value, new CommonCallBack() {
            @Override
            public void callback(String tag, String msg) {
                // Only a callback tag of "1" closes the screen; any other tag leaves it open with
                // no message from this class.
                if (tag.equals("1")) {
                    close();
                }
            }
        });


    }


    private void getCode() {

        LinkTpHttpModel.getInstance().send_code(getActivity(), email, "1", new LinkTpHttpCallBack() {
            @Override
            public void successCallBack(String tag, JSONObject jsonObject) {

                Log.d(TAG, "发送验证码成功----" + jsonObject);

                startCountDown();

            }

            @Override
            public void faileCallBack(String tag, String msg) {
                // A failed request leaves the retry link enabled, since the countdown starts only
                // on success.
                Log.d(TAG, "发送验证码失败----" + msg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startCountDown() {
        Log.d(TAG, "startCountDown----");
        // Runs on the UI thread so the CountDownTimer is created on the main looper and updates
        // retryTextView there, whichever thread delivered the success callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryTextView.setEnabled(false);
                retryTextView.setTextColor(Color.GRAY);
                // Sixty seconds, ticking every second; the link stays disabled and gray until
                // onFinish restores its text, color and clickability.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction, so 45,800 ms left shows "(45s)".
                        String countingText = ResourceUtils.getString(context, "enter_code3") + "(" + (millisUntilFinished / 1000) + "s)";

                        retryTextView.setText(countingText);
                    }

                    @Override
                    public void onFinish() {
                        retryTextView.setEnabled(true);
                        retryTextView.setText(ResourceUtils.getString(context, "enter_code3"));
                        retryTextView.setTextColor(Color.parseColor("#F28107"));
                    }
                }.start();

            }
        });
    }

    private void showLoading(final Activity load_activity){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    // 显示关闭Loading的方法
    private void closeLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().hideLoading(getActivity());
            }
        });
    }

    /**
     * Posts to the main looper so it can be called from a network callback. It finishes the host
     * only when the host is a LinkBridFragmentActivity, whose close posts finish once more.
     */
    private void close()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).close();
                }
            }
        });

    }

}
