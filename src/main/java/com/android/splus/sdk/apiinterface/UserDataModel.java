/*
 * Keeps the SDK's process-wide state in one lazily created instance whose public fields are filled
 * and read by other classes, and provides helpers built on that state. Request signing works in
 * two steps: getBaseMap gathers global identifiers from the instance plus locale and version data,
 * then getMD5Sing1 merges them into the given parameters, sorts by key and hashes the joined text.
 * Update dialogs report the user's choice through listeners held on the instance, which must be
 * registered before the buttons are tapped. Privacy and verification screens are started as
 * activities on the UI thread. The JSON readers copy parts of server responses into fields such as
 * tp_id, positionList, customerFeedbackObject and the ss_ga_content strings.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.splus.sdk.apiinterface.privacyagreement.H5VerificationActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkAnc_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.LinkGDPRActivity;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.android.splus.sdk.apiinterface.privacyagreement.UpdateInAPP_Dialog;
import com.android.splus.sdk.apiinterface.privacyagreement.Update_app_Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataModel {
    private static final String TAG = "UserDataModel";
    private static volatile UserDataModel mUserDataModel;

    /**
     * Returns the shared instance and creates it on the first call; the second null check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static UserDataModel getInstance(){
    	if (mUserDataModel == null) {
    		synchronized (UserDataModel.class) {
    			if (mUserDataModel == null) {
    				mUserDataModel = new UserDataModel();
    			}
    		}
    	}
    	return mUserDataModel;
    }

	/**
	 * Most string fields start as "" rather than null; getBaseMap copies several of them on every
	 * call, so a new value is signed from the next call on, and one left empty is signed as
	 * "key=|".
	 */
	public String oauth_code = "";
	public String bang_account_oauth_code = "";
	public String check_order_oauth_code = "";
	public String cate_id = "";
	public String game_id = "";
	public String package_id = "";
	public String channel_id = "";
	public String package_name = "";
	public String udid = "";
	public String adid = "";
	public String gps_adid = "";
	public String pust_token = "";
	public String base_url = "";
	public String base_data_url = "";
	public String base_log_url = "";
	public String base_ad_url = "";
	public String base_news_url = "";
	public String base_token_url = "";
	public String google_token = "";
	public String adjust_token = "";
	public String adjust_first_event_token = "";
	public String adjust_secret_id = "";
	public String country_code = "";
	public String adjust_secret_info1 = "";
	public String adjust_secret_info2 = "";
	public String adjust_secret_info3 = "";
	public String adjust_secret_info4 = "";
	public String splash_action = "";
	public String user_choice_pay = "";
	public String role_level = "";
	public String adjust_tracker = "";
	public String ad_signv2 = "";
	public String is_segment = "";
	public String is_sdk_appkey = "";
	public String order_id = "";
	public String game_order_id = "";
	public String product_id = "";
	public String show_payMsg_id = "";
	public String open_id = "";
	public String binding_gg = "";
	public String binding_fb = "";
	public String have_initSDK = "";
	public String tp_id = "";
	/**
	 * A boxed Boolean that starts as false.
	 */
	public Boolean isUpdate = false;
	public String version_name = "";
	public String version_code = "";
	public String ayment_currency = "";
	public String ayment_currency_price = "";
	public String no_splash = "";
	public String not_splash = "";
	public String roleDataJsonString = "";
	/**
	 * Stays null until assigned.
	 */
	public HashMap<String, Object> roleDataParams;
	/**
	 * Set by each role upload and cleared by each login, so the first upload after a login shows
	 * the floating button for that role.
	 */
	public boolean roleUploadedSinceLogin;
	public String order_json = "";
	public String is_test = "";
	public String _verson_code = "";
	public String _partner = "";
	/**
	 * The only string field here with a non-empty default.
	 */
	public String order_tracking_code = "1003";
	public String task_id = "";
	public String update_mode = "";
	public String update_access_type = "";
	public String update_url = "";
	public String update_title = "";
	public String update_content = "";
	public String start_up_session_id = "";
	public UserAccount userAccount;
	public String model_name = "";
	public String device_name = "";
	public String system_version = "";
	public String brand = "";
	public LoginCallBack mLoginCallBack;
	public String termsActivity_url = "";
	public AihelpCallBack mAihelpCallBack;
	public String url_privacy = "";
	public String url_service = "";
	public String url_commercial_transactions = "";
	public String url_payment_services = "";
	public PushNotificationsCallBack pushNotificationsCallBack;
	public CommonCallBack customerFeedbackCallback;
	public JSONObject customerFeedbackObject;
	public CommonCallBack gamesBack;
	public CommonCallBack ancBack;
	public CommonCallBack wayBack;
	public CommonCallBack gdpr_commonCallBack;
	public JSONObject positionJson;
	public List<String> positionList;
	public String authorize_title = "";
	public String authorize_content = "";
	public String authorize_content2 = "";
	public String authorize_content3 = "";
	public String cut_url = "";
    public String rec_show = "";
    public String rec_tips = "";
    public String hw_aaid = "";
    public String hw_oaid = "";
    public String hw_odid = "";
    public String carrierId = "";
    public String hw_currency = "";
	public String rec_cut_type = "";
	public String goods_name = "";
	public String announcement_show = "";
	public String page_language = "";
	public String customer_service_url = "";
	public String faq_url = "";
	public String survey_url = "";
	public String refreshToken = "";
	public String is_intercept = "";
	public String announcement_title = "";
	public String announcement_content = "";
	public String is_redirect = "";
	public String redirect_url = "";
	public String url_access_type = "";
	public String log_out_type = "";
	public String logout_title = "";
	public String logout_content_mark = "";
	public String logout_cooldown_time = "";
	public String logout_content = "";
	public String dma_content = "";
	public String dma_title = "";
	public String logout_type = "";
	public String is_device_account_exists = "";
	public String oaid = "";
	public String is_display = "";
	public String forcibly_authorized = "";
	public String fb_email = "";
	public String tt_business_id = "";
	public String line_channel_id = "";
	public String twitter_client_id = "";
	public String twitter_client_secret = "";
	public String twitter_callback_url = "";
	public String iaa_test = "";
	public String not_googleplay = "";
	public JSONObject payCancelJson;
	public CommonCallBack logout_user_callback;
	public CommonCallBack notificationSettings_callback;
	public CommonCallBack ratingGuide_callback;
	public boolean send_push = false;
	public boolean initSuccess = false;
	public boolean open_TermsActivity = false;
	public String push_jsonStr  = "";
	public String tp_user_info = "";
	public String share_url = "";
	public String show_vn = "";
	public String share_content = "";
	public String miss_adsign_check = "";
	public String default_currency_type = "";
	public String default_currency_symbol = "";
	public boolean survey_open = false;
	/**
	 * Starts as null.
	 */
	public RechargeBean sub_rechargeBean = null;
	public String ss_ga_content_close = "";
	public String ss_ga_content_open = "";
	public String third = "";
	public String vk_appid = "";
	public String vk_token_url = "";
	/**
	 * Float button state from /sdkFloats/getInfo: the icon URL, the notice badges
	 * (have_notice_data is either of them), and whether the customer-service ("0" hides it) and
	 * setting ("1" shows it) entries appear.
	 */
	public String mFloatIconUrl = "";
	public boolean floatNoticeBadgeCustomerService = false;
	public boolean floatNoticeBadgeSurvey = false;
	public boolean have_notice_data = false;
	public String isShowCustomerService = "";
	public String isShowFloatSetting = "";

	public String getBase_url() {
		return base_url;
	}

	public String getBase_log_url() {
		return base_log_url;
	}

	/**
	 * Told when a questionnaire opened from the float panel has been completed, with its recode
	 * id and its row in the panel.
	 */
	public interface FloatQuestionCompleteListener {
		void onQuestionComplete(String recodeId, int position);
	}

	/**
	 * Only the panel opened last is told; each setter call replaces the earlier listener.
	 */
	private FloatQuestionCompleteListener floatQuestionCompleteListener;

	public void setFloatQuestionCompleteListener(FloatQuestionCompleteListener listener) {
		floatQuestionCompleteListener = listener;
	}

	/**
	 * 浮窗问卷完成通知
	 */
	public void notifyFloatQuestionComplete(String recodeId, int position) {
		if (floatQuestionCompleteListener != null) {
			floatQuestionCompleteListener.onQuestionComplete(recodeId, position);
		}
	}

	/**
	 * Reads the "adjust_adid" preference through SPUtil with "" as the default. Returns it when
	 * non-empty, and "" when it is empty or when reading or casting throws, for example if a
	 * non-String value is stored under that key.
	 */
	public static String getAdid(Activity mActivity) {
		String adid = "";
		try {
			adid = (String) SPUtil.get(mActivity, "adjust_adid", "");
			if (adid.length() > 0 && adid != null) {
				return adid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /** android_id + 伪设备ID
     */
    public static String getIMEIDeviceId(Context context) {
        // Joins the android ID directly to the pseudo device ID, so "ab12" and "35xy" give
        // "ab1235xy". Returns "" only when both parts are one character or shorter; a single
        // usable part is still returned. Any exception, such as a null part, also yields "".
        try {
            String device_id = Phoneuitl.get_androidID(context);
            String imei = Phoneuitl.getUniquePsuedoDeviceID();
            if (device_id.length() <= 1 && imei.length() <= 1) {
                return "";
            }
            return  device_id + imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Builds pwd_len characters from the 35-entry table of lowercase letters and digits 1–9.
	 * nextInt(35) yields 0–34, which always lies inside the table, so each pass appends exactly
	 * one character. A pwd_len of zero or less returns "".
	 */
	public static String genRandomNum(int pwd_len){
        //35是26个字母+9个数字（不含0）
        final int  maxNum = 35;
        int i;  //生成的随机数
        int count = 0; //生成的密码的长度
        char[] str = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
                't', 'u', 'v', 'w', 'x', 'y', 'z', '1', '2', '3', '4',
                '5', '6', '7', '8', '9' };

        StringBuffer pwd = new StringBuffer("");
        Random r = new Random();
        while(count < pwd_len){
            //生成随机数，取绝对值，防止生成负数，
            i = Math.abs(r.nextInt(maxNum));  //生成的数最大为35-1
            //如果下标在数组范围内
            if (i >= 0 && i < str.length) {
                pwd.append(str[i]);
                count ++;
            }
        }
        return pwd.toString();
    }

    /**参数按key排序后拼接，加上key生成md5签名
     */
    @SuppressWarnings("unchecked")
    public static String getMD5Sing1(Map params) {
        // Changes the given map: the global entries are added to it, and where a key such as
        // game_id is in both, the global value replaces the given one.
        params.putAll(getBaseMap());  // 加入全局参数
        List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(params.entrySet());

        // String.compareTo orders keys by UTF-16 code unit, so uppercase keys come before
        // lowercase ones and "a_b" comes before "ab".
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }

        });

        // The LinkedHashMap keeps the sorted order for the loop below.
        Map<String, Object> map = new LinkedHashMap<String, Object>();// 排序后
        for (Map.Entry<String, Object> item : infoIds) {
            map.put(item.getKey(), item.getValue());
        }

        Set<String> keys = map.keySet();
        String[] key = keys.toArray(new String[keys.size()]);
        StringBuilder str = new StringBuilder("");
        // Null values are skipped but empty strings are kept. For example, {b:"2", a:"1", c:null}
        // plus the base entries yields "a=1|b=2|…" with c absent, and every pair, the last
        // included, ends with "|".
        for (String k : key) {

            if (map.get(k) != null) {// 跳过值为空的参数
                str.append(k).append("=").append(map.get(k)).append("|");
            }

        }

        // The constant suffix follows the final "|", and the whole text is passed to
        // MD5Util.getMd5toLowerCase.
        return MD5Util.getMd5toLowerCase(str.toString() + "SIGN_KEY_PLACEHOLDER");
    }

    /** 签名用的全局参数
     */
    public static  Map<String, String> getBaseMap(){
        // A new map is built on every call, so it reflects the instance fields at that moment;
        // os_id is always "1".
        Map<String, String> params = new HashMap<>();
        String category_id = UserDataModel.getInstance().cate_id;
        String os_id = "1";
        String gameid = UserDataModel.getInstance().game_id;
        String packageid = UserDataModel.getInstance().package_id;
        String channelid = UserDataModel.getInstance().channel_id;
        String countryCode = UserDataModel.getInstance().country_code;
        String uuid = UserDataModel.getInstance().udid;
        String adjust_adid = UserDataModel.getInstance().adid;

        params.put("cate_id",category_id);
        params.put("os_id",os_id);
        params.put("game_id",gameid);
        params.put("package_id",packageid);
        params.put("channel_id",channelid);
        params.put("country_code",countryCode);
        params.put("udid",uuid);
        params.put("adid", adjust_adid);
        // 加上language、version、gps_adid:
        String locale = Phoneuitl.getLan_locale();
        params.put("locale", locale);
        params.put("version_name", getInstance().version_name);
        params.put("version_code", getInstance().version_code);
        params.put("gps_adid", getInstance().gps_adid);

        return params;
    }

	/**
	 * Receives the forced-update dialog's result; its confirm button sends "2".
	 */
	public interface OnItemClickListener {
		public void onItemClick(String code);
	}

	/**
	 * Receives the optional-update dialog's result: "1" from the agree button and "2" from the
	 * later button.
	 */
	public interface OnItem_Noenforce_Listener {
		public void onItemClick(String code);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setOnItem_Noenforce_Listener(OnItem_Noenforce_Listener no_listener) {
		noe_Listener = no_listener;
	}

	/**
	 * Each setter replaces the previous listener. Only one of each kind is held, and on the shared
	 * instance it serves every caller.
	 */
	private OnItemClickListener mListener;
	private OnItem_Noenforce_Listener noe_Listener;

	/**
	 * Kept so the click handlers can dismiss them; each show call replaces the earlier reference.
	 */
	Update_app_Dialog update_dialog;
	UpdateInAPP_Dialog update_noenforce_dialog;
	LinkAnc_Dialog linkAnc_dialog;

	/**
	 * Stores the version code and callback on the shared instance before LinkGDPRActivity starts,
	 * so they are already set when it opens. Posting through runOnUiThread lets this be called
	 * from any thread.
	 */
	public void showPrivacy(Activity mActivity, String verson_code, CommonCallBack back) {
		UserDataModel.getInstance()._verson_code = verson_code;
		UserDataModel.getInstance().gdpr_commonCallBack = back;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent mIntent = new Intent(mActivity, LinkGDPRActivity.class);
				mActivity.startActivity(mIntent);
			}
		});
	}

	/**
	 * Builds and shows the dialog directly, without runOnUiThread, so it has to be called on the
	 * UI thread. The close button is hidden, leaving confirm as the only choice.
	 */
	public void show_update_enforce(final Activity mActivity) {
		update_dialog = new Update_app_Dialog(mActivity);
		TextView Tv_Note = (TextView) update_dialog.findViewById(ResourceUtils.getId(mActivity, "tv_note_r"));
		Tv_Note.setText(UserDataModel.getInstance().update_title);
		TextView Tv_Content = (TextView) update_dialog.findViewById(ResourceUtils.getId(mActivity, "tv_privacy_refuse_tips"));
		TextView Tv_Confirm = (TextView) update_dialog.findViewById(ResourceUtils.getId(mActivity, "btn_enter_refuse"));
		Tv_Confirm.setText(ResourceUtils.getString(mActivity, "update_ok"));
		TextView Tv_cancel = (TextView) update_dialog.findViewById(ResourceUtils.getId(mActivity, "btn_close_refuse"));
		Tv_cancel.setVisibility(View.GONE);
		update_dialog.show();

		String str3 = UserDataModel.getInstance().update_content;

		// LinkMovementMethod makes any link spans in the content tappable, and the transparent
		// highlight color hides the tint while one is pressed.
		SpannableString spannableString = new SpannableString(str3);
		Tv_Content.setHighlightColor(Color.TRANSPARENT);
		Tv_Content.setMovementMethod(LinkMovementMethod.getInstance());
		Tv_Content.setText(spannableString);


		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = update_dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sets the dialog to 80% of the display width, truncated to int; 1081 px gives 864.8,
		// stored as 864.
		p.width = (int) (d.getWidth() * 0.8);
		update_dialog.getWindow().setAttributes(p);

		Tv_Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked for null so the dialog still closes when no listener was registered.
				if (mListener != null) {
					mListener.onItemClick("2");//强制更新，只有一种选择
				}
				update_dialog.dismiss();
			}
		});

	}

	/**
	 * Sizes the dialog the same way as the forced one but offers two buttons; it also runs on the
	 * caller's thread, which has to be the UI thread.
	 */
	public void show_update_no_enforce(final Activity mActivity) {
		update_noenforce_dialog = new UpdateInAPP_Dialog(mActivity);
		TextView Tv_Note = (TextView) update_noenforce_dialog.findViewById(ResourceUtils.getId(mActivity, "tv_note_no_e"));
		Tv_Note.setText(UserDataModel.getInstance().update_title);
		TextView Tv_Content = (TextView) update_noenforce_dialog.findViewById(ResourceUtils.getId(mActivity, "tv_privacy_tips_no_e"));
		Tv_Content.setText(UserDataModel.getInstance().update_content);
		TextView Btn_exit = (TextView) update_noenforce_dialog.findViewById(ResourceUtils.getId(mActivity, "btn_exit_no_e"));
		Btn_exit.setText(ResourceUtils.getString(mActivity, "update_later"));
		TextView Btn_agree = (TextView) update_noenforce_dialog.findViewById(ResourceUtils.getId(mActivity, "btn_enter_no_e"));
		Btn_agree.setText(ResourceUtils.getString(mActivity, "update_ok"));
		update_noenforce_dialog.show();

		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = update_noenforce_dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8);
		update_noenforce_dialog.getWindow().setAttributes(p);

		Btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// noe_Listener is called without a null check, so setOnItem_Noenforce_Listener has
				// to be called before either button is tapped.
				noe_Listener.onItemClick("2");
				update_noenforce_dialog.dismiss();
			}
		});

		Btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noe_Listener.onItemClick("1");
				update_noenforce_dialog.dismiss();
			}
		});

	}
	/**
	 * Starts H5VerificationActivity only when code equals "0"; any other code only produces the
	 * two log lines.
	 */
	public void show_vertify_vn(Activity mActivity, String code) {
		SDKLog.d(TAG,"展示越南渠道信息验证:"+code);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(code.equals("0")){
					Intent mIntent = new Intent(mActivity, H5VerificationActivity.class);
					mActivity.startActivity(mIntent);
				}		
			}
		});
		// When called off the UI thread, this line can log before the posted runnable has run.
		SDKLog.d(TAG,"展示越南渠道信息验证1:"+code);
	}


    /**  从tp_user_info中解析tp_id
     */
	public void get_tp_id(JSONObject data){

	    try {

		// tp_user_info holds JSON as a string, so it is read as text and parsed a second time. A
		// missing key gives "", whose parse throws, so tp_id ends up as "".
		Object  tp_user_info_obj = data.optString("tp_user_info");
		JSONObject obj = new JSONObject(tp_user_info_obj.toString());
		tp_id = obj.optString("tp_id");
		Log.d(TAG,"tp_id :"+ tp_id);
	    }catch (Exception e){
		// Any failure, including a null data object, resets tp_id to "" instead of keeping the
		// earlier value.
		tp_id = "";
	    }
    }

    /**通用提示弹窗
     */
    public void show_alert(Activity mActivity,String title,
						   String text1,String text2,String text3,
						   CommonCallBack commonCallBack) {
        // Builds the dialog on the UI thread. The positive button always appears and reports "1".
        // The negative and neutral buttons appear only when text2 or text3 pass
        // Phoneuitl.not_empty, and report "2" and "3". The second callback argument is always "".
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(title);
                builder.setPositiveButton(text1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        commonCallBack.callback("1","");
                    }
                });
                if(Phoneuitl.not_empty(text2)){
                    builder.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            commonCallBack.callback("2","");
                        }
                    });
                }

                if(Phoneuitl.not_empty(text3)){
                    builder.setNeutralButton(text3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            commonCallBack.callback("3","");
                        }
                    });
                }

                builder.create().show();

            }
        });

    }

    /**CS 底部游戏内功能位置ID数组
     */
	public  List<String> get_customerService_position(JSONObject data) {

		// A new list is made on every call, so references to the earlier list keep its old
		// contents. {"customer_service_position_ids":{"game":[3,7]}} gives ["3","7"]. Null data
		// returns an empty list. A failure partway through keeps the items added before it.
		positionList = new ArrayList<String>();
		if (data != null) {
			try {
				// The whole position object is kept, so entries other than "game" can still be
				// read from positionJson.
				positionJson = data.getJSONObject("customer_service_position_ids");
				JSONArray gameArray = positionJson.getJSONArray("game");

				for (int i = 0; i < gameArray.length(); i++) {
					positionList.add(Integer.toString(gameArray.getInt(i)));
				}

			} catch (JSONException e) {
				Log.d(TAG,"get_customerService_position parsing error :"+e.getLocalizedMessage());
			}
		}

		return positionList;

	}

	/**CL缓存全局变量
	 */
	public void get_customer_feedback(JSONObject Json) {
		// Starts as an empty object, so customerFeedbackObject is set to this empty object unless
		// a customer_feedback entry is found.
		JSONObject customer_feedback = new JSONObject();

		if(Json!= null){
			try {
				if(Json.has("notice_data")){

					JSONObject noticeJson  = Json.getJSONObject("notice_data");

					if(noticeJson != null && noticeJson.has("customer_feedback")){

						customer_feedback  = noticeJson.getJSONObject("customer_feedback");
						// The callback fires with "1" and the serialized customer_feedback object
						// only when it has "data". Without "data" the object is still cached at
						// the end.
						if(customer_feedback != null && customer_feedback.has("data")){

							String cl_jsonStr = customer_feedback.toString();
							if(getInstance().customerFeedbackCallback != null){
								getInstance().customerFeedbackCallback.callback("1",cl_jsonStr);
							}

						}else{
							Log.d(TAG,"get_customer_feedback 没有data");
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing JSON: " + e.getMessage());
			}


		}

		// Assigned even after a parse error, which replaces any earlier cache with the empty
		// object.
		customerFeedbackObject = customer_feedback;

	}


	/**
	 * Both strings must exist under privacy_agreement_data.guide_authorize. A missing key logs an
	 * error and keeps the earlier values, except that when only ss_ga_content_open is missing,
	 * ss_ga_content_close has already been updated.
	 */
	public void get_ss_ga_content(JSONObject jsonObject) {
		try {

			JSONObject privacy_agreement_data = jsonObject.getJSONObject("privacy_agreement_data");
			JSONObject guide_authorize = privacy_agreement_data.getJSONObject("guide_authorize");

			UserDataModel.getInstance().ss_ga_content_close = guide_authorize.getString("ss_ga_content_close");
			UserDataModel.getInstance().ss_ga_content_open = guide_authorize.getString("ss_ga_content_open");

		} catch (JSONException e) {
			Log.e(TAG, "Error parsing JSON: " + e.getMessage());
		}
	}

}
