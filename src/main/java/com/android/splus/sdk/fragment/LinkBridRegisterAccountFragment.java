/*
 * Runs the register-by-email screen: the user types an email, ticks the agreement icon, and taps
 * OK to have a verification code sent through LinkTpHttpModel.send_code. On success, toEnterCode
 * moves to LinkBridSetPasswordNextFragment with the email and type "2". The agreement line is
 * built from four string resources, two of which are clickable spans that open TermsActivity
 * through showHtml. A custom touch listener routes taps to those spans and drives their pressed
 * state. The Context captured in onAttach feeds every ResourceUtils lookup, so the fragment must
 * be attached before any view work runs.
 */
package com.android.splus.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.privacyagreement.TermsActivity;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;

import org.json.JSONObject;

public class LinkBridRegisterAccountFragment extends Fragment {
    private static final String TAG = "LinkBridRegisterAccountFragment";
    /**
     * Set in onAttach and used for every layout, id, string, drawable and animation lookup. It is
     * null until the fragment is attached.
     */
    private Context context;
    private LinearLayout codeOkButton;
    private CountDownTimer countDownTimer;
    /**
     * Assigned in onViewCreated after the OK listener is registered; that listener reads it only
     * when clicked, by which time it is set.
     */
    private EditText fragmentEmailInput;
    private ImageButton fragmentClearButton;
    /**
     * Starts false, so the user must tap the agree icon once before a code can be sent. It lives
     * only in the field and starts false again whenever a new fragment instance is created.
     */
    private boolean isAgreed = false;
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
        // The portrait flag is read each time the view is created, and both layouts must define
        // every id looked up in onViewCreated, or findViewById returns null and the listener setup
        // fails.
        if (LinkBridFragmentModel.share().portrait){
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_register_account"), container, false);
        }else {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_register_account_lan"), container, false);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 返回按钮事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        };
        ImageButton fragmentBackButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        ImageButton fragmentCloseButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        fragmentBackButton.setOnClickListener(onClickListener);
        fragmentCloseButton.setOnClickListener(onClickListener);

        codeOkButton = view.findViewById(ResourceUtils.getId(context, "fragment_registe_ok_button"));
        codeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "codeOkButton.setOnClickListener");
                // Trimmed so stray leading or trailing spaces do not fail validation or get sent
                // to the server.
                String email =  fragmentEmailInput.getText().toString().trim();
                // Email validity is checked before agreement, so an invalid address shows
                // bind_email4 even when the box is also unticked.
                if (!LinkBridFragmentModel.share().isValidEmail(email)){
                    Toast.makeText(getActivity(), ResourceUtils.getString(context,"bind_email4"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isAgreed) {
                    Toast.makeText(getActivity(), ResourceUtils.getString(context,"register_account1"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The third argument "1" is the same value the set-password screen sends; the type
                // that tells the two flows apart is passed later, in the next fragment's
                // arguments.
                LinkTpHttpModel.getInstance().send_code(getActivity(), email, "1", new LinkTpHttpCallBack() {
                    @Override
                    public void successCallBack(String msg, JSONObject json) {
                        SDKLog.d(TAG,"发送验证码成功----"+json);
                        // toEnterCode posts its work to the main looper itself, so it is safe to
                        // call from whatever thread this callback arrives on.
                        toEnterCode(email);
                        try {
                            JSONObject dataJSON = json.optJSONObject("data");
                            String code = dataJSON.optString("vcode");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void faileCallBack(String errorCode, String errorMsg) {
                        SDKLog.d(TAG,"发送验证码失败----"+errorMsg);
                        Toast.makeText(context,errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Disabled until the text watcher sees a non-empty value; being enabled means only that
        // the field is non-empty, and the format is checked on click.
        codeOkButton.setEnabled(false);
        // 邮箱输入
        fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_registe_input"));
        // 清除按钮
        fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        // 邮箱输入框获取焦点时弹出键盘
        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG,"onFocusChange：");
                if (hasFocus) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fragmentEmailInput, InputMethodManager.SHOW_IMPLICIT);
                }

            }
        });
        fragmentEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SDKLog.d(TAG,"beforeTextChanged：");
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SDKLog.d(TAG,"beforeTextChanged：");
                // 在这里处理文本变化时的逻辑
                if (s.length()>0){
                    codeOkButton.setEnabled(true);

                }else {
                    codeOkButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                SDKLog.d(TAG,"beforeTextChanged：");
            }
        });
        // 清除按钮事件
        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除输入框内容
                fragmentEmailInput.setText("");
            }
        });

        // 协议勾选点击
        ImageView agreeIcon = view.findViewById(ResourceUtils.getId(context, "agree_icon"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is swapped to show the state about to be entered, and only then is the
                // flag flipped, so the picture and isAgreed always match after a tap.
                if (isAgreed) {
                    agreeIcon.setImageResource(ResourceUtils.getDrawable(context, "linkbrid_register_disagree"));
                } else {
                    agreeIcon.setImageResource(ResourceUtils.getDrawable(context, "linkbrid_register_agree"));
                }
                isAgreed = !isAgreed;
            }
        });

            String str1 = ResourceUtils.getString(context, "register_account5");
            String str2 = ResourceUtils.getString(context, "register_account6");
            String str3 = ResourceUtils.getString(context, "register_account7");
            String str4 = ResourceUtils.getString(context, "register_account8");
            // The plain text joins the parts with no spaces, in the order lead-in, user-agreement,
            // connector, privacy. The spannable version set below replaces it.
            String strAll = str1 + str2+ str4+str3;
            SDKLog.d(TAG,"strAll："+strAll);
            TextView agreementText = view.findViewById(ResourceUtils.getId(context, "agreement_text"));
            agreementText.setText(strAll);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str1);

        SpannableString spannableString2 = new SpannableString(str2);
        LinkBridCustomClickableSpan clickableSpanUserAgreement = new LinkBridCustomClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                SDKLog.d(TAG,"打开用户协议");
                // "3" selects the service URL in showHtml, and the privacy span below passes "1"
                // for the privacy URL.
                showHtml("3");
            }
        });
        // The span covers all of str2. EXCLUSIVE_EXCLUSIVE keeps text appended directly after it
        // from joining the link.
        spannableString2.setSpan(clickableSpanUserAgreement, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString spannableString3 = new SpannableString(str3);
        LinkBridCustomClickableSpan clickableSpanPrivacyPolicy = new LinkBridCustomClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                SDKLog.d(TAG,"打开隐私条款");
                showHtml("1");
            }
        });
        spannableString3.setSpan(clickableSpanPrivacyPolicy, 0, spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(" ");
        ssb.append(spannableString2);
        ssb.append(" ");
        ssb.append(str4);
        ssb.append(" ");
        ssb.append(spannableString3);

        SDKLog.d(TAG,"ssb："+ssb);


        agreementText.setText(ssb);
        // LinkMovementMethod makes the spans clickable and focusable. The transparent highlight
        // hides the selection colour that the Selection calls below would otherwise paint.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        // Returning true on a link consumes the event, so the TextView's own touch handling, and
        // with it LinkMovementMethod, never sees it. Each span therefore fires exactly once, from
        // the ACTION_UP branch here. Touches off a link return false and fall through to the
        // default handling.
        agreementText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Spanned spannable = (Spanned) widget.getText();
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are converted from view space to layout space by removing
                    // padding and adding scroll. For example, x=120 with 20px left padding and
                    // scrollX 0 gives layout x=100.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    android.text.Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    // getOffsetForHorizontal returns the nearest character offset on that line,
                    // and getSpans(off, off) then finds any span that contains that offset.
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

                    if (link.length > 0) {
                        // Pressed state is set on down and cleared on up, and invalidate() redraws
                        // so the span's look follows the finger.
                        if (action == MotionEvent.ACTION_DOWN) {
                            if (link[0] instanceof LinkBridCustomClickableSpan) {
                                ((LinkBridCustomClickableSpan) link[0]).setPressed(true);
                                widget.invalidate(); // 更新视图以显示状态变化
                            }
                        } else if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof LinkBridCustomClickableSpan) {
                                ((LinkBridCustomClickableSpan) link[0]).setPressed(false);
                                widget.invalidate(); // 更新视图以重置状态
                            }
                            link[0].onClick(widget);
                        }else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                            if (link[0] instanceof LinkBridCustomClickableSpan) {
                                ((LinkBridCustomClickableSpan) link[0]).setPressed(false);
                                widget.invalidate(); // 更新视图以重置状态
                            }
                        }
                        // The selection over the link's whole range is what makes the link show as
                        // active while touched.
                        Selection.setSelection((Spannable) spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));
                        return true;
                    } else {
                        // A touch outside any link clears a leftover selection, so no link stays
                        // visually active.
                        Selection.removeSelection((Spannable) spannable);
                    }
                }
                return false;
            }
        });
    }



    /**
     * Maps the type code to a URL held by UserDataModel: "1" is privacy and "3" is service. Any
     * other code shows a message and returns without starting TermsActivity, which receives the
     * URL under "url_str".
     */
    private void showHtml(String str) {
        String urlString = "";
        if (str.equals("1")){
            urlString = UserDataModel.getInstance().url_privacy;
        }else if (str.equals("3")) {
            urlString = UserDataModel.getInstance().url_service;
        }else {
            CommonModel.getInstance().showMsg(getActivity(),"no such display type");
            return;
        }
        Intent intent = new Intent(getActivity(), TermsActivity.class);
        intent.putExtra("url_str",urlString);
        getActivity().startActivity(intent);
    }


    /**
     * Posts to the main looper, so both the keyboard hiding and the transaction run on the UI
     * thread. The inner runOnUiThread then runs immediately because it is already on that thread.
     * The next fragment receives the email and type "2", where the set-password flow sends "1".
     */
    private void toEnterCode(String mAccount){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    // The screen was left before the code was sent, so nothing opens.
                    return;
                }
                hideKeyboardAndClearFocus();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinkBridSetPasswordNextFragment fragment = new LinkBridSetPasswordNextFragment();
                        // 如果需要传递数据，使用 Bundle
                        Bundle args = new Bundle();
                        args.putString("email", mAccount);  // 传递 email 参数
                        args.putString("type", "2");  // 传递类型参数
                        fragment.setArguments(args);

                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The four animations are enter, exit, pop-enter and pop-exit, so the same
                        // slide plays in reverse when going back.
                        transaction.setCustomAnimations(
                                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),
                                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),
                                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),
                                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")
                        );
                        transaction.replace(ResourceUtils.getId(context, "fragment_container"), fragment);
                        // Adding to the back stack lets the back button in the next screen return
                        // to this register form.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }
        });
    }


    private void hideKeyboardAndClearFocus() {
        // The null check covers calls made before onViewCreated has assigned the field. The window
        // token of the input is what hideSoftInputFromWindow needs to close the keyboard.
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0);
            }
        }
    }

}
