/*
 * Shows a full-width dialog at the bottom of the screen that displays a share link and offers a
 * share button. Tapping the button first reports the platform through CommonModel.share_send. It
 * then copies UserDataModel's share_url to the clipboard, which is not necessarily the shareLink
 * text on screen, shows a toast and dismisses.
 */
package com.android.splus.sdk.apiinterface.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.UserDataModel;

public class LinkShareDialog extends Dialog {
    private Context mContext;
    private String shareLink;
    private String platform;

    public LinkShareDialog(Context context, String shareLink, String platform) {
        super(context);
        this.mContext = context;
        this.platform = platform;
        this.shareLink = shareLink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayout(mContext,"dialog_share"));

        // Show the dialog at the bottom with full width
        Window window = getWindow();
        if (window != null) {
            // The gravity and width are applied after setContentView so the window is anchored to
            // the bottom edge and spans the full width.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // Set shared link for the TextView
        TextView linkTextView = findViewById(ResourceUtils.getId(mContext,"linkTextView"));
        linkTextView.setText(shareLink);

        Button shareButton = findViewById(ResourceUtils.getId(mContext,"shareButton"));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share is reported before the copy is attempted and regardless of whether the
                // clipboard is available.
                CommonModel.getInstance().share_send(platform);
                // 获取 ClipboardManager 服务
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建一个新的剪贴板数据
                ClipData clip = ClipData.newPlainText("Shared Link", UserDataModel.getInstance().share_url);

                // 将数据放入剪贴板
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                // The success toast appears even when no clipboard service was returned and
                // nothing was copied.
                Toast.makeText(mContext, ResourceUtils.getString(mContext,"share_copy_suc"), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }
}
