/*
 * A full-screen dialog-style activity that shows one of two panels, chosen by the "show_type"
 * intent extra: a customer-service prompt or a small privacy-refusal prompt. Each panel has two
 * variants of its layout, picked by Phoneuitl.is_pro. In the privacy panel, agreeing records
 * consent in preferences and calls the shared gdpr_commonCallBack in UserDataModel. The other
 * button hands off to LinkGDPRActivity. In the service panel, the orange button opens help through
 * PayManager, and the close label just finishes.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.splus.sdk.apiinterface.AihelpCallBack;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.HashMap;

public class LinkGDPR_small_Activity extends Activity {
	private static final String TAG = "LinkGDPR_small_Activity";
	private CommonCallBack mCommonCallBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Full screen must be set before setContentView so the window is laid out without the
		// status bar from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent=getIntent();
		String show_type=intent.getStringExtra("show_type");
		Log.d(TAG, "show_type:"+show_type);
		// Only the exact string "1" selects the customer-service panel; any other value, or no
		// extra at all, shows the privacy panel.
		if (Phoneuitl.not_empty(show_type) && show_type.equals("1")) {
			// 展示客服界面
			String content=intent.getStringExtra("content");
			// Defaults a missing extra to an empty string so the setup methods never receive null.
			if (content==null) {
				content="";
			}
			// Each branch inflates its layout before the setup call, because the setup methods
			// look up views that exist only in that layout.
			if (Phoneuitl.is_pro(this)) {
				setContentView(ResourceUtils.getLayout(this, "activity_link_customer_servicer"));
				creatCSUI(content);
			}else {
				setContentView(ResourceUtils.getLayout(this, "activity_link_customer_servicer_lan"));
				creatCSUI_LAN(content);
			}
		}else {
			// 展示隐私界面
			if (Phoneuitl.is_pro(this)) {
				setContentView(ResourceUtils.getLayout(this, "activity_link_small_gdpr"));
			}else {
				setContentView(ResourceUtils.getLayout(this, "activity_link_small_gdpr_lan"));
			}
			creatUI();
		}

		
	}

	/**
	 * Wires the two buttons of the privacy panel; the back key is blocked, so these buttons are
	 * the only way out of this screen.
	 */
	private void creatUI() {
		TextView agree_btn=findViewById(ResourceUtils.getId(this, "gdpr_refuse_agree_btn"));
		TextView disagree_btn=findViewById(ResourceUtils.getId(this, "gdpr_refuse_close"));
		agree_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartLogModel.getInstance().start_up2040("2041", "点击了拒绝按钮再同意", "成功");
				// Stores the consent flag and the current version code as "showPrivacy_code"
				// before running the callback, so the consent is already saved when the callback
				// runs.
				SPUtil.put(LinkGDPR_small_Activity.this, "have_agree", "1");
				SPUtil.put(LinkGDPR_small_Activity.this, "showPrivacy_code", UserDataModel.getInstance()._verson_code);
				// Notifies the shared GDPR callback with status "1" and "agree", then closes this
				// screen.
				UserDataModel.getInstance().gdpr_commonCallBack.callback("1", "agree");
				LinkGDPR_small_Activity.this.finish();
			}
		});
		
		disagree_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onClick already runs on the UI thread, so runOnUiThread runs this at once, and
				// LinkGDPRActivity is started before finish() closes this screen.
				LinkGDPR_small_Activity.this.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent=new Intent(LinkGDPR_small_Activity.this,LinkGDPRActivity.class);
						startActivity(intent);
					}
					});
				LinkGDPR_small_Activity.this.finish();
			}
		});
	}
	
	/**
	 * Styles and wires the customer-service panel for the layout used when is_pro is true; it
	 * differs from creatCSUI_LAN only in the view ids it looks up.
	 */
	private void creatCSUI(String content) {
		LinearLayout back= (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "cs_back_pro", "id"));
		GradientDrawable drawable_s = new GradientDrawable();
		drawable_s.setColor(Color.parseColor("#D1D1D1"));
		// The corner radius is in pixels, so the same value looks smaller on denser screens.
		drawable_s.setCornerRadius(5);
		back.setBackground(drawable_s);
		Button click_btn=(Button) findViewById(ResourceUtils.getId(this, "cs_click_btn"));
		// 设置按钮的样式
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(5);
		int color=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorOrange", "color"),null);
		drawable.setColor(color);

		GradientDrawable drawable_pre = new GradientDrawable();
		drawable_pre.setCornerRadius(5);
		int color_pre=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorOrangeHigh", "color"),null);
		drawable_pre.setColor(color_pre);
        
		// The pressed state must be added before the empty state set, because the empty set
		// matches every state and the first matching entry wins.
		StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed }, drawable_pre);
        selector.addState(new int[] { }, drawable);
        
        click_btn.setBackground(selector);
        // 设置按钮点击事件
        click_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "打开客服页面");
				openCS();
			}
		});
        // Leaves the label's text from the layout in place unless the caller supplied content.
        if (Phoneuitl.not_empty(content)) {
			TextView content_tv=(TextView) findViewById(ResourceUtils.getId(this, "cs_midLabel_text"));
			content_tv.setText(content);
		}
        // 设置关闭按钮
        TextView cs_close=findViewById(ResourceUtils.getId(this, "cs_close_button"));
        int color_click=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorGDPRMid", "color"),null);
        int color_text=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "alertdialog_line", "color"),null);
        // The entries are matched in order: pressed shows the "alertdialog_line" color, and any
        // other state falls back to "colorGDPRMid".
        ColorStateList colorlist = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // 按住
                        new int[]{}            // 默认
                },
                new int[]{
                		color_text,
                		color_click
                }
        );
        cs_close.setTextColor(colorlist);
        // Closing finishes the activity without calling any callback.
        cs_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        LinkGDPR_small_Activity.this.finish();
			}
		});
	}
	
	/**
	 * Same setup as creatCSUI, but it uses the "_lan" ids from the other layout.
	 */
	private void creatCSUI_LAN(String content) {
		LinearLayout back= (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "cs_back_lan", "id"));
		GradientDrawable drawable_s = new GradientDrawable();
		drawable_s.setColor(Color.parseColor("#D1D1D1"));
		drawable_s.setCornerRadius(5);
		back.setBackground(drawable_s);
		Button click_btn=(Button) findViewById(ResourceUtils.getId(this, "cs_click_btn"));
		// 设置按钮的样式
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(5);
		int color=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorOrange", "color"),null);
		drawable.setColor(color);

		GradientDrawable drawable_pre = new GradientDrawable();
		drawable_pre.setCornerRadius(5);
		int color_pre=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorOrangeHigh", "color"),null);
		drawable_pre.setColor(color_pre);
        
		StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed }, drawable_pre);
        selector.addState(new int[] { }, drawable);
        
        click_btn.setBackground(selector);
        // 设置按钮点击事件
        click_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "打开客服页面");
				openCS();
			}
		});
        // Uses the "_lan" label id, since the other layout names its views differently.
        if (Phoneuitl.not_empty(content)) {
			TextView content_tv=(TextView) findViewById(ResourceUtils.getId(this, "cs_midLabel_text_lan"));
			content_tv.setText(content);
		}
        // 设置关闭按钮
        TextView cs_close=findViewById(ResourceUtils.getId(this, "cs_close_button_lan"));
        int color_click=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "colorGDPRMid", "color"),null);
        int color_text=ResourcesCompat.getColor(getResources(), ResourceUtils.getResourceId(this, "alertdialog_line", "color"),null);
        ColorStateList colorlist = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed}, // 按住
                        new int[]{}            // 默认
                },
                new int[]{
                		color_text,
                		color_click
                }
        );
        cs_close.setTextColor(colorlist);
        cs_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        LinkGDPR_small_Activity.this.finish();
			}
		});
	}
	
	// 打开客服
	private void openCS() {
		// Picks help tag "1004" by default, or "1005" when UserDataModel holds a non-empty
		// oauth_code.
		String tag_id="1004";
		if (Phoneuitl.not_empty(UserDataModel.getInstance().oauth_code)) {
			tag_id="1005";
		}
		// The status and data passed to this callback are not used, so this screen stays open
		// whatever the help call reports.
		PayManager.getInstance().aihelp_cs_faq("1", tag_id, new AihelpCallBack() {
			
			@Override
			public void callBack(String status, HashMap<String, String> data) {
				
			}
		});
	}

	/**
	 * Skipping super.onBackPressed() makes the back key do nothing, so the user must leave through
	 * one of the buttons.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}
	
	/**
	 * The lifecycle overrides below only log each transition, after the superclass call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

}
