/*
 * A small confirm dialog built in a fluent style: init() inflates view_alertdialog into a dialog
 * of style LinkkkkAlertDialogStyle, then setTitle, setMsg and the two button setters fill the
 * parts that are used, and show() arranges the buttons and shows it. Parts that are never set
 * stay hidden. A button runs its listener and then dismisses the dialog. With both buttons, the
 * negative one sits on the left and the positive one on the right with a divider between; a
 * single button takes the whole row.
 */
package com.android.splus.sdk.apiinterface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.ResourceUtils;

public class LinkAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public LinkAlertDialog(Context context) {
        this.context = context;
    }

    public LinkAlertDialog init() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "view_alertdialog"), null);
        txt_title = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_title"));
        txt_msg = (TextView) view.findViewById(ResourceUtils.getId(context, "txt_msg"));
        btn_neg = (Button) view.findViewById(ResourceUtils.getId(context, "btn_neg"));
        btn_pos = (Button) view.findViewById(ResourceUtils.getId(context, "btn_pos"));
        img_line = (ImageView) view.findViewById(ResourceUtils.getId(context, "img_line"));
        txt_title.setVisibility(View.GONE);
        txt_msg.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        img_line.setVisibility(View.GONE);

        dialog = new Dialog(context, ResourceUtils.getResourceId(context, "LinkkkkAlertDialogStyle", "style"));
        dialog.setContentView(view);
        // 85% of the screen width, whatever the orientation.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public LinkAlertDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public LinkAlertDialog setMsg(String msg) {
        txt_msg.setVisibility(View.VISIBLE);
        txt_msg.setText(msg);
        return this;
    }

    public LinkAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public LinkAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        bindButton(btn_pos, text, listener);
        return this;
    }

    public LinkAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        bindButton(btn_neg, text, listener);
        return this;
    }

    /**
     * The button runs the caller's listener, if any, then closes the dialog.
     */
    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        if (showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(ResourceUtils.getDrawable(context, "alertdialog_left_selector"));
            img_line.setVisibility(View.VISIBLE);
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(ResourceUtils.getDrawable(context, "alertdialog_right_selector"));
        } else if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(ResourceUtils.getDrawable(context, "alertdialog_single_selector"));
        } else if (showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(ResourceUtils.getDrawable(context, "alertdialog_single_selector"));
        }
        dialog.show();
    }
}
