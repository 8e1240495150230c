/*
 * Shared state of the account screens: the orientation flag that LinkBridFragmentActivity records
 * and every fragment reads to pick its portrait or landscape layout, and the email check the
 * email fields use before a code is sent.
 */
package com.android.splus.sdk.fragment;

import android.util.Patterns;

public class LinkBridFragmentModel {

    private static volatile LinkBridFragmentModel mLinkBridFragmentModel;

    /**
     * True until the activity reads a landscape configuration, so an undefined orientation keeps
     * the portrait layouts.
     */
    public boolean portrait = true;

    public static LinkBridFragmentModel share() {
        if (mLinkBridFragmentModel == null) {
            synchronized (LinkBridFragmentModel.class) {
                if (mLinkBridFragmentModel == null) {
                    mLinkBridFragmentModel = new LinkBridFragmentModel();
                }
            }
        }
        return mLinkBridFragmentModel;
    }

    /**
     * "name@mail.com" passes; null, "" and "name@" do not.
     */
    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
