/*
 * Hosts the account screens as fragments in one container. On first creation it records the screen
 * orientation in LinkBridFragmentModel, reads the starting screen from the intent and adds either
 * the account-center or the switch-account fragment. The public switch methods replace the
 * container's fragment with slide animations and push each change on the back stack, so Back
 * returns to the previous screen. Activity results go to whichever of the two Facebook-result
 * fragments is showing. close lets any fragment finish the activity from any thread.
 */
package com.android.splus.sdk.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class LinkBridFragmentActivity extends AppCompatActivity {

    private static final String TAG = "LinkBridFragmentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate");

        setContentView(ResourceUtils.getLayout(this, "linkbrid_fragment_main_activity"));

        // Read before any fragment is added, because fragments pick their portrait or landscape
        // layout from this shared flag in onCreateView.
        int orientation = getResources().getConfiguration().orientation;

        // Any other orientation value leaves the shared flag as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏模式
            LinkBridFragmentModel.share().portrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式

            LinkBridFragmentModel.share().portrait = true;
        }


        // On recreation the FragmentManager restores the earlier fragments itself, so adding a
        // start fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra defaults to the account center; an unrecognized value throws, which
            // aborts the activity's creation.
            int fragmentType = getIntent().getIntExtra(LinkBridFragmentType.fragmen_type, LinkBridFragmentType.AccountCenter);

            switch (fragmentType) {
                case LinkBridFragmentType.AccountCenter:
                    accountCenter();
                    break;
                case LinkBridFragmentType.SwitchAccount:
                    switchAccount(false);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown fragment type");
            }
        }

    }

    private void accountCenter() {
        LinkBridAccountCenterFragment accountCenterFragment = new LinkBridAccountCenterFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so this is the root screen and Back from it finishes
        // the activity.
        transaction.add(ResourceUtils.getId(this, "fragment_container"), accountCenterFragment);
        transaction.commit();
    }


    public void switchAccount(Boolean isSwitch)
    {
        
        LinkBridSwitchAccountFragment switchAccountFragment = new LinkBridSwitchAccountFragment();
        Bundle bundle = new Bundle();
        // Passes isSwitch to the fragment under "is_switch"; onCreate passes false.
        bundle.putBoolean("is_switch", isSwitch);
        switchAccountFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order: enter and exit for this change, then enter and exit
        // when Back pops it.
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), switchAccountFragment);
        // Each switch from the account center adds one unnamed back-stack entry, so repeated
        // switches stack screens that Back unwinds one at a time. The first-login page (isSwitch
        // false) is the root screen, so Back from it finishes the activity.
        if (isSwitch) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }


    public void binding()
    {

        // Shows the bind-email fragment without arguments, using the same animations and
        // back-stack handling as switchAccount.
        LinkBridBindEmailFragment switchAccountFragment = new LinkBridBindEmailFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), switchAccountFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void switchToLinkEnterCodeFragment()
    {

        // Opens the code-entry fragment with no arguments bundle, with the standard slide
        // animations and a back-stack entry.
        LinkBridEnterCodeFragment codeFragment = new LinkBridEnterCodeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), codeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }



    public void switchToSetPasswordFragment()
    {
        LinkBridSetPasswordFragment setPasswordFragment = new LinkBridSetPasswordFragment();

        Bundle bundle = new Bundle();
        // Marks the set-password fragment with "is_setpassword" set to true.
        bundle.putBoolean("is_setpassword", true);
        setPasswordFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), setPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void switchToSetPasswordNextFragment(String email)
    {
        LinkBridSetPasswordNextFragment  setPasswordFragment  = new LinkBridSetPasswordNextFragment();

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        // Passes the email and a fixed type "1" to the next set-password step.
        bundle.putString("type", "1");
        setPasswordFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), setPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    public void switchToLinkPasswordLoginFragment()
    {
        // Shows the password-login fragment the same way, without arguments.
        LinkBridPasswordLoginFragment linkPasswordLoginFragment = new LinkBridPasswordLoginFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_right"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_in_left"),
                ResourceUtils.getAnim(this, "linkbrid_fragment_slide_out_right")
        );
        transaction.replace(ResourceUtils.getId(this, "fragment_container"), linkPasswordLoginFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "生命周期onActivityResult");

        // 获取当前的 Fragment
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(ResourceUtils.getId(this, "fragment_container"));

        if (currentFragment instanceof LinkBridSwitchAccountFragment) {
            // 如果当前的 Fragment 是 LinkBridSwitchAccountFragment，就更新它
            LinkBridSwitchAccountFragment fragment = (LinkBridSwitchAccountFragment) currentFragment;
            fragment.onFacebookLoginResult(requestCode, resultCode, data);


        } else if (currentFragment instanceof LinkBridAccountCenterFragment) {
            // 如果当前的 Fragment 是 LinkBridAccountCenterFragment，就更新它
            LinkBridAccountCenterFragment fragment = (LinkBridAccountCenterFragment) currentFragment;
            fragment.onFacebookLoginResult(requestCode, resultCode, data);

            
        } else {
            // 当前的 Fragment 不是预期类型时记录错误
            Log.e(TAG, "Unexpected Fragment type: " + (currentFragment != null ? currentFragment.getClass().getName() : "null"));
        }

        

    }


    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void close()
    {
        // Posts finish to the main looper so callers on any thread can end the whole flow, along
        // with every fragment it holds.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

}
