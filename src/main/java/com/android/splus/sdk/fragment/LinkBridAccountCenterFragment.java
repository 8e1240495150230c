/*
 * Shows the account-center screen, where the signed-in user sees their uid and can bind or unbind
 * email, Google and Facebook logins, open more settings or switch account. onViewCreated wires the
 * close button, builds the Google sign-in client and its result launcher, and registers the
 * Facebook login callback. About 200 ms later it fetches user info, and only when that succeeds
 * does creat_portrait fill the rows from the LinkUserDataModel binding flags. A tap on a row goes
 * to a dealAccountFor* method, which either confirms and unbinds through unBandAccountWithType or
 * starts a bind. Network results are posted to the main looper before any flag or row visibility
 * changes, and the hosting activity must forward Facebook activity results to
 * onFacebookLoginResult.
 */
package com.android.splus.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;
import com.android.splus.sdk.apiinterface.tp_account.LinkUserDataModel;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link 帐号中心
 */
public class LinkBridAccountCenterFragment extends Fragment {
    /**
     * Tag shared by every SDKLog and Log call in this fragment, including those made from
     * background threads and network callbacks.
     */
    private static final String TAG = "LinkBridAccountCenterFragment";
    private static final int RC_SIGN_IN = 3000;
    /**
     * Saved in onAttach and used for every ResourceUtils lookup, so resource ids, layouts, strings
     * and animations resolve only after the fragment is attached.
     */
    private Context context;
    /**
     * Created in initFacebook during onViewCreated; onFacebookLoginResult dereferences it, so the
     * host must not forward results before this fragment's view has been created.
     */
    private CallbackManager mCallbackManager;   // 用于处理 Facebook 登录回调
    /**
     * Built in onViewCreated with an ID-token request and the email scope; signInWithGoogle signs
     * it out before every launch so an earlier Google sign-in is cleared first.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Registered in onViewCreated; its result callback is the only path that turns a Google
     * sign-in into a band_gg bind request.
     */
    private ActivityResultLauncher<Intent> signInLauncher;
    /**
     * Listens on the parent FragmentManager and only logs when this fragment is back on top of
     * fragment_container; it is removed again in onDestroy.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Guards against adding a second back-stack listener when onCreateView runs again on the same
     * instance, for example after returning from a replaced fragment.
     */
    private boolean isBackStackListenerAdded = false;
    /**
     * Derived from binding_email in creat_portrait; the click path rereads the model flag instead
     * of this field.
     */
    private boolean isEmailBound = false;
    /**
     * When this stays null, hideKeyboardAndClearFocus does nothing at all.
     */
    private EditText fragmentEmailInput;
    /**
     * Google row container; its touch and click listeners are set in creat_portrait.
     */
    private RelativeLayout ggInputRel;
    /**
     * Facebook row container; its touch and click listeners are set in creat_portrait.
     */
    private RelativeLayout fbInputRel;
    private ImageButton fragmentClearButton;
    private ImageButton nextButton;
    /**
     * Assigned in creat_portrait; setUID writes "uid : <value>" into it from a main-looper post.
     */
    private TextView uidTextView;
    //邮箱
    private TextView boundEmailTextView, bindTextView;
    /**
     * Email row arrow: swapped between pressed and normal drawables while touched, hidden while
     * the email is bound.
     */
    private ImageView bindIconImageView;
    //谷歌
    private TextView boundEmailTextView1, bindTextView1;
    /**
     * Google row widgets: the bound label is shown when binding_gg is "1", otherwise the bind text
     * and arrow are shown.
     */
    private ImageView bindIconImageView1;
    //facebook
    private TextView boundEmailTextView2, bindTextView2;
    /**
     * Facebook row widgets, toggled by binding_fb in creat_portrait, after a successful Facebook
     * bind and after unbinding type "3".
     */
    private ImageView bindIconImageView2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns the context saved in onAttach, or null if the fragment has never been attached.
     */
    public Context getFragmentContext() {
        return this.context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!isBackStackListenerAdded) {
            backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Looks up whatever fragment currently sits in fragment_container; only this
                    // fragment type triggers the log line.
                    Fragment currentFragment = getParentFragmentManager().findFragmentById(ResourceUtils.getId(context, "fragment_container"));
                    if (currentFragment instanceof LinkBridAccountCenterFragment) {
                        // 当前是帐号中心 Fragment
                        SDKLog.d(TAG, "onBackStackChanged");
                    }
                }
            };
            // The flag is set before the listener is added, so a repeated onCreateView skips this
            // block.
            isBackStackListenerAdded = true;
            getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        }
        // Both layouts must contain the same view ids, because creat_portrait looks them up by
        // name without checking which layout was inflated.
        if (LinkBridFragmentModel.share().portrait) {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_account_center"), container, false);
        } else {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_account_center_landscape"), container, false);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreateView so the parent FragmentManager stops calling
        // back into a destroyed fragment.
        super.onDestroy();
        SDKLog.d(TAG, "onDestroy");
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits 200 ms, then requests user info; the rows get no listeners and the uid is not
        // loaded until this call succeeds.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 拉取用户信息后再初始化界面
                LinkTpHttpModel.getInstance().get_user_info(getActivity(), new LinkTpHttpCallBack() {
                    @Override
                    public void successCallBack(String code, JSONObject datas) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // The network success callback is not assumed to run on the main thread,
                        // so view setup is posted to the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                creat_portrait(view);
                            }
                        });
                    }

                    @Override
                    public void faileCallBack(String code, String msg) {
                        // On failure only the server message is shown; creat_portrait is never
                        // called, so the binding rows stay inert until the view is created again.
                        CommonModel.getInstance().showMsg(getActivity(), msg);
                    }
                });
            }
        }, 200);

        // 关闭窗口
        ImageButton confirmButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        // Unlike the rows, the close button works immediately, without waiting for the user-info
        // request.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                close();
            }
        });

        // 配置 Google 登录，添加 requestEmail() 以便获得用户邮箱
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(UserDataModel.getInstance().google_token)  // Web Client ID
                .requestEmail()
                .build();
        // The client is tied to the hosting activity, so requireActivity() here throws if the
        // fragment is not attached.
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);
        // Registered during onViewCreated; the lambda decides by result code among a successful
        // sign-in, a user cancel and any other code.
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    SDKLog.d(TAG, "谷歌回调: " + result.getResultCode());
                    // 情况 A: 登录成功
                    if (result.getResultCode() == requireActivity().RESULT_OK) {
                        Intent data = result.getData();
                        // getResult throws ApiException when the intent carries a failed sign-in,
                        // so a RESULT_OK without a usable account lands in the catch and only
                        // logs.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            String idToken = account.getIdToken();
                            SDKLog.d(TAG, "谷歌登录成功 用于绑定");
                            // The ID token is sent with bind type "1"; band_gg updates the Google
                            // row only when the server answers code "1".
                            band_gg(getActivity(), idToken);  // 处理绑定逻辑
                        } catch (ApiException e) {
                            e.printStackTrace();
                            SDKLog.d(TAG, "谷歌登录成功 解析失败: " + e.toString());
                        }
                    // 情况 B: 用户在面板中取消了选择 (点击了返回箭头)
                    } else if (result.getResultCode() == requireActivity().RESULT_CANCELED) {
                        SDKLog.d(TAG, "用户取消登录");
                    } else {
                        // 可能是网络错误或其他系统错误
                        SDKLog.d(TAG, "登录失败，Result Code: " + result.getResultCode());
                    }
                });
        // Registers the Facebook callback on the shared LoginManager before any bind can be
        // started from the Facebook row.
        initFacebook();
    }

    /**
     * Wires all rows after user info has loaded: reads the three binding flags, shows the bound
     * label or the bind prompt for each, attaches press feedback and click handlers, then loads
     * the uid.
     */
    private void creat_portrait(View view) {
        //返回
        ImageButton backButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                // getActivity() can be null if the fragment was detached between creation and the
                // tap; onBackPressed then pops the back stack or finishes the host.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        uidTextView = view.findViewById(ResourceUtils.getId(context, "ac_right_text"));
        // A binding flag equal to "1" means bound; any other value is treated as not bound.
        isEmailBound = "1".equals(LinkUserDataModel.getInstance().binding_email);
        String email = LinkUserDataModel.getInstance().email;
        //邮箱
        RelativeLayout fragment_email_input_rel = view.findViewById(ResourceUtils.getId(context, "fragment_email_input_rel"));
        boundEmailTextView = view.findViewById(ResourceUtils.getId(context, "bound_email"));
        bindTextView = view.findViewById(ResourceUtils.getId(context, "bind_text"));
        bindIconImageView = view.findViewById(ResourceUtils.getId(context, "bind_icon"));
        // Bound shows the stored email and hides the bind prompt and arrow; unbound does the
        // reverse, so exactly one of the two states is visible.
        if (isEmailBound) {
            boundEmailTextView.setVisibility(View.VISIBLE);
            boundEmailTextView.setText(email);
            bindTextView.setVisibility(View.GONE);
            bindIconImageView.setVisibility(View.GONE);
        } else {
            boundEmailTextView.setVisibility(View.GONE);
            bindTextView.setVisibility(View.VISIBLE);
            bindIconImageView.setVisibility(View.VISIBLE);
        }
        // Returning true on ACTION_DOWN keeps the gesture coming to this listener; ACTION_UP and
        // ACTION_CANCEL both restore the arrow, and only ACTION_UP calls performClick, which fires
        // the click listener set just below.
        fragment_email_input_rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按下
                        bindIconImageView.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        //松开
                        bindIconImageView.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) view.performClick();
                        return true;
                    }
                }
                // Other actions such as ACTION_MOVE are not consumed and change nothing.
                return false;
            }
        });
        // A tap either offers to unbind the email or opens the bind-email screen, depending on
        // binding_email at the moment of the tap.
        fragment_email_input_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealAccountForEmail();
            }
        });

        // Google
        boolean isGGBound = LinkUserDataModel.getInstance().binding_gg.equals("1");
        // Same pattern as the email row, keyed on binding_gg; the bound label is made visible but
        // no text is set on it here.
        ggInputRel = view.findViewById(ResourceUtils.getId(context, "fragment_center_rel1"));
        boundEmailTextView1 = view.findViewById(ResourceUtils.getId(context, "bound_email1"));
        bindTextView1 = view.findViewById(ResourceUtils.getId(context, "bind_text1"));
        bindIconImageView1 = view.findViewById(ResourceUtils.getId(context, "bind_icon1"));
        if (isGGBound) {
            boundEmailTextView1.setVisibility(View.VISIBLE);
            bindTextView1.setVisibility(View.GONE);
            bindIconImageView1.setVisibility(View.GONE);
        } else {
            boundEmailTextView1.setVisibility(View.GONE);
            bindTextView1.setVisibility(View.VISIBLE);
            bindIconImageView1.setVisibility(View.VISIBLE);
        }
        // Same press feedback as the email row, using the Google row arrow.
        ggInputRel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按下
                        bindIconImageView1.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        //松开
                        bindIconImageView1.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) view.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // A tap either confirms unbinding type "1" or starts the Google sign-in flow.
        ggInputRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealAccountForGG();
            }
        });

        // facebook
        boolean isFBBound = LinkUserDataModel.getInstance().binding_fb.equals("1");
        // Same pattern again for Facebook, keyed on binding_fb.
        fbInputRel = view.findViewById(ResourceUtils.getId(context, "fragment_center_rel2"));
        boundEmailTextView2 = view.findViewById(ResourceUtils.getId(context, "bound_email2"));
        bindTextView2 = view.findViewById(ResourceUtils.getId(context, "bind_text2"));
        bindIconImageView2 = view.findViewById(ResourceUtils.getId(context, "bind_icon2"));
        if (isFBBound) {

            boundEmailTextView2.setVisibility(View.VISIBLE);
            bindTextView2.setVisibility(View.GONE);
            bindIconImageView2.setVisibility(View.GONE);
        } else {
            boundEmailTextView2.setVisibility(View.GONE);
            bindTextView2.setVisibility(View.VISIBLE);
            bindIconImageView2.setVisibility(View.VISIBLE);
        }
        // Same press feedback, using the Facebook row arrow.
        fbInputRel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按下
                        bindIconImageView2.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        //松开
                        bindIconImageView2.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) view.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // A tap either confirms unbinding type "3" or starts the Facebook login flow.
        fbInputRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealAccountForFB();
            }
        });

        // 更多
        RelativeLayout fragment_center_rel3 = view.findViewById(ResourceUtils.getId(context, "fragment_center_rel3"));
        // The "more" row has no bound state; its arrow is only swapped while pressed.
        ImageView bind_icon3 = view.findViewById(ResourceUtils.getId(context, "bind_icon3"));
        fragment_center_rel3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //按下
                        bind_icon3.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        //松开
                        bind_icon3.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) view.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // Opens the more-settings fragment on the back stack.
        fragment_center_rel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAccountCenterMore();
            }
        });

        // 切换账号
        TextView fragment_center_btn = view.findViewById(ResourceUtils.getId(getContext(), "fragment_center_btn"));
        // Switching account is confirmed with a dialog only for guest accounts.
        fragment_center_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        // Called last so uidTextView is already assigned before any setUID post runs.
        getUID();
    }

    private void toBindEmail() {
        // 创建新的 LinkBridBindEmailFragment 实例
        LinkBridBindEmailFragment BindEmailFragment = new LinkBridBindEmailFragment();
        // 获取 FragmentManager 和事务
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 设置动画效果
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),  // 进入时的动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),  // 退出时的动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),   // 进入时的恢复动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")  // 离开时的恢复动画
        );
        // 替换当前 Fragment
        transaction.replace(ResourceUtils.getId(context, "fragment_container"), BindEmailFragment);
        // 将事务添加到返回栈，这样用户可以返回上一个 Fragment
        transaction.addToBackStack(null);
        transaction.commit();

    }

    private void toAccountCenterMore() {
        // 创建新的 LinkBridAccountCenterMoreFragment 实例
        LinkBridAccountCenterMoreFragment LinkBridAccountCenterMoreFragment = new LinkBridAccountCenterMoreFragment();
        // 获取 FragmentManager 和事务
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 设置动画效果
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),  // 进入时的动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),  // 退出时的动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),   // 进入时的恢复动画
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")  // 离开时的恢复动画
        );
        // 替换当前 Fragment
        transaction.replace(ResourceUtils.getId(context, "fragment_container"), LinkBridAccountCenterMoreFragment);
        // 将事务添加到返回栈，这样用户可以返回上一个 Fragment
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 切换游戏账号
     */
    private void switchAccount() {
        // 切换账号直接登录下一个账号
        if (LinkUserDataModel.getInstance().isGuest) {//游客账号
            switchDialog();
        } else {
            if (getActivity() instanceof LinkBridFragmentActivity) {
                ((LinkBridFragmentActivity) getActivity()).switchAccount(true);
            }
        }
    }

    /**
     * 获取uid
     */
    private void getUID() {
        String link_uid = (String) SPUtil.get(context, "link_uid", "");
        // When nothing usable is stored, the server is asked and the answer is cached through
        // saveUID.
        if (Phoneuitl.not_empty(link_uid)) {
            JSONObject json;
            try {
                // A cache without open_id or uid makes getString throw JSONException; the catch
                // only prints it, so no uid is shown and no fetch is made.
                json = new JSONObject(link_uid);
                String open_id = json.getString("open_id");
                String uid = json.getString("uid");
                if (open_id.equals(UserDataModel.getInstance().open_id)) {
                    setUID(uid);
                } else {
                    CommonModel.getInstance().get_uid(context, new CommonCallBack() {
                        @Override
                        public void callback(String code, String msg) {
                            SDKLog.d(TAG, "code：" + code + "  msg:" + msg);
                            // Code "1" means success, and msg then carries the uid itself.
                            if (code.equals("1")) {
                                saveUID(msg);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonModel.getInstance().get_uid(context, new CommonCallBack() {
                @Override
                public void callback(String code, String msg) {
                    if (code.equals("1")) {
                        saveUID(msg);
                    }
                }
            });
        }
    }

    private void saveUID(String uid) {
        // Pairs the uid with the open_id of the user logged in now, so a later login as someone
        // else misses the cache check in getUID.
        String open_id = UserDataModel.getInstance().open_id;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("open_id", open_id);
            json.put("uid", uid);
            String jsonstr = json.toString();
            SPUtil.put(context, "link_uid", jsonstr);
            // The uid is shown only after the JSON was built, so a JSONException leaves both the
            // cache and the label unchanged.
            setUID(uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUID(String uid) {
        // Called from network callbacks as well as the main thread, so the text change is always
        // posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                uidTextView.setText("uid : " + uid);
            }
        });
    }

    /**
     * 关闭窗口
     */
    private void close() {
        // Posting defers closing until the current click handling finishes; the host closes only
        // if it is a LinkBridFragmentActivity.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).close();
                }
            }
        });
    }

    private void hideKeyboardAndClearFocus() {
        // Clears focus before hiding the keyboard, using the input's window token; skipped
        // entirely when the email input is null.
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus(); // 清除焦点
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0); // 隐藏键盘
            }
        }
    }

    //绑定 ----------------------------------------------------------------------------------------
    private void bandFB() {
        // 通过当前 Activity 发起 Facebook 登录
        if (getActivity() != null) {
            // Logging out first discards any cached session, so the check that follows only logs
            // the token state and the login always runs.
            LoginManager.getInstance().logOut();
            try {
                // 检查 AccessToken 是否存在且未过期
                AccessToken facebookToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = facebookToken != null && !facebookToken.isExpired();
                SDKLog.d(TAG, "检查Facebook的token有效性 isLoggedIn：" + isLoggedIn + "   accessToken:" + facebookToken);
                // Asks for public_profile and email, which get_fb_email later reads through the
                // Graph API.
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
            } catch (Exception e) {
                // Any exception from starting the login is shown to the user as its toString text.
                CommonModel.getInstance().showMsg(getActivity(), e.toString());//调起失败
                SDKLog.d(TAG, "loginWithFacebook error:" + e.toString());
            }
        }
    }

    /**
     * Google binding is started only through signInWithGoogle; the result arrives in
     * signInLauncher's callback.
     */
    private void bandGG() {
        // 触发 Google 登录 ------------------------------------------------
        signInWithGoogle();
    }

    // 触发 Google 登录
    private void signInWithGoogle() {
        // 先 signOut() 清除之前的登录状态，完成后再启动登录
        mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
            // 启动 Google 登录
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // 关联账号面板
            signInLauncher.launch(signInIntent);
        });
    }

    // 处理 Google 登录成功的结果
    private void handleSignInResult(GoogleSignInAccount account) {
        SDKLog.d(TAG, "handleSignInResult：" + account);
        String idToken = account.getIdToken();
        // 将 idToken 用作 Google 绑定 token
        SDKLog.d(TAG, "用作谷歌绑定token");
        LinkTpHttpModel.getInstance().bind_google(getActivity(), idToken, new LinkTpHttpCallBack() {
            @Override
            public void successCallBack(String code, JSONObject datas) {
                //绑定链接成功后
                close();
                CommonModel.getInstance().showMsg(getActivity(), ResourceUtils.getString(context, "enter_code6"));//绑定成功
            }

            @Override
            public void faileCallBack(String code, String msg) {
                CommonModel.getInstance().showMsg(getActivity(), msg);
            }
        });

    }

    /**
     * 切换提示框
     */
    private void switchDialog() {
        // 创建对话框的构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root because the dialog supplies its own parent once setView
        // attaches the layout.
        View dialogView = inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_switchtip"), null);
        builder.setView(dialogView); // 设置自定义布局
        // 创建对话框
        AlertDialog dialog = builder.create();
        // 获取自定义布局中的按钮并设置点击事件
        LinearLayout fragment_register_btn = dialogView.findViewById(ResourceUtils.getId(context, "confirm_button_container2"));
        fragment_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).switchAccount(true);
                }
                dialog.dismiss(); // 关闭对话框
            }
        });
        LinearLayout fragment_login_btn = dialogView.findViewById(ResourceUtils.getId(context, "cancel_button_container2"));
        fragment_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // 关闭对话框
            }
        });
        // 显示对话框
        dialog.show();
    }

    //facebook相关 ------------------------------------------------------------------------------------
    private void initFacebook() {
        // 初始化 CallbackManager
        // 用于处理 Facebook 登录回调
        mCallbackManager = CallbackManager.Factory.create();
        // 注册 Facebook 登录结果的回调
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // On success, starts the email lookup and, in parallel, a bind request with type "3",
            // the access token and the Facebook user id.
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    // Reads the token the login just stored as current; if it is null, the
                    // exception is caught below and shown as a message.
                    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    SDKLog.d(TAG, "facebookd登陆成功" + "\n" + " ApplicationId:" + accessToken.getApplicationId() + "\n" + " UserId:" + accessToken.getUserId());
                    // 拉取邮箱
                    get_fb_email();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 稍作延迟后再发起绑定
                                Thread.sleep(500);
                                // The sleep and the bind call run on a plain background thread, so
                                // the main thread is not blocked; an interrupt skips the bind
                                // entirely.
                                LinkTpHttpModel.getInstance().bandAccount_facebook(getActivity(), "3", accessToken.getToken(), accessToken.getUserId(), new CommonCallBack() {
                                    @Override
                                    public void callback(String code, String msg) {
                                        // Only code "1" is acted on; any other result leaves the
                                        // row and flag unchanged without a message.
                                        if (code.equals("1")) {
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonModel.getInstance().showMsg(getActivity(), ResourceUtils.getString(context, "enter_code6"));//绑定成功
                                                    // Setting the flag means the next tap on the
                                                    // Facebook row offers to unbind instead of binding
                                                    // again.
                                                    LinkUserDataModel.getInstance().binding_fb = "1";
                                                    boundEmailTextView2.setVisibility(View.VISIBLE);
                                                    bindTextView2.setVisibility(View.GONE);
                                                    bindIconImageView2.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Failures here, including a null token, are shown as the exception text.
                    CommonModel.getInstance().showMsg(getActivity(), e.toString());//调起失败
                    SDKLog.d(TAG, "initFacebook error:" + e.toString());
                }
            }

            @Override
            public void onCancel() {
                // 用户取消了登录
                SDKLog.d(TAG, "facebook登陆取消");
            }

            @Override
            public void onError(FacebookException exception) {
                // 登录过程中出错了
                SDKLog.d(TAG, "facebook登陆失败 exception：" + exception);
            }
        });
    }

    private void get_fb_email() {
        // Asks the Graph "me" endpoint for the email field only, asynchronously; a present email
        // is stored in UserDataModel.fb_email, while a missing field or a null object is just
        // logged.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (jsonObject, response) -> {
                    try {
                        if (jsonObject != null) {
                            if (jsonObject.has("email")) {
                                String email = jsonObject.getString("email");
                                Log.d(TAG, "Facebook email: " + email);
                                UserDataModel.getInstance().fb_email = email;
                            } else {
                                Log.d(TAG, "Email field is not available in the Facebook response.");
                            }
                        } else {
                            Log.d(TAG, "The Facebook GraphRequest returned a null object.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed to parse Facebook response JSON: " + e.getMessage());
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //处理 ------------------------------------------------------------------------------------------
    // ---------------------- 处理谷歌账号绑定 ----------------------
    private void dealAccountForGG() {
        // A bound Google account gets a confirmation dialog whose positive button unbinds type
        // "1"; the negative button only lets the dialog dismiss. An unbound account goes straight
        // to the sign-in flow.
        if (LinkUserDataModel.getInstance().binding_gg.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString(context, "linkbrid_tishi"));
            builder.setMessage(ResourceUtils.getString(context, "linkbrid_jbzh"));
            builder.setPositiveButton(ResourceUtils.getString(context, "enter_code4"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    unBandAccountWithType("1");
                }
            });
            builder.setNegativeButton(ResourceUtils.getString(context, "linkbrid_qvxiao"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } else {
            bandGG();
        }
    }

    // ---------------------- 处理Facebook账号绑定 ----------------------
    private void dealAccountForFB() {
        // Same confirmation flow for Facebook, unbinding type "3"; when unbound, bandFB starts the
        // login.
        if (LinkUserDataModel.getInstance().binding_fb.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString(context, "linkbrid_tishi"));
            builder.setMessage(ResourceUtils.getString(context, "linkbrid_jbzh"));
            builder.setPositiveButton(ResourceUtils.getString(context, "enter_code4"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    unBandAccountWithType("3");
                }
            });
            builder.setNegativeButton(ResourceUtils.getString(context, "linkbrid_qvxiao"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } else {
            bandFB();
        }
    }

    // ---------------------- 处理邮箱账号绑定 ----------------------
    private void dealAccountForEmail() {
        // Same confirmation flow for email, unbinding type "4"; when unbound, the bind-email
        // fragment is opened instead.
        if (LinkUserDataModel.getInstance().binding_email.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString(context, "linkbrid_tishi"));
            builder.setMessage(ResourceUtils.getString(context, "linkbrid_jbzh"));
            builder.setPositiveButton(ResourceUtils.getString(context, "enter_code4"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    unBandAccountWithType("4");
                }
            });
            builder.setNegativeButton(ResourceUtils.getString(context, "linkbrid_qvxiao"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // 取消并关闭对话框
                }
            });
            builder.create().show();
        } else {
            toBindEmail();
        }
    }

    // 谷歌登录成功后调用，绑定谷歌账号
    private void band_gg(Activity mContext, String idToken) {
        // Sends the Google ID token with type "1"; on code "1" the flag and Google row update on
        // the main looper, and other codes are ignored silently.
        LinkTpHttpModel.getInstance().bandAccount_google(mContext, "1", idToken, new CommonCallBack() {
            @Override
            public void callback(String code, String msg) {
                if (code.equals("1")) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonModel.getInstance().showMsg(getActivity(), ResourceUtils.getString(context, "enter_code6"));//绑定成功
                            LinkUserDataModel.getInstance().binding_gg = "1";
                            boundEmailTextView1.setVisibility(View.VISIBLE);
                            bindTextView1.setVisibility(View.GONE);
                            bindIconImageView1.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
    }

    // ---------------------- 解绑 ----------------------
    private void unBandAccountWithType(final String type) {
        // Unbinds the given type; success shows a fixed toast and resets that row through
        // updateButton, while failure shows a different fixed toast and ignores the server
        // message.
        LinkTpHttpModel.getInstance().unbind_account(getActivity(), type, new LinkTpHttpCallBack() {
            @Override
            public void successCallBack(String code, JSONObject datas) {
                CommonModel.getInstance().showMsg(getActivity(), ResourceUtils.getString(context, "tp_toast_tip13"));
                updateButton(type);
            }

            @Override
            public void faileCallBack(String code, String msg) {
                CommonModel.getInstance().showMsg(getActivity(), ResourceUtils.getString(context, "tp_toast_tip14"));
            }
        });
    }

    // 绑定账号请求的回调
    protected OkCallback bandAccountCallback = new OkCallback() {
        @Override
        public void onResponse(String response) {
            SDKLog.d(TAG, "绑定账号回调：" + response);
            if (response != null && response.length() > 1) {
                try {
                    JSONObject json = new JSONObject(response);
                    json.optInt("code");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onFailure(String exception) {
        }
    };

    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        // The host must call this from its onActivityResult for Facebook logins to reach the
        // callback registered in initFacebook.
        SDKLog.d(TAG, "onFacebookLoginResult:" + data);
        // 将结果传递给 Facebook 的 CallbackManager
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void updateButton(String type) {
        // Maps an unbind type back to its row, "4" to email, "3" to Facebook and "1" to Google,
        // sets that flag to "0" and shows the bind prompt again; other types change nothing.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case "4":
                        LinkUserDataModel.getInstance().binding_email = "0";
                        boundEmailTextView.setVisibility(View.GONE);
                        bindTextView.setVisibility(View.VISIBLE);
                        bindIconImageView.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        LinkUserDataModel.getInstance().binding_fb = "0";
                        boundEmailTextView2.setVisibility(View.GONE);
                        bindTextView2.setVisibility(View.VISIBLE);
                        bindIconImageView2.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        LinkUserDataModel.getInstance().binding_gg = "0";
                        boundEmailTextView1.setVisibility(View.GONE);
                        bindTextView1.setVisibility(View.VISIBLE);
                        bindIconImageView1.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (type.equals("1")) {
                    //google
                } else if (type.equals("2")) {
                    //无痕登录
                }
            }
        });
    }
}
