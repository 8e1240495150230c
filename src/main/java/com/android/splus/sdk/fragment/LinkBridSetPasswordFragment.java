/*
 * Runs the screen where the user enters an email to get a verification code before setting a
 * password. A successful send_code posts to the main thread and opens
 * LinkBridSetPasswordNextFragment with type "1". The boolean is_setpassword argument, read in
 * onCreateView, chooses the heading text and whether the note is shown. The Context captured in
 * onAttach serves all resource lookups. The class also holds two confirm dialogs and a bordered
 * background builder.
 */
package com.android.splus.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class LinkBridSetPasswordFragment extends Fragment {
    private static final String TAG = "LinkBridSetPasswordFragment";

    /**
     * Captured in onAttach and used for every ResourceUtils lookup and for building dialogs.
     */
    private Context context;
    private LinearLayout nextButton;
    private ImageButton fragmentClearButton;
    /**
     * Filled from the arguments in onCreateView, which runs before onViewCreated reads it. It
     * stays false when there are no arguments or the key is absent, since getBoolean defaults to
     * false.
     */
    private boolean is_setpassword = false;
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
        SDKLog.d(TAG,"onCreateView");
        Bundle args = getArguments();
        if (args != null) {
            is_setpassword = args.getBoolean("is_setpassword");
        }
        // Both layouts must carry every id looked up in onViewCreated.
        if (LinkBridFragmentModel.share().portrait){
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_set_password"), container, false);
        }else {
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_set_password_lan"), container, false);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        SDKLog.d(TAG,"onViewCreated:");
        super.onViewCreated(view, savedInstanceState);
        // hideKeyboardAndClearFocus has an empty body in this class, so only the activity's back
        // press takes effect. Back and close share this one behaviour.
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


        TextView switch_account_note = view.findViewById(ResourceUtils.getId(context, "switch_account_note"));
        TextView switch_account_text = view.findViewById(ResourceUtils.getId(context, "switch_account_text"));
        // When true, the heading is accountcenter_more2 and the note stays visible. When false,
        // the heading is linkbrid_setpassword3 and the note is removed from the layout with GONE.
        if (is_setpassword) {
            switch_account_text.setText(ResourceUtils.getString(context,"accountcenter_more2"));
        } else {
            switch_account_text.setText(ResourceUtils.getString(context,"linkbrid_setpassword3"));
            switch_account_note.setVisibility(View.GONE);
        }
        // A local rather than a field, so the anonymous listeners below capture it directly.
        EditText fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_email_input"));
        fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));

        nextButton = view.findViewById(ResourceUtils.getId(context, "fragment_setpw_ok_button"));
        // Disabled until the text watcher sees non-empty input.
        nextButton.setEnabled(false);
        SDKLog.d(TAG,"nextButton.setEnabled(true)");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation. Unlike registration, there is no agreement check; an
                // invalid address shows bind_email4 and nothing is sent.
                String email = fragmentEmailInput.getText().toString().trim();
                if (LinkBridFragmentModel.share().isValidEmail(email)){
                    LinkTpHttpModel.getInstance().send_code(getActivity(), email, "1", new LinkTpHttpCallBack() {
                        @Override
                        public void successCallBack(String msg, JSONObject json) {
                            Log.d(TAG,"发送验证码成功----"+json);
                            // Posting to the main looper makes the keyboard call and the fragment
                            // transaction run on the UI thread, whatever thread the callback uses.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        // The screen was left before the code was sent, so
                                        // nothing opens.
                                        return;
                                    }
                                    switchToForgetTheSetPasswordNext(email);
                                }
                            });


                        }

                        @Override
                        public void faileCallBack(String errorCode, String errorMsg) {
                            Log.d(TAG,"发送验证码失败----"+errorMsg);
                            Toast.makeText(context,errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(getActivity(), ResourceUtils.getString(context,"bind_email4"), Toast.LENGTH_SHORT).show();
                }

            }
        });

        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG,"onFocusChange---："+hasFocus);
            }
        });
        // 添加文本变化监听器
        fragmentEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SDKLog.d(TAG,"beforeTextChanged：");
                // 在这里处理文本变化时的逻辑
                if (s.length()>0){
                    nextButton.setEnabled(true);
                    SDKLog.d(TAG,"nextButton.setEnabled(true)1");
                }else {
                    nextButton.setEnabled(false);
                    SDKLog.d(TAG,"nextButton.setEnabled(false)");

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
    }

    /**
     * Builds the next fragment with the email and type "1", which marks this flow apart from
     * registration's "2". It then replaces the shared fragment_container with a slide transition.
     */
    public void switchToForgetTheSetPasswordNext(String email){
        hideKeyboardAndClearFocus();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkBridSetPasswordNextFragment fragment = new LinkBridSetPasswordNextFragment();
                // 如果需要传递数据，使用 Bundle
                Bundle args = new Bundle();
                args.putString("email", email);  // 传递 email 参数
                args.putString("type", "1");  // 传递类型参数
                fragment.setArguments(args);

                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The order is enter, exit, pop-enter, pop-exit, so going back slides this screen
                // in from the left.
                transaction.setCustomAnimations(
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_right"),
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_left"),
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_in_left"),
                        ResourceUtils.getAnim(context, "linkbrid_fragment_slide_out_right")
                );
                transaction.replace(ResourceUtils.getId(context, "fragment_container"), fragment);
                // Adding to the back stack means back on the next screen returns here with the
                // view recreated.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }


    /**
     * Inflates a custom layout into an AlertDialog with no parent. Tapping the confirm container
     * dismisses the dialog and does nothing else.
     */
    private void showInformationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_information"), null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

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
     * Both the confirm and cancel containers only dismiss the dialog, so neither choice triggers
     * any further action.
     */
    private void showBandDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_bandtip"), null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        LinearLayout confirmButtonContainer = dialogView.findViewById(ResourceUtils.getId(context, "confirm_button_container"));
        confirmButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout cancelButtonContainer = dialogView.findViewById(ResourceUtils.getId(context, "cancel_button_container"));
        cancelButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void hideKeyboardAndClearFocus() {

    }


    private void handleCodeOkButtonClick() {
        SDKLog.d(TAG, "OK Button clicked, handling code verification...");
    }

    /**
     * Returns a transparent shape with a 2-pixel stroke in the given colour and 8-pixel rounded
     * corners; GradientDrawable takes these sizes in pixels, not dp.
     */
    private GradientDrawable createBackground(int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(2, strokeColor);
        drawable.setCornerRadius(8);
        return drawable;
    }
}
