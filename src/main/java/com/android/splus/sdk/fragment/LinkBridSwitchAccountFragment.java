/*
 * Builds the login screen that is shown either as the first login prompt or as the switch-account
 * page, depending on the is_switch argument. onCreateView picks a portrait or landscape layout,
 * and onViewCreated hands the view to creat_portrait, which wires the email, Google, Facebook,
 * password and guest buttons. It also restores the saved email and login type and registers the
 * Google result launcher. Every login path reports to GoogleSDK and then dismisses the host
 * through close(), except email, which moves on to a code-entry fragment. Facebook results arrive
 * only if the host activity forwards them to onFacebookLoginResult, whose CallbackManager is
 * created by initFacebook at the end of creat_portrait.
 */
package com.android.splus.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk._linksdk.GoogleSDK;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号
 */
public class LinkBridSwitchAccountFragment extends Fragment {
    private static final String TAG = "LinkBridSwitchAccountFragment";
    /**
     * Stays false when no arguments are passed. It decides whether the back key is swallowed,
     * which of the back and close buttons is shown, and which title string is used.
     */
    private boolean is_switch = false;
    private Context context;
    private ImageButton fragmentClearButton;
    private ImageButton nextButton;
    private EditText fragmentEmailInput;
    private RelativeLayout lastLoginIndicator;
    private TextView lastLoginText;
    /**
     * Always ends up as one of the stored codes or an empty string, never null, because
     * creat_portrait replaces an empty or missing stored value with an empty string.
     */
    private String loginType = "";//登录类型('1' => '游客登录', '2' => 'Google 登录', '3' => 'Facebook 登录', '6' => '邮箱登录')
    private CallbackManager mCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    private ActivityResultLauncher<Intent> signInLauncher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SDKLog.d(TAG, "onAttach");
        this.context = context;
    }

    /**
     * Returns the context saved in onAttach, which is null until the fragment has been attached.
     */
    public Context getFragmentContext() {
        return this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SDKLog.d(TAG, "onCreateView");
        // 检查是否有传递参数
        Bundle args = getArguments();
        if (args != null) {
            // 使用传入的数据
            is_switch = args.getBoolean("is_switch");
        }
        SDKLog.d(TAG, "onCreateView is_switch:" + is_switch);
        // 根据当前方向加载正确的布局
        if (LinkBridFragmentModel.share().portrait) {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_switch_account"), container, false);
        } else {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_switch_account_landscape"), container, false);
        }
    }

    /**
     * 监听根视图并消费 KEYCODE_BACK
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The back key is swallowed only on the first-login page. The root view takes focus so
        // that key events reach its listener.
        super.onViewCreated(view, savedInstanceState);
        SDKLog.d(TAG, "onViewCreated is_switch:" + is_switch);
        // Only ACTION_UP of KEYCODE_BACK is consumed and ACTION_DOWN returns false. Other handlers
        // may still see the down event, but no back navigation happens from the up event.
        if (is_switch == false) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        SDKLog.d(TAG, "按下返回键");
                        return true; // 消费事件
                    }
                    return false;
                }
            });
        }

        creat_portrait(view);
    }

    /**
     * On the switch page this behaves like the back button and pops to the previous fragment. On
     * the first-login page it closes the host activity, and only when that activity is a
     * LinkBridFragmentActivity.
     */
    private void handleBackPressed() {
        hideKeyboardAndClearFocus();
        if (is_switch == true) {
            getActivity().onBackPressed(); // 默认行为：退回前一个 fragment
        } else {
            // 获取当前 Activity 的实例
            Activity currentActivity = getActivity();
            if (currentActivity instanceof LinkBridFragmentActivity) {
                ((LinkBridFragmentActivity) currentActivity).close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        SDKLog.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SDKLog.d(TAG, "onStop");
        //隐藏提示tip
        closeIndicator();
    }

    /**
     * Width in pixels of the last-login text plus 40. It is used only for the landscape horizontal
     * offset in displayIndicator.
     */
    private float _orgin_x;

    /**
     * Must run after the view exists, because it looks up every control by resource name and
     * stores several of them in fields. Later helpers such as showLastLoginIndicator and
     * hideKeyboardAndClearFocus depend on those fields.
     */
    private void creat_portrait(View view) {
        //切换页面 返回
        ImageButton back_btn = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        // The keyboard is hidden before popping, so the soft input does not stay open over the
        // previous fragment.
        back_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘并清除输入框焦点
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        });
        // On the first-login page the back button is made INVISIBLE rather than GONE, so it still
        // takes up its place in the layout.
        if (is_switch == false) {
            //如果不是切换账号按钮打开这个页面，则不显示返回按钮
            back_btn.setVisibility(View.INVISIBLE);
        }

        //点击关闭窗口
        ImageButton close_btn = (ImageButton) view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏键盘并清除输入框焦点
                hideKeyboardAndClearFocus();
                Activity currentActivity = getActivity();
                if (currentActivity instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) currentActivity).close();
                }
            }
        });
        // The close button is removed entirely on the switch page, which leaves the back button as
        // the only way out there.
        if (is_switch == true) {
            //如果是切换账号页面进入这个页面，则不显示关闭按钮
            close_btn.setVisibility(View.GONE);
        }

        //设置 内容
        TextView title_text = (TextView) view.findViewById(ResourceUtils.getId(context, "switch_account_text"));
        String main_title = is_switch == true ? ResourceUtils.getString(context, "switch_account1") : ResourceUtils.getString(context, "switch_account2");
        title_text.setText(main_title);

        // These three views are stored in fields because the text watcher, the clear button and
        // hideKeyboardAndClearFocus reach them after this method returns.
        fragmentEmailInput = (EditText) view.findViewById(ResourceUtils.getId(context, "fragment_email_input"));
        fragmentClearButton = (ImageButton) view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        nextButton = (ImageButton) view.findViewById(ResourceUtils.getId(context, "fragment_next_button"));

        // Gaining focus asks for the keyboard with SHOW_IMPLICIT. Losing focus does nothing here,
        // and hiding is left to hideKeyboardAndClearFocus.
        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG, "onFocusChange：");
                if (hasFocus) {
                    // 当获取焦点时，显示键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fragmentEmailInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        fragmentEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Switches the next button between an enabled normal image and a disabled gray
                // image as the text goes from empty to non-empty. For example, deleting the last
                // character disables it again.
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    int imgBackground = ResourceUtils.getDrawable(context, "linkbrid_login_next_normal");
                    nextButton.setImageResource(imgBackground);
                } else {
                    nextButton.setEnabled(false);
                    int imgBackground = ResourceUtils.getDrawable(context, "linkbrid_login_next_gray");
                    nextButton.setImageResource(imgBackground);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text triggers onTextChanged with length 0, which also disables and grays
        // out the next button.
        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentEmailInput.setText("");
            }
        });
        // Starts enabled whatever the input holds, so an empty field can still be submitted. The
        // click handler then rejects it through isValidEmail.
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed email is validated first. A valid address requests a code with type
                // "1", and on success opens the code-entry page. A failure shows the server
                // message, and an invalid format shows the bind_email4 string.
                final String email = fragmentEmailInput.getText().toString().trim();
                if (LinkBridFragmentModel.share().isValidEmail(email)) {
                    LinkTpHttpModel.getInstance().send_code(getActivity(), email, "1", new LinkTpHttpCallBack() {
                        @Override
                        public void successCallBack(String code, JSONObject jb) {
                            toEnterCode(email);
                        }

                        @Override
                        public void faileCallBack(String code, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), ResourceUtils.getString(context, "bind_email4"), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //获取登录的邮箱
        String email = (String) SPUtil.get(context, "login_email", "");
        // A previously saved login_email is put back into the field. Setting the text fires the
        // watcher as well, and the following lines enable the button and set its image explicitly.
        if (Phoneuitl.not_empty(email) == true) {
            fragmentEmailInput.setText(email);
            nextButton.setEnabled(true);
            int imgBackground = ResourceUtils.getDrawable(context, "linkbrid_login_next_normal");
            nextButton.setImageResource(imgBackground);
        }
        loginType = (String) SPUtil.get(context, "link_login_type", "");
        if (Phoneuitl.not_empty(loginType) == false) {
            loginType = "";
        }
        SDKLog.d(TAG, "loginType :" + loginType);

        // Runs only when the saved type is one of the four known codes. The text is measured with
        // its paint before layout, so the width is known early. For example, a text measuring 120
        // px gives _orgin_x = 160.
        if (showLastLoginIndicator(loginType) == true) {
            // 显示"上次登录"提示
            lastLoginIndicator = (RelativeLayout) view.findViewById(ResourceUtils.getId(getContext(), "last_login_indicator"));
            lastLoginIndicator.setAlpha(0.8f);  // 设置半透明度
            lastLoginText = view.findViewById(ResourceUtils.getId(context, "last_login_text"));
            if (lastLoginText != null && lastLoginText.getText() != null) {
                String text = lastLoginText.getText().toString();
                _orgin_x = lastLoginText.getPaint().measureText(text) + 40;
            } else {
                SDKLog.d(TAG, "lastLoginText or its text is null");
            }

        }

        //google 账号登录
        View google_login_btn = view.findViewById(ResourceUtils.getId(getContext(), "fragment_google_login_button"));
        // Signing out first clears the cached Google account, so the sign-in intent shows the
        // account picker instead of reusing the previous account. The launcher it starts is
        // registered further down, before any click can happen.
        View.OnClickListener google_onlick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    signInLauncher.launch(signInIntent);
                });
            }
        };
        // The same login view may be an ImageButton in one layout and a LinearLayout in another.
        // Any other view type is left without a click listener.
        if (google_login_btn instanceof ImageButton) {
            // 如果是 ImageButton，设置点击监听器
            ((ImageButton) google_login_btn).setOnClickListener(google_onlick);
        } else if (google_login_btn instanceof LinearLayout) {
            // 如果是 LinearLayout，设置点击监听器
            ((LinearLayout) google_login_btn).setOnClickListener(google_onlick);
        }

        //facebook 账号登录
        View facebook_login_btn = view.findViewById(ResourceUtils.getId(getContext(), "fragment_facebook_login_button"));
        View.OnClickListener facebook_onlick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any current Facebook session is logged out before logging in. The isLoggedIn
                // check that follows is only logged and does not change the flow.
                LoginManager.getInstance().logOut();
                try {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    SDKLog.d(TAG, "检查Facebook的token有效性 isLoggedIn：" + isLoggedIn + "   accessToken:" + accessToken);
                    // The login result comes back through the host activity's onActivityResult, so
                    // it reaches the callback from initFacebook only when that activity calls
                    // onFacebookLoginResult.
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));

                } catch (Exception e) {
                    CommonModel.getInstance().showMsg(getActivity(), e.toString());
                    SDKLog.d(TAG, "loginWithFacebook error:" + e.toString());
                }
            }
        };
        if (facebook_login_btn instanceof ImageButton) {
            // 如果是 ImageButton，设置点击监听器
            ((ImageButton) facebook_login_btn).setOnClickListener(facebook_onlick);
        } else if (facebook_login_btn instanceof LinearLayout) {
            // 如果是 LinearLayout，设置点击监听器
            ((LinearLayout) facebook_login_btn).setOnClickListener(facebook_onlick);
        }

        //输入密码登录
        View pw_login_btn = view.findViewById(ResourceUtils.getId(getContext(), "fragment_pw_login_button"));
        // Password login only asks the host LinkBridFragmentActivity to switch fragments. With any
        // other host the click does nothing.
        View.OnClickListener pw_onlick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity currentActivity = getActivity();
                if (currentActivity instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).switchToLinkPasswordLoginFragment();
                }
            }
        };
        if (pw_login_btn instanceof ImageButton) {
            // 如果是 ImageButton，设置点击监听器
            ((ImageButton) pw_login_btn).setOnClickListener(pw_onlick);
        } else if (pw_login_btn instanceof LinearLayout) {
            // 如果是 LinearLayout，设置点击监听器
            ((LinearLayout) pw_login_btn).setOnClickListener(pw_onlick);
        }

        //游客登录
        View guest_login_btn = view.findViewById(ResourceUtils.getId(getContext(), "fragment_guest_login_button"));
        // Guest login reports to GoogleSDK at once, with no network step here, and then dismisses
        // the host.
        View.OnClickListener guest_onlick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回调
                GoogleSDK.getInstance().login_guest();
                //关闭弹窗
                close();
            }
        };
        if (guest_login_btn instanceof ImageButton) {
            // 如果是 ImageButton，设置点击监听器
            ((ImageButton) guest_login_btn).setOnClickListener(guest_onlick);
        } else if (guest_login_btn instanceof LinearLayout) {
            // 如果是 LinearLayout，设置点击监听器
            ((LinearLayout) guest_login_btn).setOnClickListener(guest_onlick);
        }

        //---初始化google账号登录---
        //谷歌登录配置
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(UserDataModel.getInstance().google_token).requestEmail().build();
        // The options request an ID token for the value held in UserDataModel.google_token, plus
        // the email. The token read from the account in the result callback depends on this
        // request.
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);
        //创建谷歌回调
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            SDKLog.d(TAG, "谷歌回调: " + result.getResultCode());
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // 使用 getSignedInAccountFromIntent 获取 Task
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                SDKLog.d(TAG, "谷歌登录成功 task: " + task);
                try {
                    // 使用 Task 的 getResult 方法获取账号
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // 成功获取账号信息，处理登录成功的逻辑
                    String google_token = account.getIdToken();
                    // If getResult throws ApiException, loginGoogle is called with "-1" and the
                    // status code. The dialog is still closed after the branch.
                    GoogleSDK.getInstance().loginGoogle("1", google_token, "");
                } catch (ApiException e) {
                    // 解析失败，处理解析异常
                    e.printStackTrace();
                    SDKLog.d(TAG, "谷歌登录成功 解析失败: " + e.toString());
                    GoogleSDK.getInstance().loginGoogle("-1", "", String.valueOf(e.getStatusCode()));
                }
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                // 用户取消了登录
                SDKLog.d(TAG, "用户取消登录");
                GoogleSDK.getInstance().loginGoogle("0", "", "");
            } else {
                // 处理登录失败的情况
                SDKLog.d(TAG, "登录失败，Result Code: " + result.getResultCode());
                GoogleSDK.getInstance().loginGoogle("-1", "", String.valueOf(result.getResultCode()));
            }
            //关闭弹窗
            close();
        });

        //如果是最近登录的类型，则增加提升信息
        if (showLastLoginIndicator(loginType) == true) {
            // 使用 Handler 延迟执行
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // Runs 100 ms after creat_portrait returns. It adds a one-shot layout listener
                // that sizes the tip, then places the tip at once through showLastLoginIndicator.
                @Override
                public void run() {
                    lastLoginIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            //根据TextView的宽度来设置提示框宽度
                            int textWidth = lastLoginText.getWidth();
                            int textHeight = lastLoginText.getHeight();
                            SDKLog.d(TAG, "width :" + textWidth);
                            SDKLog.d(TAG, "height :" + textHeight);
                            // The tip is sized from the measured text, 40 px wider and 30 px
                            // taller. For example, a 200 x 50 text gives a 240 x 80 tip.
                            lastLoginIndicator.getLayoutParams().width = textWidth + 40;
                            lastLoginIndicator.getLayoutParams().height = textHeight + 30;
                            lastLoginIndicator.requestLayout(); // 请求重新布局

                            //重新设置背景
                            int drawableId = ResourceUtils.getDrawable(context, "linkbrid_last_login_bg");
                            Drawable originalDrawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
                            lastLoginIndicator.setBackground(originalDrawable);
                            // The listener removes itself because requestLayout above would
                            // otherwise fire it again on every layout pass.
                            lastLoginIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            //设置字体margin
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lastLoginText.getLayoutParams();
                            params.topMargin = 4; // 根据需求设置上边距
                            lastLoginText.setLayoutParams(params); // 应用新的布局参数
                            SDKLog.d(TAG, "New top margin: " + params.topMargin); // 记录新的 top margin

                        }
                    });
                    // Positions the tip against the button for the saved type. This call uses the
                    // button's current screen coordinates, not the resized tip.
                    showLastLoginIndicator();
                }
            }, 100);


        }
        //初始化facebook登录
        initFacebook();

    }

    /**
     * 显示"上次登录"提示
     */
    private void showLastLoginIndicator() {
        // Maps the saved login type to its button: "2" is Google, "3" is Facebook, "6" is the
        // password button and "1" is guest. Any other value leaves the tip hidden.
        View loginButton = null;
        switch (loginType) {
            case "2":
                // Google 登录
                loginButton = getView().findViewById(ResourceUtils.getId(getContext(), "fragment_google_login_button"));
                displayIndicator(lastLoginIndicator, loginButton);
                break;
            case "3":
                // Facebook 登录
                loginButton = getView().findViewById(ResourceUtils.getId(getContext(), "fragment_facebook_login_button"));
                displayIndicator(lastLoginIndicator, loginButton);
                break;
            case "6":
                // 邮箱登录
                loginButton = getView().findViewById(ResourceUtils.getId(getContext(), "fragment_pw_login_button"));
                displayIndicator(lastLoginIndicator, loginButton);
                break;
            case "1":
                // 游客登录
                loginButton = getView().findViewById(ResourceUtils.getId(getContext(), "fragment_guest_login_button"));
                displayIndicator(lastLoginIndicator, loginButton);
                break;
            default:
                break;
        }
    }

    /**
     * The button's on-screen coordinates are written directly into the tip's margins. The top
     * margin is the button's y minus its height, which places the tip one button-height above it.
     * For example, y = 900 and height = 120 give 780.
     */
    private void displayIndicator(View indicator, View button) {
        SDKLog.d(TAG, "displayIndicator target: " + button);
        SDKLog.d(TAG, "displayIndicator _orgin_x: " + _orgin_x);
        // 计算按钮的位置
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        SDKLog.d(TAG, "displayIndicator getLocationOnScreen 0: " + location[0] + "   1:" + location[1]);

        // 设置提示框的位置（显示在按钮上方）
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        layoutParams.topMargin = location[1] - button.getHeight();
        // In portrait the tip starts 15 px left of the button. In landscape it is shifted left by
        // _orgin_x and by the button width. For example, x = 600, _orgin_x = 160 and width = 100
        // give 340.
        if (LinkBridFragmentModel.share().portrait) {
            //竖屏时
            layoutParams.leftMargin = location[0] - 15;
        } else {
            //横屏时
            SDKLog.d(TAG, "displayIndicator getLocationOnScreen _orgin_x: " + _orgin_x);
            layoutParams.leftMargin = (location[0] - (int) _orgin_x) - button.getWidth();
        }
        indicator.setLayoutParams(layoutParams);

        // 显示提示框
        indicator.setVisibility(View.VISIBLE);
    }

    private void initFacebook() {
        // A new CallbackManager is created, and registered on the singleton LoginManager, each
        // time the view is built. onFacebookLoginResult must therefore feed this same instance.
        mCallbackManager = CallbackManager.Factory.create();
        // 注册 Facebook 登录结果回调
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    // 登录成功
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    SDKLog.d(TAG, "facebookd登陆成功" + "\n ApplicationId:" + accessToken.getApplicationId() + "\n UserId:" + accessToken.getUserId());
                    //获取fbemail
                    get_fb_email();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500); // 延迟 500 毫秒
                                //回调
                                GoogleSDK.getInstance().login_facebook("1", accessToken.getUserId(), accessToken.getToken(), "");
                                //关闭弹窗
                                close();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    CommonModel.getInstance().showMsg(getActivity(), e.toString());
                    SDKLog.d(TAG, "initFacebook error:" + e.toString());
                }
            }

            // Facebook uses "0" for cancel and "-1" for error, as the Google launcher does.
            // Neither path here calls close().
            @Override
            public void onCancel() {
                // 登录取消
                GoogleSDK.getInstance().login_facebook("0", "", "", "login cancel");
                SDKLog.d(TAG, "facebook登陆取消");
            }

            @Override
            public void onError(FacebookException exception) {
                // 登录失败
                GoogleSDK.getInstance().login_facebook("-1", "", "", exception.toString());
                SDKLog.d(TAG, "facebook登陆失败 exception：" + exception);
            }
        });
    }

    // 获取 Facebook 账号的邮箱
    private void get_fb_email() {
        // Asks the Graph API for the current user with only the email field. If the response has
        // no email, the JSONException is caught and fb_email keeps its previous value.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            // 在这里解析返回的 JSON 数据
            try {
                String email = object.getString("email");
                // 输出电子邮件地址
                SDKLog.d(TAG, "Facebook  email:" + email);
                UserDataModel.getInstance().fb_email = email;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Entry point the host activity must call with its onActivityResult arguments. It uses
     * mCallbackManager, so initFacebook must already have run.
     */
    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(TAG, "onFacebookLoginResult:" + data);
        // 将 Facebook 登录结果传递给 CallbackManager
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts dp to pixels with the current density and rounds the result. For example, 10 dp at
     * density 2.75 gives 27.5, which rounds to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Does nothing before creat_portrait has stored the email field. The window token of the field
     * is used to hide whatever keyboard it opened.
     */
    private void hideKeyboardAndClearFocus() {
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus(); // 清除焦点
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0); // 隐藏键盘
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKLog.d(TAG, "onDestroy");
        //隐藏 提示tip
        closeIndicator();
    }

    /**
     * Removes the tip from the activity's content FrameLayout and clears the field. A second call,
     * as from onStop and then onDestroy, therefore skips the removal.
     */
    private void closeIndicator() {
        FrameLayout rootView = getActivity().findViewById(android.R.id.content);
        if (lastLoginIndicator != null) {
            rootView.removeView(lastLoginIndicator);
            lastLoginIndicator = null;
            SDKLog.d(TAG, "lastLoginIndicator = null");
        }
    }

    /**
     * Posted to the main looper because the send_code callback thread is not controlled here. The
     * code-entry fragment receives the email with type "1", matching the send_code request, and
     * the back stack entry lets back return to this page.
     */
    private void toEnterCode(String email) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    // The screen was left before the code was sent, so nothing opens.
                    return;
                }
                LinkBridEnterCodeFragment fragment = new LinkBridEnterCodeFragment();
                // 设置参数
                Bundle args = new Bundle();
                args.putString("email", email);
                args.putString("type", "1");
                fragment.setArguments(args); // 设置参数

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                //添加切换动画
                transaction.setCustomAnimations(
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"), // 进入动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"), // 退出动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"), // 返回进入动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")  // 返回退出动画
                );
                transaction.replace(ResourceUtils.getId(context, "fragment_container"), fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * True only for the codes "2", "3", "6" and "1". An empty string gives false, so no tip is
     * built.
     */
    private boolean showLastLoginIndicator(String loginType) {
        List<String> types = Arrays.asList("2", "3", "6", "1");
        return types.contains(loginType);
    }

    /**
     * Posts to the main looper because it is also called from the Facebook background thread. If
     * the fragment is detached by then, getActivity fails the instanceof check and nothing is
     * closed.
     */
    private void close() {
        // 在主线程中关闭
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = getActivity();
                if (currentActivity instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) currentActivity).close();
                }
            }
        });
    }

    /**
     * Shows the shared loading dialog on the main thread for the activity passed in, not
     * necessarily this fragment's activity.
     */
    private void showLoading(final Activity load_activity) {
        //延用主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //显示loading
                LinkKKKLoadingDialog.getInstance().showLoading(load_activity);
            }
        });
    }

    /**
     * Hides the shared loading dialog using whatever activity the fragment is attached to when the
     * posted runnable runs.
     */
    private void closeLoading() {
        //延用主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //结束loading
                LinkKKKLoadingDialog.getInstance().hideLoading(getActivity());
            }
        });
    }
}
