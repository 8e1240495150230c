/*
 * Builds the binding screen. It inflates a portrait or landscape layout according to the shared
 * LinkBridFragmentModel portrait flag, then wires the matching set of views. Both variants connect
 * a close button, an email field with a clear button, and a next button whose enabled state
 * follows whether the field has text. Next hands control to the host activity through
 * switchToLinkEnterCodeFragment, while the social, skip and login buttons only show toasts.
 * onCreateView and onViewCreated read the same flag, so the inflated layout and the ids looked up
 * always come from the same orientation.
 */
package com.android.splus.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;

public class LinkBridBindingFragment extends Fragment {

    private static final String TAG = "LinkBridBindingFragment";
    /**
     * Captured in onAttach so that resource lookups by name have a Context before onCreateView
     * runs; nothing in this class clears it afterwards.
     */
    private Context context;
    private EditText fragmentEmailInput;
    private ImageButton nextButton;
    private ImageButton fragmentClearButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns the Context saved in onAttach, which is null before the fragment is first attached.
     */
    public Context getFragmentContext() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout name is picked by the shared portrait flag, and onViewCreated checks the same
        // flag so the wiring matches the views that were inflated.
        if (LinkBridFragmentModel.share().portrait){
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_binding"), container, false);
        }
        return inflater.inflate(ResourceUtils.getLayout(context, "linkbrid_fragment_binding_landscape"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two wiring methods look up different ids and cast to different view types, so each
        // one only works on the layout inflated for its own orientation.
        if(LinkBridFragmentModel.share().portrait){
            creat_portrait(view);
        } else {
            creat_landscape(view);
        }
    }

    /**
     * Wires the landscape layout, where the Google, Facebook and skip controls are an ImageButton,
     * an ImageButton and a TextView rather than the LinearLayout rows of the portrait layout.
     */
    private void creat_landscape(View view) {
        ImageButton closeButton = view.findViewById(ResourceUtils.getId(context, "linkbrid_close_button"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so that soft input does not stay open over
                // the screen shown next.
                hideKeyboardAndClearFocus();
                // Close is handled as a back press, so the host activity's back handling decides
                // what is popped or finished.
                getActivity().onBackPressed();
            }
        });

        fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_email_input"));
        fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        nextButton = view.findViewById(ResourceUtils.getId(context, "fragment_next_button"));
        // Next starts enabled even though the field starts empty; it is only disabled once the
        // text watcher sees the text become empty.
        nextButton.setEnabled(true);

        fragmentEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG,"onFocusChange：");
                if (hasFocus) {
                    // The keyboard is requested only when focus is gained. SHOW_IMPLICIT lets the
                    // system decline, because the user did not explicitly ask for input.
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
                // Any non-empty text enables next and no email format check is made here. For
                // example, typing "a" enables it, and deleting back to length 0 disables it and
                // swaps the image.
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

        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above with length 0, which disables the
                // next button again.
                fragmentEmailInput.setText("");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check keeps the cast from failing under another host activity; in
                // that case the click does nothing.
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).switchToLinkEnterCodeFragment();
                }
            }
        });

        // These lookups use getContext(), which gives the attached Context while the fragment is
        // attached, the same one stored in the context field.
        ImageButton googleLoginButton = view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_bind_google_button"));
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Google Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        ImageButton facebookLoginButton =view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_bind_facebook_button"));
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "fb Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        TextView skipButton =view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_bind_skip_button"));
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "skipButton Clicked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wires the portrait layout. The first half matches creat_landscape step for step, and the
     * second half binds four LinearLayout login rows that each only show a toast.
     */
    private void creat_portrait(View view) {
        //关闭按钮
        ImageButton closeButton = view.findViewById(ResourceUtils.getId(context, "linkbrid_close_button"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then leaves through the host's back handling, as in
                // the landscape close button.
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        });

        fragmentEmailInput = view.findViewById(ResourceUtils.getId(context, "fragment_email_input"));
        fragmentClearButton = view.findViewById(ResourceUtils.getId(context, "fragment_clear_button"));
        nextButton = view.findViewById(ResourceUtils.getId(context, "fragment_next_button"));
        // Starts enabled, as in landscape; the watcher below disables it only when the text
        // becomes empty.
        nextButton.setEnabled(true);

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
                // A length of at least one enables next and shows the normal image; empty text
                // disables it and shows the gray image.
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

        fragmentClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher with empty text, so next is disabled again.
                fragmentEmailInput.setText("");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches screens only under a LinkBridFragmentActivity host; under any other
                // activity the click is ignored.
                if (getActivity() instanceof LinkBridFragmentActivity) {
                    ((LinkBridFragmentActivity) getActivity()).switchToLinkEnterCodeFragment();
                }
            }
        });

        //登录方式
        LinearLayout googleLoginButton = (LinearLayout) view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_google_login_button"));
        // The casts to LinearLayout rely on the portrait layout defining these ids as
        // LinearLayouts; the landscape layout uses different ids and types.
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Google Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout facebookLoginButton = (LinearLayout) view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_facebook_login_button"));
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "fb Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout emailLoginButton = (LinearLayout) view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_pw_login_button"));
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "pw Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout guestLoginButton = (LinearLayout) view.findViewById(ResourceUtils.getId(getContext(), "linkbrid_guest_login_button"));
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "guest Login Button Clicked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by the close buttons. It clears the field's focus and then asks the input method
     * manager to hide the keyboard using the field's window token. It does nothing if the email
     * field has not been looked up yet.
     */
    private void hideKeyboardAndClearFocus() {
        if (fragmentEmailInput != null) {
            fragmentEmailInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, so the hide call is guarded.
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragmentEmailInput.getWindowToken(), 0);
            }
        }
    }

}
