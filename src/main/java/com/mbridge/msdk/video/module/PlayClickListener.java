/*
 * Handles a click on a play control by recording on the campaign whether a text view was clicked,
 * then either reporting "video_play_click" or, for reward template code 902, calling access$64900
 * instead.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class PlayClickListener extends ViewClickListener {
    final /* synthetic */ MBridgeVideoView$12 parent;

    PlayClickListener(MBridgeVideoView$12 outer) {
        this.parent = outer;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text views report click source 1, any other view source 2
        if((view instanceof TextView)) {
            this.parent.this$0.campaign.setTriggerClickSource(1);
        }
        else {
            this.parent.this$0.campaign.setTriggerClickSource(2);
        }

        // A missing template mode counts as not 902, so the null check must run first to keep
        // getTemplateCode off a null value.
        if(this.parent.this$0.campaign.getRewardTemplateMode() == null || this.parent.this$0.campaign.getRewardTemplateMode().getTemplateCode() != 902) {
            MBridgeVideoView.access$65000(this.parent.this$0, "video_play_click");
            return;
        }

        MBridgeVideoView.access$64900(this.parent.this$0);
    }
}
