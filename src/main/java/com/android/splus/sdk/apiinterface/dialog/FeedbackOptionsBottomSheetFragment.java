/*
 * The portrait form of FeedbackOptionsBottomSheetFragmentLan: the same option sheet, listener and
 * full-height behaviour, inflated from the portrait layout fragment_bottom_sheet_options.
 * OnOptionSelectedListener is the one inherited from the landscape class.
 */
package com.android.splus.sdk.apiinterface.dialog;

public class FeedbackOptionsBottomSheetFragment extends FeedbackOptionsBottomSheetFragmentLan {

    public FeedbackOptionsBottomSheetFragment() {
        super();
    }

    public FeedbackOptionsBottomSheetFragment(String[] options, OnOptionSelectedListener listener) {
        super(options, listener);
    }

    @Override
    protected String layoutName() {
        return "fragment_bottom_sheet_options";
    }
}
