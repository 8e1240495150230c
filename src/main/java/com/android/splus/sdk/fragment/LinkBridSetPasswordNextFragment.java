/*
 * Runs the second step of email password setup or email registration: six one-character code
 * boxes, a password box and a confirm button. The email and a type come from the fragment
 * arguments. Type "2" sends the code and password to register_email, and any other type sends them
 * to change_password; both go through passwordEncrypt first. Text watchers, focus listeners and
 * key listeners move focus between the six boxes. Every edit runs checkCodeInputs, which rebuilds
 * _code and enables the confirm button only when all six boxes hold text. The retry link asks
 * LinkTpHttpModel to send a code and, on success, starts a 60-second countdown; a successful
 * request ends with close().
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.splus.sdk._linksdk.GoogleSDK;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;

import org.json.JSONObject;

public class LinkBridSetPasswordNextFragment extends Fragment {
    private static final String TAG = "LinkBridSetPasswordNextFragment";
    /**
     * Set in onAttach and used for every ResourceUtils lookup, so the lifecycle methods below rely
     * on the fragment being attached first.
     */
    private Context context;
    // 六位输入框拼接出的验证码
    private String _code = "";
    // 邮箱
    private String _email = "";
    // 类型 "2" 注册邮箱，其他为设置密码
    private String _type = "";
    /**
     * Read only by hideKeyboardAndClearFocus, which does nothing while this is null.
     */
    private EditText fragmentEmailInput;
    private ImageButton fragmentClearButton;
    private TextView codeTextView;


    private EditText passwordEditText;
    private LinearLayout codeOkButton;
    /**
     * Holds the timer from the latest successful send; each success builds and starts a new one.
     */
    private CountDownTimer countDownTimer;
    private TextView retryTextView;


    /**
     * Keeps the context because onCreateView needs ResourceUtils lookups before getView exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public Context getFragmentContext() {
        return context;
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Without an arguments bundle, _email and _type keep their "" defaults. The layout is picked
     * by the shared portrait flag: the portrait layout or the "_lan" one.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            _email = bundle2.getString("email");
            _type = bundle2.getString("type");
        }

        if (LinkBridFragmentModel.share().portrait) {
            return layoutInflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_set_password_next"), viewGroup, false);
        } else {
            return layoutInflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_setpassword_next_lan"), viewGroup, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ImageButton fragmentBackButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        ImageButton fragmentCloseButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        // Back and close share one listener: both hide the keyboard, then hand over to the
        // activity's back handling.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        };
        fragmentBackButton.setOnClickListener(onClickListener);
        fragmentCloseButton.setOnClickListener(onClickListener);


        // The prompt is the enter_code2 string with the email appended directly after it.
        codeTextView = view.findViewById(ResourceUtils.getId(context, "switch_account_note"));
        String code2Text = ResourceUtils.getString(context, "enter_code2");
        code2Text += _email;
        codeTextView.setText(code2Text);

        RelativeLayout secondhalfContainer = view.findViewById(ResourceUtils.getId(context, "secondhalf_container"));
        LinearLayout verifyCodeContainer = view.findViewById(ResourceUtils.getId(context, "verify_code_container"));

        // 使用 ViewTreeObserver 监听父容器布局完成事件
        secondhalfContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，避免重复调用
                secondhalfContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 计算父容器的测量宽度
                int secondhalfContainerWidth = secondhalfContainer.getWidth();
                // 每个子项的宽度为 45dp
                int itemWidth = dpToPx(45);
                // 总共6个子项的总宽度
                int totalItemsWidth = itemWidth * 6;
                // 计算剩余空间
                int remainingSpace = secondhalfContainerWidth - totalItemsWidth;
                // 计算有5个间隔的间距大小
                int spacing = remainingSpace / 5;

                // Example: a 1080 px container at density 3 gives itemWidth 135, six items 810,
                // remaining 270, spacing 54. Integer division drops leftover pixels, and a
                // container narrower than six items gives a negative spacing.
                for (int i = 0; i < verifyCodeContainer.getChildCount(); i++) {
                    View child = verifyCodeContainer.getChildAt(i);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                    layoutParams.width = itemWidth;
                    // The height is 10 px (not dp) less than the width, so a 135 px item is 125 px
                    // high.
                    layoutParams.height = itemWidth - 10;
                    // Only the first five children get a right margin, so the five gaps share the
                    // remaining space.
                    if (i != verifyCodeContainer.getChildCount() - 1) {
                        layoutParams.rightMargin = spacing;
                    } else {
                        // 最后一个子项不需要设置右外边距
                        layoutParams.rightMargin = 0;
                    }
                    child.setLayoutParams(layoutParams);
                }
            }
        });

        // 获取验证码输入框视图
        LinkCustomEditText[] editTexts = new LinkCustomEditText[6];
        // Boxes are found by ID fragment_code_input_1 to _6. Each is linked to its neighbours; box
        // 1 has no previous and box 6 no next, so focus moves stop at the ends.
        for (int i = 0; i < 6; i++) {
            // 获取当前视图
            int viewId = ResourceUtils.getId(context, "fragment_code_input_" + (i + 1));
            editTexts[i] = view.findViewById(viewId);

            LinkCustomEditText previousInput = i > 0 ? editTexts[i - 1] : null;
            LinkCustomEditText nextInput = i < 5 ? editTexts[i + 1] : null;

            // 设置焦点变化处理
            setupFocusChangeListener(editTexts[i], previousInput);

            // 设置文本变化处理
            editTexts[i].addTextChangedListener(createTextWatcher(editTexts[i], previousInput, nextInput));
        }

        // 点击重新发送验证码
        retryTextView = view.findViewById(ResourceUtils.getId(context, "retry_text_view"));
        // Each tap sends a new code; the button is disabled and the countdown starts only after
        // the server reports success.
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKLog.d(TAG, "retryTextView.setOnClickListener");
                startCountDown();
            }
        });

        // 点击显示验证码说明对话框
        TextView codeTextView = view.findViewById(ResourceUtils.getId(context, "get_code_text_view"));
        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKLog.d(TAG, "codeTextView.setOnClickListener");
                showInformationDialog();
            }
        });

        // 点击 "确定"
        codeOkButton = view.findViewById(ResourceUtils.getId(context, "fragment_code_ok_button"));
        // The button is enabled only while all six boxes are filled, so _code holds the last full
        // code. A blank or whitespace-only password shows the set_passwordnext4 message instead.
        codeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasContent(passwordEditText)) {
                    String pw = passwordEditText.getText().toString().trim();
                    SDKLog.d(TAG, "code:" + _code);
                    // Only the exact string "2" takes the registration path; any other type sets
                    // the password.
                    if (_type.equals("2")) {
                        //  注册邮箱
                        registerEmail(_code, pw);
                    } else {
                        //  设置密码
                        setPw(pw, _code);
                    }
                } else {
                    CommonModel.getInstance().showMsg(context, ResourceUtils.getString(context, "set_passwordnext4"));
                }
            }
        });
        // 初始禁用"确定"按钮
        codeOkButton.setEnabled(false);


        // -----------------   设置密码输入框 -----------------
        passwordEditText = view.findViewById(ResourceUtils.getId(context, "fragment_setpw_input"));
        ImageButton btn = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        // A one-element array lets the click listener flip a flag that it could not reassign as a
        // captured local. It starts true to match the visible input type set just below.
        final boolean[] isPasswordShown = {true};//默认显示密码
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        btn.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_setpw_look"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordShown[0]) {
                    // Hiding uses TYPE_CLASS_TEXT plus the password variation, while showing uses
                    // TYPE_CLASS_TEXT plus the visible-password variation.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_setpw_nolook"));
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_setpw_look"));
                }
                // Puts the cursor back at the end after the input type change.
                passwordEditText.setSelection(passwordEditText.length());
                isPasswordShown[0] = !isPasswordShown[0];
            }
        });
    }

    /**
     * Each box gets its own watcher that knows its neighbours. The tag set in beforeTextChanged
     * tells afterTextChanged whether the edit removed characters.
     */
    private TextWatcher createTextWatcher(LinkCustomEditText currentInput, LinkCustomEditText previousInput, LinkCustomEditText nextInput) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 is the count of characters being replaced. Any value above zero marks a
                // deletion or replacement with the "deleting" tag; plain typing clears the tag.
                if (i1 > 0) {
                    // 删除操作
                    currentInput.setTag("deleting");
                    if (charSequence.length() == 0) {
                        if (previousInput != null) {
                            previousInput.requestFocus();
                        }
                    }
                } else {
                    // 文本输入或其他操作
                    currentInput.setTag(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so the confirm button always reflects the current state of
                // all six boxes.
                checkCodeInputs();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If a deletion leaves the focused box empty, focus goes back one box and the
                // forward step is skipped. For example, clearing box 3 focuses box 2; box 1 has no
                // previous, so it falls through.
                if (currentInput.getTag() != null && currentInput.hasFocus() && editable.length() == 0) {
                    // 删除操作
                    if (previousInput != null) {
                        previousInput.requestFocus();
                        return;
                    }
                }
                // 输入操作
                if (editable.length() == 1 && nextInput != null) {
                    // Typing one character moves focus on to the next box; box 6 keeps focus.
                    nextInput.requestFocus();
                }
            }
        };
    }

    /**
     * Looks the boxes up through getView on each call, so it needs the view to exist. For example,
     * with boxes "1","2","","4","5","6" the loop stops at the third box and disables the button.
     * _code keeps its previous value until all six are filled again.
     */
    private void checkCodeInputs() {
        // 检查所有输入框是否都不为空
        boolean allFilled = true;
        // 存储每个输入框的文本内容
        StringBuilder codeBuilder = new StringBuilder();
        LinkCustomEditText[] editTexts = new LinkCustomEditText[6];

        for (int i = 0; i < 6; i++) {
            int viewId = ResourceUtils.getId(context, "fragment_code_input_" + (i + 1));
            editTexts[i] = getView().findViewById(viewId);

            // 获取当前输入框的文本
            String text = editTexts[i].getText().toString();

            // 检查文本是否为空
            if (editTexts[i].getText().toString().isEmpty()) {
                allFilled = false;
                break;

            }

            // 将当前输入框的文本附加到 codeBuilder
            codeBuilder.append(text);
        }
        codeOkButton.setEnabled(allFilled);

        if (allFilled) {
            _code = codeBuilder.toString();

        }
    }

    private void handleCodeOkButtonClick() {
        SDKLog.d(TAG, "OK Button clicked, handling code verification...");
    }

    /**
     * Clears focus and hides the soft keyboard for fragmentEmailInput's window, and only when that
     * field and the input service are present.
     */
    private void hideKeyboardAndClearFocus() {
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Styles a box when it gains or loses focus, and handles the delete key on an empty box.
     */
    private void setupFocusChangeListener(LinkCustomEditText current, LinkCustomEditText previous) {
        current.setOnFocusChangeListener((v, hasFocus) -> {
            // Posting selectAll runs it after the focus change has finished, so typing into a
            // filled box replaces its digit.
            if (hasFocus) {
                if (previous != null) {
                    previous.setTag(null); // Clear the deleting tag when focus changes
                }
                // A focused box gets an orange stroke and an unfocused one a black stroke, both
                // over a transparent fill.
                current.setBackground(createBackground(Color.parseColor("#F28107")));
                // 让 TextView 内的文字全选
                current.post(() -> current.selectAll());
            } else {
                current.setBackground(createBackground(Color.BLACK));
            }
        });

        // Deleting in an empty box changes no text, so no watcher fires; this listener moves focus
        // back instead. Returning true consumes the key, and false leaves normal deletion
        // untouched.
        current.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (current.getText().length() == 0 && previous != null) {
                    previous.requestFocus();
                    return true;
                }
            }
            return false;
        });
    }

    // 创建背景
    private GradientDrawable createBackground(int strokeColor) {
        // Uses a 2 px stroke and an 8 px corner radius, both in raw pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT); // 设置为透明填充颜色
        gradientDrawable.setStroke(2, strokeColor); // 设置边框颜色和宽度
        gradientDrawable.setCornerRadius(8.0f); // 设置圆角半径
        return gradientDrawable;
    }

    // 将 dp 转换为 px 的工具方法
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example, 45 dp at density 2.75 is 123.75, which becomes
        // 124.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // 发送验证码并启动倒计时
    private void startCountDown() {
        // Sends a code to _email with "1" as the third argument; the UI changes only in the
        // success branch.
        LinkTpHttpModel.getInstance().send_code(getActivity(), _email, "1", new LinkTpHttpCallBack() {
            @Override
            public void successCallBack(String s, JSONObject jsonObject) {
                // Posts to the main looper so views and the timer are touched on the main thread,
                // whichever thread delivers the callback.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        retryTextView.setEnabled(false);
                        retryTextView.setTextColor(Color.GRAY);

                        // Counts 60 s in 1 s ticks; a tick at 59500 ms shows "(59s)" after the
                        // enter_code3 text. When it finishes, the link is enabled again, the plain
                        // text is restored and the colour goes back to orange.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String s = ResourceUtils.getString(context, "enter_code3");
                                String s1 = s + "(" + millisUntilFinished / 1000 + "s)";
                                retryTextView.setText(s1);
                            }

                            @Override
                            public void onFinish() {
                                retryTextView.setEnabled(true);
                                String s = ResourceUtils.getString(context, "enter_code3");
                                retryTextView.setText(s);
                                retryTextView.setTextColor(Color.parseColor("#F28107"));
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void faileCallBack(String s, String s1) {
                // Shows the failure message s1; the retry link stays enabled, so the user can tap
                // again.
                Toast.makeText(context, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new dialog on every tap; tapping its confirm container dismisses it.
     */
    private void showInformationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_information"), null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        // 设置确定按钮的点击事件
        LinearLayout confirmButtonContainer = dialogView.findViewById(ResourceUtils.getId(context, "confirm_button_container"));
        confirmButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Trims first, so a whitespace-only field counts as empty.
     */
    private boolean hasContent(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    private void showLoading(Activity activity) {
        final Activity load_activity = activity;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }


    private void closeLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "closeLoading----");
                LinkKKKLoadingDialog.getInstance().hideLoading(getActivity());
            }
        });
    }


    /**
     * Encrypts the password, then calls change_password with the email, the encrypted value
     * returned as message, the code and "1". Any passwordEncrypt result other than "1" ends here
     * with nothing shown.
     */
    private void setPw(String _password, String _code) {
        CommonModel.getInstance().passwordEncrypt(getActivity(), _password, new CommonCallBack() {
            @Override
            public void callback(String code, String message) {
                if (code.equals("1")) {
                    Log.d(TAG, "setPw passwordEncrypt----");
                    LinkTpHttpModel.getInstance().change_password(getActivity(), _email, message, _code, "1", new LinkTpHttpCallBack() {
                        @Override
                        public void successCallBack(String s, JSONObject jsonObject) {
                            // On success, shows the set_passwordnext5 text, then closes the host
                            // activity.
                            Toast.makeText(context, ResourceUtils.getString(context, "set_passwordnext5"), Toast.LENGTH_SHORT).show();
                            close();
                        }

                        @Override
                        public void faileCallBack(String s, String s1) {
                            Toast.makeText(context, s1, Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        });

    }

    /**
     * Works like setPw, but calls register_email with the email, code and encrypted password, with
     * no extra flag. A passwordEncrypt result other than "1" does nothing.
     */
    private void registerEmail(String _code, String password) {
        Log.d(TAG, "registerEmail----" + _code);
        CommonModel.getInstance().passwordEncrypt(context, password, new CommonCallBack() {
            @Override
            public void callback(String code, String message) {
                if (code.equals("1")) {
                    Log.d(TAG, "registerEmail passwordEncrypt----");
                    LinkTpHttpModel.getInstance().register_email(getActivity(), _email, _code, message, new LinkTpHttpCallBack() {
                        @Override
                        public void successCallBack(String s, JSONObject jsonObject) {
                            Log.d(TAG, "registerEmail successCallBack----" + jsonObject);
                            // Passes the whole response JSON as a string to
                            // GoogleSDK.registerEmail before closing.
                            GoogleSDK.getInstance().registerEmail(jsonObject.toString());
                            close();
                        }

                        @Override
                        public void faileCallBack(String s, String msg) {
                            // The logged code is the passwordEncrypt result, not a server code;
                            // the server message is shown through showMsg.
                            Log.d(TAG, "registerEmail faileCallBack----" + code);
                            CommonModel.getInstance().showMsg(context, msg);
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts to the main thread and closes only when the host is a LinkBridFragmentActivity; any
     * other host is left open.
     */
    private void close() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    LinkBridFragmentActivity parentActivity = (LinkBridFragmentActivity) getActivity();
                    parentActivity.close();

                }
            }
        });
    }
}
