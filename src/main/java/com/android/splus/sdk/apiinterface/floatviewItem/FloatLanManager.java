/*
 * Looks up UI strings by their Simplified Chinese text and returns the Simplified Chinese, English
 * or Traditional Chinese variant. A lazily created singleton holds a fixed dictionary filled in
 * its constructor. When the language is AUTO it is resolved from the default Locale on every
 * lookup, so a locale change shows up on the next call. The static get shortcut is what the panel
 * views use.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FloatLanManager { private static volatile FloatLanManager instance; public enum LanguageType { AUTO, CN, EN, TW; }
    /**
     * AUTO until setCurrentLanguage picks a fixed language; an explicit choice skips locale
     * detection in getString.
     */
    private LanguageType currentLanguage = LanguageType.AUTO;
    /**
     * Maps each key to its three variants; AUTO is never stored, because AUTO is resolved to a
     * concrete language before any lookup.
     */
    private final Map<String, Map<LanguageType, String>> languageDict = new HashMap<>();

    private FloatLanManager() { initLanguagePack(); }
    /**
     * Creates the instance on first use, so the dictionary is built by whichever call reaches it
     * first.
     */
    public static FloatLanManager getInstance() { if (instance == null) { synchronized (FloatLanManager.class) { if (instance == null) instance = new FloatLanManager(); } } return instance; }
    public void setCurrentLanguage(LanguageType type) { this.currentLanguage = type; }

    private void initLanguagePack() {
        this.add("福利", "福利", "Welfare", "福利"); this.add("每日领取福利", "每日领取福利", "Daily Rewards", "每日領取福利");
        this.add("社区", "社区", "Community", "社區"); this.add("记录你的观点", "记录你的观点", "Join Community", "記錄你的觀點");
        this.add("问卷", "问卷", "Survey", "問卷"); this.add("反馈你的意见", "反馈你的意见", "Feedback", "反饋你的意見");
        this.add("活动", "活动", "Events", "活動"); this.add("最新游戏活动", "最新游戏活动", "Latest Events", "最新遊戲活動");
        this.add("消息", "消息", "Messages", "消息"); this.add("你的专属信箱", "你的专属信箱", "Your Inbox", "你的專屬信箱");
        this.add("客服", "客服", "Support", "客服"); this.add("设置", "设置", "Settings", "設置");
        this.add("点击查看更多服务", "点击查看更多服务", "Tap here for more services", "點擊查看更多服務");
        this.add("追踪官方社区\n获取最新资讯", "追踪官方社区\n获取最新资讯", "Follow the official community\nGet the latest updates", "追蹤官方社群\n獲取最新資訊");
        this.add("还有更多社群互动奖励等你拿！", "还有更多社群互动奖励等你拿！", "More community interaction rewards await you!", "還有更多社群互動獎勵等你拿！");
        this.add("已复制", "已复制", "Copied", "已複製");
        this.add("填写问卷获取下方奖励", "填写问卷获取下方奖励", "Complete the survey to get the rewards below", "填寫問卷獲取下方獎勵");
        this.add("开始填写", "开始填写", "Start", "開始填寫");
        this.add("此功能暂未开通", "此功能暂未开通", "This feature is not yet available", "此功能暫未開通");
    }

    /**
     * Putting an existing key again replaces its whole entry; the last add wins.
     */
    private void add(String key, String cn, String en, String tw) { Map<LanguageType, String> langMap = new HashMap<>(); langMap.put(LanguageType.CN, cn); langMap.put(LanguageType.EN, en); langMap.put(LanguageType.TW, tw); languageDict.put(key, langMap); }

    /**
     * Resolves a key in three steps: null or empty gives "", a missing key returns the key
     * unchanged, and a known key returns the chosen variant. For example, with AUTO, locale zh_HK
     * gives TW, zh_CN or plain zh (country "") gives CN, and ja_JP gives EN.
     */
    public String getString(String key) {
        if (key == null || key.isEmpty()) return "";
        Map<LanguageType, String> map = languageDict.get(key);
        if (map != null) {
            LanguageType actualLang = currentLanguage;
            if (actualLang == LanguageType.AUTO) {
                // 按系统默认 Locale 选择语言：港澳台用繁体，其余中文用简体，非中文用英文
                Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                String country = locale.getCountry();
                if (lang.equals("zh")) {
                    actualLang = (country.equals("TW") || country.equals("HK") || country.equals("MO")) ? LanguageType.TW : LanguageType.CN;
                } else {
                    actualLang = LanguageType.EN;
                }
            }
            String result = map.get(actualLang);
            // Falls back to English only when the chosen variant was stored as null; if English is
            // null too, the key itself is returned.
            if (result == null) result = map.get(LanguageType.EN);
            if (result != null) return result;
        }
        return key;
    }
    /**
     * Static shortcut that creates the singleton on first use.
     */
    public static String get(String key) { return getInstance().getString(key); }
}
