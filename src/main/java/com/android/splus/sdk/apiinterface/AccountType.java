/*
 * Constant codes the SDK compares against or passes on for login types, bind and unbind targets,
 * help and agreement entry points, ad states and share kinds. The fields are public and not final,
 * so any code can reassign them at runtime. The same value appears in several unrelated groups, so
 * a code only has meaning together with the group it is checked in.
 */
package com.android.splus.sdk.apiinterface;

/**
 * 不同账号类型
 */
public class AccountType {
    /**
     * Guest shares "1" with Customer_Service, Privacy, Bind_Google and Unbind_Google. Google login
     * uses "2", while Bind_Google and Unbind_Google use "1", so login codes and bind codes cannot
     * be swapped for one another.
     */
    public static String Guest = "1";
    /*账号类型 Google登陆*/
    public static String Google = "2";
    /*账号类型   facebook登陆*/
    public static String Facebook = "3";
    /*账号类型  邮箱登陆*/
    public static String Email = "4";
    /*账号类型  Line登陆*/
    public static String Line = "10";
    /*账号类型  Twitter登陆*/
    public static String Twitter = "11";
    /*账号类型  VK登陆*/
    public static String VK = "14";
    /*google play game登录*/
    public static String GooglePlay = "7";
    /*帮助 客服/反馈*/
    public static String Customer_Service = "1";
    /*使用协议*/
    public static String User_Agreement = "3";
    /*隐私协议*/
    public static String Privacy = "1";
    /*切换账号入口*/
    public static String SwitchAccount = "10";
    /*入口1 自动切换账号*/
    public static String Auto = "";
    /*入口2 普通账号中心切换按钮*/
    public static String Normally = "";
    /*常见问题入口点*/
    public static String Customer_Service_FAQ = "3";
    /*绑定Google账号*/
    public static String Bind_Google = "1";
    /*绑定Email账号*/
    public static String Bind_Email = "4";
    /*绑定Facebook账号*/
    public static String Bind_Facebook = "3";
    /*绑定GooglePlayGames账号*/
    public static String Bind_GooglePlayGames = "7";
    /*绑定Line账号*/
    public static String Bind_Line = "10";
    /*绑定Twitter账号*/
    public static String Bind_Twitter = "11";
    /*绑定VK账号*/
    public static String Bind_VK = "14";
    /*解除绑定GooglePlayGames账号*/
    public static String Unbind_GooglePlayGames = "7";
    /*解除绑定Google账号*/
    public static String Unbind_Google = "1";
    /*解除绑定Email账号*/
    public static String Unbind_Email = "4";
    /*解除绑定Facebook账号*/
    public static String Unbind_Facebook = "3";
    /*解除绑定Line账号*/
    public static String Unbind_Line = "10";
    /*解除绑定Twitter账号*/
    public static String Unbind_Twitter = "11";
    /*解除绑定VK账号*/
    public static String Unbind_VK = "14";
    /*初始化方法执行成功*/
    public static String Is_InitSuccess = "0";
    /*广告可用*/
    public static String Is_AdAvailable = "1";
    /*广告不可用*/
    public static String Is_AdUnavailable = "2";
    /*广告显示*/
    public static String Is_AdOpened = "3";
    /*广告被关闭*/
    public static String Is_AdClosed = "4";
    /*广告播放完成*/
    public static String Is_AdComplete = "5";
    /*广告显示失败*/
    public static String Is_AdShowFailed = "6";
    /*广告被点击*/
    public static String Is_AdClicked = "7";
    /*广告未初始化*/
    public static String Is_Uninitialized = "8";
    /*分享文本*/
    public static String Share_facebook_link = "10";
    /*分享图片*/
    public static String Share_facebook_img = "11";
    /*分享视频*/
    public static String Share_facebook_video = "12";
    /*问卷调查入口点*/
    public static String Questionnaire = "2";
}
