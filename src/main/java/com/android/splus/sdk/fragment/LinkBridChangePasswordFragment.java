/*
 * Builds a change-password screen, inflating a portrait or landscape layout chosen by the shared
 * LinkBridFragmentModel portrait flag. onViewCreated connects back and close buttons to one shared
 * listener that hides the keyboard and performs a back press. It also connects a get-code text and
 * an OK button that only log, plus three password fields each paired with its own eye toggle. Each
 * toggle keeps its visibility state in a one-element boolean array captured by its listener,
 * starting as visible. checkCodeInputs enables OK only when six numbered code inputs all hold
 * text.
 */
package com.android.splus.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;

public class LinkBridChangePasswordFragment extends Fragment {

    private static final String TAG = "LinkBridChangePasswordFragment";
    private Context context;
    private CountDownTimer countDownTimer;
    /**
     * Kept as a field rather than a local because checkCodeInputs changes its enabled state
     * outside onViewCreated.
     */
    private LinearLayout codeOkButton;
    private EditText fragmentEmailInput;
    private ImageButton nextButton;
    private ImageButton fragmentClearButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public Context getFragmentContext() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same shared flag as the other LinkBrid screens; the second layout name is used whenever
        // portrait is false.
        if (LinkBridFragmentModel.share().portrait){
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_change_password"), container, false);
        }
        return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_change_password_lan"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //关闭按钮
        ImageButton backButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        ImageButton closeButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));

        // One listener serves both back and close, so both leave the screen the same way through
        // the host's back handling.
        View.OnClickListener commonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        };

        backButton.setOnClickListener(commonClickListener);
        closeButton.setOnClickListener(commonClickListener);

        //获取code
        TextView codeTextView = (TextView) view.findViewById(ResourceUtils.getId(context, "get_code_text_view"));
        // Tapping the get-code text currently only writes a debug log.
        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG,"codeTextView.setOnClickListener");
            }
        });

        //代码验证
        codeOkButton = view.findViewById(ResourceUtils.getId(context, "fragment_code_ok_button"));
        codeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG,"codeOkButton.setOnClickListener");
                handleCodeOkButtonClick();
            }
        });

        // OK starts enabled; only checkCodeInputs can turn it off.
        codeOkButton.setEnabled(true);

        //密码显示问题
        EditText passwordEditText = (EditText) view.findViewById(ResourceUtils.getId(context, "fragment_changepw_input"));
        ImageButton togglePasswordButton = (ImageButton) view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        // A one-element array lets the anonymous listener flip the state, because captured locals
        // must be effectively final. A value of true means the text is currently shown.
        final boolean[] isPasswordVisible = {true};
        // The field starts with visible text and the look icon, which matches the initial true
        // state.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        togglePasswordButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: the first click finds true, masks the text with TYPE_CLASS_TEXT
                // | TYPE_TEXT_VARIATION_PASSWORD, shows the nolook icon and flips the state to
                // false. The next click restores the visible type and the look icon.
                if (isPasswordVisible[0]) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_nolook"));
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordButton.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
                }
                // Places the cursor at the end after the input type change, so typing continues
                // after the last character.
                passwordEditText.setSelection(passwordEditText.length());
                isPasswordVisible[0] = !isPasswordVisible[0];
            }
        });

        //密码显示问题
        EditText passwordEditText1 = (EditText) view.findViewById(ResourceUtils.getId(context, "linkbrid_changepw_input1"));
        // Second password field, with the same toggle pattern and its own independent state array.
        ImageButton togglePasswordButton1 = (ImageButton) view.findViewById(ResourceUtils.getId(context, "linkbrid_clear_button1"));
        final boolean[] isPasswordVisible1 = {true};
        passwordEditText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        togglePasswordButton1.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
        togglePasswordButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible1[0]) {
                    passwordEditText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordButton1.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_nolook"));
                } else {
                    passwordEditText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordButton1.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
                }
                passwordEditText1.setSelection(passwordEditText1.length());
                isPasswordVisible1[0] = !isPasswordVisible1[0];
            }
        });

        //密码显示问题
        EditText passwordEditText2 = (EditText) view.findViewById(ResourceUtils.getId(context, "linkbrid_changepw_input2"));
        // Third password field, again with its own state, so the three toggles never affect each
        // other.
        ImageButton togglePasswordButton2 = (ImageButton) view.findViewById(ResourceUtils.getId(context, "linkbrid_clear_button2"));
        final boolean[] isPasswordVisible2 = {true};
        passwordEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        togglePasswordButton2.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
        togglePasswordButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible2[0]) {
                    passwordEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordButton2.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_nolook"));
                } else {
                    passwordEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordButton2.setImageResource(ResourceUtils.getDrawable(getContext(),"linkbrid_setpw_look"));
                }
                passwordEditText2.setSelection(passwordEditText2.length());
                isPasswordVisible2[0] = !isPasswordVisible2[0];
            }
        });

    }

    /**
     * Returns a watcher that rechecks every code input on each text change; the before and after
     * hooks do nothing.
     */
    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCodeInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    /**
     * Scans inputs fragment_code_input_1 through fragment_code_input_6 in order and stops at the
     * first empty one. For example, if input 3 is empty the loop breaks at i = 2 and OK is
     * disabled; only six non-empty inputs enable it. It needs getView() to be non-null, so it can
     * only run after the view exists.
     */
    private void checkCodeInputs() {
        boolean allInputsFilled = true;
        for (int i = 0; i < 6; i++) {
            int editTextId = ResourceUtils.getId(context, "fragment_code_input_" + (i + 1));
            LinkCustomEditText editText = getView().findViewById(editTextId);
            if (editText.getText().toString().isEmpty()) {
                allInputsFilled = false;
                break;
            }
        }
        codeOkButton.setEnabled(allInputsFilled);
    }

    /**
     * Verification currently only logs and has no other effect.
     */
    private void handleCodeOkButtonClick() {
        SDKLog.d(TAG, "OK Button clicked, handling code verification...");
    }

    /**
     * Clears focus and hides the keyboard for fragmentEmailInput. It does nothing while that field
     * is null, and guards against a null input method manager.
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

    /**
     * Builds a transparent shape with a 2-pixel stroke in the given color and 8-pixel corners.
     * GradientDrawable takes raw pixels, not dp, so the outline is thinner on denser screens.
     */
    private GradientDrawable createBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setStroke(2, color);
        background.setCornerRadius(8);
        return background;
    }

}
