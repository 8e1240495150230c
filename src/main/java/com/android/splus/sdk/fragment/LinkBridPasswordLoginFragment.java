/*
 * Runs an account-and-password login screen inside a fragment container, inflating a portrait or
 * landscape layout from a shared model flag. On view creation it prefills the account, and a
 * password if one is stored, from the "LinkAccount" preferences that saveLoginDetails later
 * writes. The OK button checks both fields, shows a loading dialog and calls
 * GoogleSDK.login_account; only result code "1" stores the account and asks the hosting
 * LinkBridFragmentActivity to close. Two links replace this fragment with the register or
 * set-password fragment on the back stack. Dialog and close calls are posted to the main looper.
 */
package com.android.splus.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk._linksdk.GoogleSDK;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;

/**
 * Login fragment whose views are all wired in onViewCreated; only the account field, OK button and
 * context are kept as fields.
 */
public class LinkBridPasswordLoginFragment extends Fragment {

    private static final String TAG = "LinkBridPasswordLoginFragment";
    private EditText fragmentEmailInput;
    private ImageButton nextButton;
    private CountDownTimer countDownTimer;
    private ImageButton fragmentClearButton;
    /**
     * Saved in onAttach and used for every resource and preference lookup, so the login callback
     * can still reach preferences.
     */
    private Context context;
    private LinearLayout codeOkButton;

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
        // Both layouts must define the same ids, because onViewCreated looks them up and uses them
        // without null checks.
        if(LinkBridFragmentModel.share().portrait){
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_password_login"), container, false);
        }else {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_password_login_lan"),container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs before the field is assigned below, so on a first creation it logs null.
        SDKLog.d(TAG,"onViewCreated:"+fragmentEmailInput);
        super.onViewCreated(view, savedInstanceState);
        ImageButton backButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        ImageButton closeButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        // One listener serves both back and close; the keyboard is hidden before onBackPressed
        // pops the back stack or finishes the activity.
        View.OnClickListener backPressedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        };

        backButton.setOnClickListener(backPressedListener);
        closeButton.setOnClickListener(backPressedListener);
        TextView codewebtextview = view.findViewById(ResourceUtils.getId(context, "get_code_text_view"));
        codewebtextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToLinkRegisterAccountFragment();
            }
        });
        TextView codewebtextview1 = view.findViewById(ResourceUtils.getId(context, "get_code_text_view1"));
        codewebtextview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToForgetThePassword();
            }
        });


        codeOkButton = view.findViewById(ResourceUtils.getId(context, "fragment_code_ok_button"));
        codeOkButton.setEnabled(true);
        fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_passwordlogin_input"));
        fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));


        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG,"onFocusChange：");
            }
        });

        // Same file and keys that saveLoginDetails writes; a missing key reads as an empty string.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("LinkAccount", Context.MODE_PRIVATE);
        String account = sharedPref.getString("account", "");
        String password = sharedPref.getString("password", "");

        // With no stored account the field keeps whatever the layout gives it.
        if(Phoneuitl.not_empty(account)){
            fragmentEmailInput.setText(account);
        }

        fragmentEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SDKLog.d(TAG,"beforeTextChanged：");
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SDKLog.d(TAG,"beforeTextChanged：");
                int length = s.length();
            }
            @Override
            public void afterTextChanged(Editable s) {
                SDKLog.d(TAG,"beforeTextChanged：");

            }
        });

        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentEmailInput.setText("");
            }
        });

        // These locals shadow the fields: from here on the bare name means the password field and
        // its visibility toggle, while the fields still hold the account input and its clear
        // button.
        EditText fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_passwordlogin_input1"));
        ImageButton fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button1"));
        // A one-element array lets the anonymous listener flip the state, since it can only
        // capture effectively final locals; true matches the visible type set on the next line.
        final boolean[] isPasswordVisible = {true};
        fragmentEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        fragmentClearButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap with the flag true masks the text, shows the "nolook"
                // icon and sets the flag false; the next tap reveals it again.
                if(isPasswordVisible[0]){
                    fragmentEmailInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    fragmentClearButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_nolook"));
                }else {
                    fragmentEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    fragmentClearButton.setImageResource(ResourceUtils.getDrawable(requireContext(),"linkbrid_setpw_look"));
                }

                // Puts the cursor after the last character after the type change, so typing
                // continues at the end.
                fragmentEmailInput.setSelection(fragmentEmailInput.length());
                isPasswordVisible[0] = !isPasswordVisible[0];
            }
        });

        // A stored password is shown masked with the matching icon.
        if(Phoneuitl.not_empty(password)){
            fragmentEmailInput.setText(password);
            fragmentEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fragmentClearButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_nolook"));
        }

        codeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified name reads the account field; the bare name on the next line reads
                // the local password field.
                String eamil = LinkBridPasswordLoginFragment.this.fragmentEmailInput.getText().toString().trim();
                String pwd = fragmentEmailInput.getText().toString().trim();

                // The account is checked first, so when both are empty only the account message
                // appears and no request is sent.
                if (!Phoneuitl.not_empty(eamil)) {
                    Toast.makeText(getActivity(), ResourceUtils.getString(context, "password_login2"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Phoneuitl.not_empty(pwd)) {
                    Toast.makeText(getActivity(), ResourceUtils.getString(context, "password_login3"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is closed on every result, but only code "1" saves and closes; any
                // other code leaves the screen open with the entered text.
                showLoading(getActivity());
                GoogleSDK.getInstance().login_account(eamil, pwd, new CommonCallBack() {
                    @Override
                    public void callback(String code, String msg) {
                        closeLoading();
                        if (code.equals("1")) {
                            saveLoginDetails(eamil);
                            close();
                        }
                    }
                });

            }
        });

    }

    /**
     * Writes only the account, so the next onViewCreated prefills it; apply writes to disk
     * asynchronously.
     */
    private void saveLoginDetails(String email) {
        // The context from onAttach, since the user may have left the screen before the reply.
        SharedPreferences prefs = context.getSharedPreferences("LinkAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account", email);  // 使用 "account" 作为键
        // The password is not kept on the device; one kept by an earlier version is removed.
        editor.remove("password");
        editor.apply();
    }


    /**
     * Replaces the current fragment in the container and adds it to the back stack, so back
     * returns here; the four animations are enter, exit, pop-enter and pop-exit.
     */
    public void switchToLinkRegisterAccountFragment() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right"));
        transaction.replace(ResourceUtils.getId(context, "fragment_container"), new LinkBridRegisterAccountFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Hides the keyboard, then opens the set-password fragment with is_setpassword set to false,
     * using the same container, animations and back stack as the register switch.
     */
    public void switchToForgetThePassword(){
        hideKeyboardAndClearFocus();
        LinkBridSetPasswordFragment frament = new LinkBridSetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_setpassword", false);
        frament.setArguments(bundle);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right"));
        transaction.replace(ResourceUtils.getId(context, "fragment_container"), frament);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // 隐藏键盘和清除焦点
    private void hideKeyboardAndClearFocus() {
        // The field is null until onViewCreated runs, so the call does nothing before then.
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus(); // 清除焦点
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0); // 隐藏键盘
            }
        }
    }

    /**
     * Transparent fill with a 2-pixel stroke of the given color and 8-pixel corners.
     */
    private GradientDrawable createBackground(int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(2, strokeColor);
        shape.setCornerRadius(8);
        return shape;
    }

    /**
     * Posting lets this be called from the login callback on any thread; if the fragment is
     * detached, getActivity is null, the instanceof test fails and nothing happens.
     */
    private void close() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).close();
                }
            }
        });
    }

    /**
     * The activity is captured when this is called, not when the runnable runs.
     */
    private void showLoading(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(activity);
            }
        });
    }

    private void closeLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike showLoading, the activity is read when the runnable runs, after the post.
                LinkKKKLoadingDialog.getInstance().hideLoading(getActivity());
            }
        });
    }
}
