/*
 * Fetches the float menu configuration from the server and turns it into the welfare, community
 * and survey lists plus several flags on UserDataModel. get_float_info queues a signed POST on a
 * single worker thread. The response callback clears and refills the three public lists, stores
 * the icon, badge and visibility values on UserDataModel, and builds the sub-menu label list from
 * the sections that have entries. Every outcome, success or failure, reaches FloatMenuCallBack on
 * the main thread through runOnUI. The class is a lazily created process-wide singleton, so all
 * readers share these lists.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatRequstModel {

    private static final String TAG = "FloatRequstModel";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FloatRequstModel mFloatRequstModel;

    /**
     * Evaluates to 2,592,000 (1 × 30 × 24 × 60 × 60).
     */
    public static final long mIntervalsTime = 1 * 30 * 24 * 60 * 60;

    /** get_float_info notice_data 下的问卷模块键 */
    public static final String NOTICE_KEY_FLOAT_QUESTIONNAIRE = "float_questionnaire";

    /**
     * The three lists are cleared and refilled on every response that reaches float_content
     * parsing, so entries from an earlier response do not remain once that section is parsed
     * again.
     */
    public List<WelfareBean> mWelfareList = new ArrayList<>();
    public List<FloatCommunityBean> mCommunityList = new ArrayList<>();
    public List<FloatQuestionBean> mQuestionList = new ArrayList<>();

    // 单线程池：网络请求（串行）
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
    // 单线程池：定时任务
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    // 主线程 Handler（用于 UI 回调）
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The first null test keeps the common path free of locking; the second test, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static FloatRequstModel getInstance() {
        if (mFloatRequstModel == null) {
            synchronized (FloatRequstModel.class) {
                if (mFloatRequstModel == null) {
                    mFloatRequstModel = new FloatRequstModel();
                }
            }
        }
        return mFloatRequstModel;
    }

    /**
     * 确保 runnable 在主线程执行。
     */
    private void runOnUI(Runnable runnable) {
        // On the main thread the runnable runs at once, before runOnUI returns; from any other
        // thread it is queued on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
    

    /**
     * 显示提示信息
     */
    public void showMsg(Context context, String msg) {
        // Toast must be shown from the main thread, hence runOnUI; any exception while showing it
        // is logged and swallowed.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    SDKLog.d(TAG, "showMsg error：" + e);
                }
            }
        });
    }

    
    /**
     * 获取悬浮框内容数据
     */
    public void get_float_info(String server_id, String role_id, FloatMenuCallBack callBack) {
        // Once the executor is shut down, execute would throw; returning early instead means the
        // callback is never called.
        if (workExecutor.isShutdown()) return;

        workExecutor.execute(() -> {
            Map<String, String> params = new HashMap<>();
            // The map is built when the task runs on the worker thread, so oauth_code is read at
            // that moment, not when get_float_info was called.
            params.put("oauth_code", UserDataModel.getInstance().oauth_code);
            params.put("server_id", server_id);
            params.put("role_id", role_id);
            // The sign is derived from the map as it stands here, so any entry put after this line
            // is not part of its input.
            params.put("sign", UserDataModel.getMD5Sing1(params));

            SDKLog.d(TAG, "get_float_info params: " + params);

            String url = UserDataModel.getInstance().getBase_url() + "/sdkFloats/getInfo";
            OkHttp.post(url, params, new OkCallback() {
                @Override
                public void onResponse(String resultStr) {
                    // A null body skips parsing and falls through to the failure callback at the
                    // end.
                    if (resultStr != null) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            String code = result.optString("code");
                            // Only code "1" counts as success; any other code, a missing data
                            // object, an sdk_float_info that is not an object, or a missing
                            // float_content all fall through to onResult(false, null, false).
                            if ("1".equals(code)) {
                                JSONObject data = result.optJSONObject("data");
                                if (data != null) {
                                    Object sdkFloatObj = data.opt("sdk_float_info");
                                    if (sdkFloatObj instanceof JSONObject) {
                                        JSONObject sdkFloatInfo = (JSONObject) sdkFloatObj;

                                        // Empty string when float_icon is absent.
                                        UserDataModel.getInstance().mFloatIconUrl = sdkFloatInfo.optString("float_icon", "");

                                        JSONObject floatContent = sdkFloatInfo.optJSONObject("float_content");
                                        if (floatContent != null) {
                                            // Labels are appended in the fixed order welfare,
                                            // community, survey, so the list holds 0 to 3 entries.
                                            // A label is added whenever the section's array has
                                            // elements, even if none of them is an object, so a
                                            // label can sit beside an empty bean list.
                                            List<String> subMenuList = new ArrayList<>();

                                            // 福利
                                            JSONArray welfareArray = floatContent.optJSONArray("welfare_list");
                                            mWelfareList.clear();
                                            if (welfareArray != null && welfareArray.length() > 0) {
                                                subMenuList.add("福利");//保存福利信息
                                                for (int i = 0; i < welfareArray.length(); i++) {
                                                    // optJSONObject gives null for elements that are not
                                                    // objects, and those are skipped.
                                                    JSONObject obj = welfareArray.optJSONObject(i);
                                                    if (obj != null) {
                                                        // optString without a default gives an empty string
                                                        // for a missing key, so none of these fields is
                                                        // null.
                                                        mWelfareList.add(new WelfareBean(
                                                                obj.optString("banner"),
                                                                obj.optString("describe"),
                                                                obj.optString("jump_url")
                                                        ));
                                                    }
                                                }
                                            }

                                            // 社区（对应接口字段：describe / icon / jump_url / reward_icons）
                                            JSONArray communityArray = floatContent.optJSONArray("community_list");
                                            mCommunityList.clear();
                                            if (communityArray != null && communityArray.length() > 0) {
                                                subMenuList.add("社区");//保存社区信息
                                                for (int i = 0; i < communityArray.length(); i++) {
                                                    JSONObject obj = communityArray.optJSONObject(i);
                                                    if (obj != null) {
                                                        String describe = obj.optString("describe", "");
                                                        String icon = obj.optString("icon", "");
                                                        String jumpUrl = obj.optString("jump_url", "");
                                                        // Only the first reward icon is kept:
                                                        // ["a.png","b.png"] gives "a.png", and a missing or
                                                        // empty array leaves it empty.
                                                        String rewardIcon = "";
                                                        JSONArray rewardIcons = obj.optJSONArray("reward_icons");
                                                        if (rewardIcons != null && rewardIcons.length() > 0) {
                                                            rewardIcon = rewardIcons.optString(0, "");
                                                        }
                                                        mCommunityList.add(new FloatCommunityBean(describe, icon, jumpUrl, rewardIcon));
                                                    }
                                                }
                                            }

                                            // 问卷（对应接口字段：questionnaire_url / describe / rewards[].icon /
                                            // rewards[].name / recode_id）
                                            JSONArray surveyArray = floatContent.optJSONArray("survey_list");
                                            mQuestionList.clear();
                                            if (surveyArray != null && surveyArray.length() > 0) {
                                                subMenuList.add( "问卷");//保存问卷信息
                                                for (int i = 0; i < surveyArray.length(); i++) {
                                                    JSONObject obj = surveyArray.optJSONObject(i);
                                                    // Non-object entries are skipped, so mQuestionList
                                                    // can be shorter than survey_list.
                                                    if (obj == null) {
                                                        continue;
                                                    }
                                                    String questionnaireUrl = obj.optString("questionnaire_url", "");
                                                    String describe = obj.optString("describe", "");
                                                    String recodeId = parseRecodeIdToString(obj);

                                                    List<String> rewardImgList = new ArrayList<>();
                                                    List<String> rewardNameList = new ArrayList<>();
                                                    JSONArray rewards = obj.optJSONArray("rewards");
                                                    // Icon and name are added together for each reward
                                                    // object, so both lists keep the same length and
                                                    // index i matches in both; a non-object reward is
                                                    // skipped in both.
                                                    if (rewards != null && rewards.length() > 0) {
                                                        for (int j = 0; j < rewards.length(); j++) {
                                                            JSONObject rewardObj = rewards.optJSONObject(j);
                                                            if (rewardObj != null) {
                                                                rewardImgList.add(rewardObj.optString("icon", ""));
                                                                rewardNameList.add(rewardObj.optString("name", ""));
                                                            }
                                                        }
                                                    }
                                                    // Title and button text come from FloatLanManager
                                                    // lookups, not from the response, so every survey
                                                    // entry gets the same two strings.
                                                    mQuestionList.add(new FloatQuestionBean(
                                                            FloatLanManager.get("填写问卷获取下方奖励"),
                                                            describe,
                                                            rewardImgList,
                                                            rewardNameList,
                                                            FloatLanManager.get("开始填写"),
                                                            questionnaireUrl,
                                                            recodeId
                                                    ));
                                                }
                                            }

                                            // 谨慎解析 notice_data：只有存在真实内容模块，才视为有待读数据
                                            Object noticeDataObj = floatContent.opt("notice_data");
                                            SDKLog.d(TAG, "get_float_info noticeRaw: " + noticeDataObj);
                                            // Index 0 is the customer_feedback badge and index 1
                                            // the float_questionnaire badge; hasNoticeData is true
                                            // when either one is set.
                                            boolean[] strictBadges = parseStrictModuleBadges(noticeDataObj);
                                            boolean hasNoticeData = strictBadges[0] || strictBadges[1];
                                            // These flags are overwritten on every successful
                                            // parse, so a response without notice_data clears
                                            // badges set by an earlier response.
                                            UserDataModel.getInstance().floatNoticeBadgeCustomerService = strictBadges[0];
                                            UserDataModel.getInstance().floatNoticeBadgeSurvey = strictBadges[1];
                                            UserDataModel.getInstance().have_notice_data = hasNoticeData;
                                            SDKLog.d(TAG, "strictBadges: " + Arrays.toString(strictBadges));
                                            SDKLog.d(TAG, "UserDataModel.getInstance().floatNoticeBadgeCustomerService: "
                                                    + UserDataModel.getInstance().floatNoticeBadgeCustomerService);
                                            SDKLog.d(TAG, "UserDataModel.getInstance().floatNoticeBadgeSurvey: "
                                                    + UserDataModel.getInstance().floatNoticeBadgeSurvey);
                                            SDKLog.d(TAG, "UserDataModel.getInstance().have_notice_data: "
                                                    + UserDataModel.getInstance().have_notice_data);

                                            // 解析 customer_service_info
                                            JSONObject customerServiceInfo = floatContent.optJSONObject("customer_service_info");
                                            // When customer_service_info is absent, the earlier
                                            // isShowCustomerService and isShowFloatSetting values
                                            // are left as they were; when it is present, a missing
                                            // key becomes "0".
                                            if (customerServiceInfo != null) {
                                                String isShowFeedback = customerServiceInfo.optString("is_show", "0");
                                                UserDataModel.getInstance().isShowCustomerService = isShowFeedback;

                                                // 解析 is_show_setting
                                                String isShowSetting = customerServiceInfo.optString("is_show_setting", "0");
                                                UserDataModel.getInstance().isShowFloatSetting = isShowSetting;
                                            }
                                            // 使用 final 变量供 lambda 使用
                                            final boolean finalHasNoticeData = hasNoticeData;
                                            // Returning right after posting success means the
                                            // failure callback below runs only when a check fails
                                            // or an exception is thrown.
                                            runOnUI(() -> callBack.onResult(true, subMenuList, finalHasNoticeData));
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception can come after some lists were already cleared or
                            // refilled; control then falls through to the failure callback.
                            SDKLog.d(TAG, "浮标配置解析异常: " + e.getMessage());
                        }
                    }
                    runOnUI(() -> callBack.onResult(false, null, false));
                }

                @Override
                public void onFailure(String errorMsg) {
                    // A transport failure reports failure and leaves the lists and UserDataModel
                    // flags unchanged.
                    SDKLog.d(TAG, "浮标配置请求失败：" + errorMsg);
                    runOnUI(() -> callBack.onResult(false, null, false));
                }
            });
        });
    }

    /**
     * 浮标配置回调接口
     * @param hasNoticeData 返回的 notice_data 是否有数据 true-有 false-无
     */
    public interface FloatMenuCallBack {
        /**
         * subMenuList is null whenever success is false, and hasNoticeData is then false.
         */
        void onResult(boolean success, List<String> subMenuList, boolean hasNoticeData);
    }

    /** 将 recode_id 转为字符串；支持字符串 / 数字 */
    private static String parseRecodeIdToString(JSONObject obj) {
        // A missing key and a JSON null both give an empty string; the isNull test is needed
        // because opt would return JSONObject.NULL, which String.valueOf turns into "null".
        if (obj == null || !obj.has("recode_id") || obj.isNull("recode_id")) {
            return "";
        }
        Object v = obj.opt("recode_id");
        if (v == null) {
            return "";
        }
        // A number becomes its text form, e.g. 42 gives "42", and a string id loses its
        // surrounding spaces, e.g. " 7 " gives "7".
        return String.valueOf(v).trim();
    }

    /**
     * 仅当 notice_data 里 customer_feedback 或 float_questionnaire 下存在真实内容（数量 / 列表非空）时返回 true。
     */
    private boolean[] parseStrictModuleBadges(Object noticeRaw) {
        SDKLog.d(TAG, "parseStrictModuleBadges: " + noticeRaw);
        // A notice_data that is absent, JSON null, an array or a primitive gives no badges.
        if (!(noticeRaw instanceof JSONObject)) {
            return new boolean[]{false, false};
        }
        JSONObject noticeObj = (JSONObject) noticeRaw;
        boolean cs = false;
        boolean float_questionnaire = false;
        if (noticeObj.has("customer_feedback")) {
            cs = noticeSectionShouldShow(noticeObj.opt("customer_feedback"));
        }
        if (noticeObj.has(NOTICE_KEY_FLOAT_QUESTIONNAIRE)) {
            float_questionnaire = noticeSectionShouldShow(noticeObj.opt(NOTICE_KEY_FLOAT_QUESTIONNAIRE));
        }
        return new boolean[] { cs, float_questionnaire };
    }

    /**
     * A section counts when it is a non-empty array, or an object whose notice_count is above zero
     * or whose notice_list is non-empty. A nested data object, when present, replaces the outer
     * object for both checks: {"data":{"notice_list":[{}]}} gives true, while
     * {"notice_count":3,"data":{}} gives false.
     */
    private boolean noticeSectionShouldShow(Object section) {
        if (section == null) {
            return false;
        }
        if (section instanceof JSONObject) {
            JSONObject cfg = (JSONObject) section;
            JSONObject nested = cfg.optJSONObject("data");
            if (nested != null) {
                cfg = nested;
            }
            if (cfg.optInt("notice_count", 0) > 0) {
                return true;
            }
            JSONArray list = cfg.optJSONArray("notice_list");
            return list != null && list.length() > 0;
        }
        if (section instanceof JSONArray) {
            return ((JSONArray) section).length() > 0;
        }
        // Any other value, such as a string or number, never shows a badge.
        return false;
    }
}
