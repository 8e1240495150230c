/*
 * Shows an array of strings as a tappable list in a Material bottom sheet that opens fully
 * expanded at full screen height. onCreateView builds the list from the array given to the
 * constructor, and a tap sends the chosen text and its index to the listener, then dismisses.
 * onCreateDialog waits until the dialog is shown, then forces the sheet open with a peek height of
 * 0. It dismisses the fragment whenever the sheet reaches the hidden or collapsed state, so
 * dragging it down closes it instead of leaving a strip.
 */
package com.android.splus.sdk.apiinterface.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FeedbackOptionsBottomSheetFragmentLan extends BottomSheetDialogFragment {

    public static final String TAG = "FeedbackOptionsBottomSheetFragmentLan";
    /**
     * Row positions in the list map one-to-one onto indexes of this array, which the click handler
     * reads directly.
     */
    private String[] options;
    private OnOptionSelectedListener listener;

    /**
     * Used by the FragmentManager when it restores the sheet after the host is recreated. The
     * options and the listener are not saved, so a restored sheet shows an empty list.
     */
    public FeedbackOptionsBottomSheetFragmentLan() {
        this(new String[0], null);
    }

    public FeedbackOptionsBottomSheetFragmentLan(String[] options, OnOptionSelectedListener listener) {
        this.options = options;
        this.listener = listener;
    }

    /**
     * The landscape layout; the portrait FeedbackOptionsBottomSheetFragment returns its own.
     */
    protected String layoutName() {
        return "fragment_bottom_sheet_options_lan";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and the list id are looked up by resource name at runtime through
        // ResourceUtils, not through generated R constants.
        View view = inflater.inflate(ResourceUtils.getLayout(getActivity(),layoutName()), container, false);
        ListView listView = (ListView) view.findViewById(ResourceUtils.getId(getContext(),"options_list_view"));
        // Each string becomes one plain text row in array order, so row 0 shows options[0].
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, options);
        listView.setAdapter(adapter);

        // Tapping the third row gives position 2, so the listener receives options[2] and 2. With
        // a null listener the tap still closes the sheet.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (listener != null) {
                listener.onOptionSelected(options[position], position); // 回调返回选中的选项
            }
            dismiss(); // 关闭底部弹窗
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // 设置对话框的显示监听器，监听顶层视图
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            // 获取根布局
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // 设置为展开状态
                // With a peek height of 0 the collapsed state has no visible height, and the
                // callback below treats collapsing as closing.
                behavior.setPeekHeight(0); // 设置最小高度为0
                // 设置布局的高度为全屏
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // The container gets MATCH_PARENT height so the expanded sheet fills the screen
                // even when the list is short.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT; // 设置为全屏
                bottomSheet.requestLayout(); // 重新请求布局
                // 添加 BottomSheetCallback 监听状态变化
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        SDKLog.d(TAG, "onStateChanged：" + newState);
                        // Both hidden and collapsed count as closed. Other states, such as
                        // dragging or settling, are only logged.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            // 关闭对话框
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Called once per tap, before the sheet is dismissed.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(String selectedOption, int position);
    }
}
