/*
 * Shows the account centre's "more" screen and routes its two rows. The layout comes from the
 * portrait or landscape resource, depending on LinkBridFragmentModel.share().portrait. The back
 * and close buttons both hand control to the activity's back press. The password row either asks
 * the hosting LinkBridFragmentActivity for the set-password screen, or first sends a code to the
 * stored email through LinkTpHttpModel. The customer-service row fetches a URL through
 * CommonModel.get_cs, stores it in UserDataModel and opens CustomerServiceActivity. All resource
 * lookups go by name through ResourceUtils and use the context captured in onAttach, which the
 * fragment lifecycle runs before the views are built.
 */
package com.android.splus.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.privacyagreement.CustomerServiceActivity;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpCallBack;
import com.android.splus.sdk.apiinterface.tp_account.LinkTpHttpModel;
import com.android.splus.sdk.apiinterface.tp_account.LinkUserDataModel;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 账号中心的更多按钮
 * */

public class LinkBridAccountCenterMoreFragment extends Fragment {
    private static final String TAG = "LinkBridAccountCenterMoreFragment";
    /**
     * Set in onAttach and used for every ResourceUtils name-to-id lookup, so it must not be read
     * before the fragment is attached.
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
        // Both layouts are wired by the same onViewCreated code, so each must contain every view
        // id looked up there.
        int layoutId;
        //判断是否是竖屏
        if (LinkBridFragmentModel.share().portrait) {
            layoutId = ResourceUtils.getLayout(context, "linkbrid_fragment_account_center_more");
        } else {
            layoutId = ResourceUtils.getLayout(context, "linkbrid_fragment_accountcentermore_lan");
        }
        View view = inflater.inflate(layoutId, container, false);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 返回按钮
        ImageButton fragmentBackButton = view.findViewById(ResourceUtils.getId(context, "fragment_back_button"));
        fragmentBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        });
        // 关闭按钮
        ImageButton fragmentCloseButton = view.findViewById(ResourceUtils.getId(context, "fragment_close_button"));
        fragmentCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClearFocus();
                getActivity().onBackPressed();
            }
        });

        // 绑定或修改密码
        RelativeLayout RelativeLayout1 = view.findViewById(ResourceUtils.getId(context, "fragment_center_more_rel1"));
        ImageView rightIconImageView1 = view.findViewById(ResourceUtils.getId(context, "more_icon1"));
        // Swaps the arrow to its pressed drawable while the finger is down. Returning true on
        // ACTION_DOWN is what makes the later UP and CANCEL events arrive. Because this listener
        // consumes the touches, the click listener below runs only through the performClick call
        // made on UP.
        RelativeLayout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        rightIconImageView1.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    case MotionEvent.ACTION_UP:
                        rightIconImageView1.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        rightIconImageView1.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        return true;
                    default:
                        return false;
                }
            }
        });
        RelativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When binding_email is "1", a verification code goes to the stored email before
                // the next step. Any other value opens the set-password screen directly.
                if (LinkUserDataModel.getInstance().binding_email.equals("1")) {
                    //修改密码流程，发送验证码
                    LinkTpHttpModel.getInstance().send_code(getActivity(), LinkUserDataModel.getInstance().email,
                            "1", new LinkTpHttpCallBack() {
                                @Override
                                public void successCallBack(String successCode, JSONObject data) {
                                    // The next screen opens only after the code request reports
                                    // success; on failure the user stays here and sees the
                                    // server's message.
                                    toSetPwNext();
                                }

                                @Override
                                public void faileCallBack(String errorCode, String errorMsg) {
                                    // Shows the error text returned by the request unchanged.
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    toSetPw();
                }

            }
        });


        // 客服中心
        RelativeLayout RelativeLayout2 = view.findViewById(ResourceUtils.getId(context, "fragment_center_more_rel2"));
        ImageView rightIconImageView2 = view.findViewById(ResourceUtils.getId(context, "bind_icon2"));
        // Same press-feedback pattern as the first row, but its pressed state uses a differently
        // named drawable.
        RelativeLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        rightIconImageView2.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_rightpress"));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rightIconImageView2.setImageResource(ResourceUtils.getDrawable(getContext(), "linkbrid_center_right"));
                        v.performClick();
                        return true;
                    default:
                        return false;
                }
            }
        });
        SDKLog.d(TAG, "客服点位：" + UserDataModel.getInstance().positionJson);
        boolean showType = false;
        try {
            JSONArray jsonArray = UserDataModel.getInstance().positionJson.getJSONArray("sdk");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i).toString().equals("1003")) {
                    showType = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "customerServiceInputRel.setOnClickListener：");
                // Asks for the customer-service address for position "1003". Only result code "1"
                // continues, and in that case msg holds the URL. Any other code is dropped without
                // feedback.
                CommonModel.getInstance().get_cs(getActivity(), "1003", new CommonCallBack() {
                    @Override
                    public void callback(String code, String msg) {
                        if (code.equals("1")) {
                            // runOnUiThread makes the shared-model update and the activity start
                            // happen on the main thread, whichever thread delivers the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The URL is stored in the shared UserDataModel before the
                                    // activity starts, so it is set by the time
                                    // CustomerServiceActivity is created.
                                    UserDataModel.getInstance().customer_service_url = msg;
                                    SDKLog.d(TAG, "customer_service_url-showtype-：" + UserDataModel.getInstance().customer_service_url);
                                    Intent intent = new Intent(getActivity(), CustomerServiceActivity.class);
                                    intent.putExtra("type_str", "1");
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * 修改密码
     */
    private void toSetPw() {
        // If the host is some other activity, or the fragment is detached (getActivity() returns
        // null, so instanceof is false), the tap does nothing.
        if (getActivity() instanceof LinkBridFragmentActivity) {
            ((LinkBridFragmentActivity) getActivity()).switchToSetPasswordFragment();
        }
    }

    /**
     * 修改密码--下一步
     */
    private void toSetPwNext() {
        // Passes the email the code was just sent to, so the next screen works with the same
        // address.
        if (getActivity() instanceof LinkBridFragmentActivity) {
            ((LinkBridFragmentActivity) getActivity()).switchToSetPasswordNextFragment(LinkUserDataModel.getInstance().email);
        }
    }

    private void showUnBandDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int layout_dialog = ResourceUtils.getLayout(context, "linkbrid_fragment_dialog_unbandtip");
        View views = LayoutInflater.from(context).inflate(layout_dialog, null);
        builder.setView(views);
        final AlertDialog aDlg = builder.create();

        LinearLayout confirm_button_container1 = views.findViewById(ResourceUtils.getId(context, "confirm_button_container1"));
        confirm_button_container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDlg.dismiss();
            }
        });
        LinearLayout cancel_button_container1 = views.findViewById(ResourceUtils.getId(context, "cancel_button_container1"));
        cancel_button_container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDlg.dismiss();
            }
        });

        aDlg.show();
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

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
