/*
 * Collects an email address to bind and starts its verification. Typing into the input enables or
 * disables the next button, and the clear button empties the field. The next button trims the text
 * and checks it with LinkBridFragmentModel.isValidEmail. It then sends a code through
 * LinkTpHttpModel.send_code, and on success replaces this screen with LinkBridEnterCodeFragment on
 * the back stack, carrying the email and type "2". The back button hides the keyboard and
 * delegates to the activity's back press.
 */
package com.android.splus.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;

import org.json.JSONObject;

public class LinkBridBindEmailFragment extends Fragment {
    private static final String TAG = "LinkBridBindEmailFragment";
    /**
     * Captured in onAttach. Every ResourceUtils lookup uses it, so the views can only be wired
     * after attachment.
     */
    private Context context;
    private EditText fragmentEmailInput;
    private ImageButton fragmentClearButton;
    private ImageButton nextButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public Context getFragmentContext() {
        return context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId;
        //判断是否是竖屏
        if (LinkBridFragmentModel.share().portrait) {
            layoutId = ResourceUtils.getLayout(context, "linkbrid_fragment_binding_email");
        } else {
            layoutId = ResourceUtils.getLayout(context, "linkbrid_fragment_binding_email_landscape");
        }
        View view = inflater.inflate(layoutId, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used for both the portrait and the landscape layout, so both must define the same view
        // ids.
        creat_portrait(view);
    }

    private void creat_portrait(View mContentView) {
        // 初始化控件
        ImageButton fragmentBackButton = mContentView.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        fragmentBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        });
        fragmentEmailInput = mContentView.findViewById(ResourceUtils.getId(context, "fragment_email_input"));
        fragmentClearButton = mContentView.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        nextButton = mContentView.findViewById(ResourceUtils.getId(context, "fragment_next_button"));
        // The button starts enabled even with an empty field. Only the validation in the click
        // handler keeps empty or malformed input from being sent.
        nextButton.setEnabled(true);
        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG,"onFocusChange：");
                // The keyboard is requested only when focus is gained; losing focus here does not
                // hide it.
                if (hasFocus) {
                    // 弹出键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fragmentEmailInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // 输入框内容监听
        fragmentEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SDKLog.d(TAG,"beforeTextChanged：");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SDKLog.d(TAG,"beforeTextChanged：");
                // Typing "a" enables the button, and deleting back to "" disables it. The button's
                // state follows only the length, not whether the address is valid.
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setImageResource(ResourceUtils.getDrawable(context, "linkbrid_login_next_normal"));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setImageResource(ResourceUtils.getDrawable(context, "linkbrid_login_next_gray"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                SDKLog.d(TAG,"beforeTextChanged：");
            }
        });
        // 清除输入框内容
        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which disables the next
                // button as a side effect.
                fragmentEmailInput.setText("");
            }
        });
        // 下一步按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = fragmentEmailInput.getText().toString().trim();
                LinkBridFragmentModel model = LinkBridFragmentModel.share();
                // An invalid address shows the bind_email4 string and stops before any request is
                // made.
                if (!model.isValidEmail(userName)) {
                    String toast = ResourceUtils.getString(context, "bind_email4");
                    Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                //发送绑定邮箱验证码
                LinkTpHttpModel.getInstance().send_code(getActivity(), userName,
                        "1", new LinkTpHttpCallBack() {
                            @Override
                            public void successCallBack(String successCode, JSONObject data) {
                                Log.d(TAG,"发送验证码成功----"+successCode);
                                // The trimmed address that received the code is forwarded, so the
                                // code-entry screen verifies the same email.
                                toEnterCode(userName);
                            }

                            @Override
                            public void faileCallBack(String errorCode, String errorMsg) {
                                Log.d(TAG,"发送验证码失败----"+errorMsg);
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        });
    }

    private void toEnterCode(String email) {
        // Posting to the main looper makes the fragment transaction run on the UI thread,
        // whichever thread delivers the success callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    // The screen was left before the code was sent, so nothing opens.
                    return;
                }
                LinkBridEnterCodeFragment fragment = new LinkBridEnterCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                // The code-entry fragment reads its email and type only from these arguments.
                bundle.putString("type", "2");
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four animations apply in order: entering, leaving, entering again on pop,
                // and leaving on pop.
                transaction.setCustomAnimations(
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),  // 进入的动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),   // 退出的动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),    // 弹出时的进入动画
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")   // 弹出时的退出动画
                );
                // Replacing the content of fragment_container swaps this screen out.
                // addToBackStack lets a back press return to this screen with its view rebuilt.
                transaction.replace(ResourceUtils.getId(context, "fragment_container"), fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Clears focus first, then hides the keyboard using the input's window token. The null check
     * covers calls made before the views are wired.
     */
    private void hideKeyboardAndClearFocus() {
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0);
            }
        }
    }
}
