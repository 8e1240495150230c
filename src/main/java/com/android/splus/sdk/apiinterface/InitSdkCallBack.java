package com.android.splus.sdk.apiinterface;

/**
 * Receives the end of SDK init. It is called on success and on failure alike; the game tells them
 * apart by InitSDKModel.getIs_success(), "1" or "".
 */
public interface InitSdkCallBack {

    /**
     * 初始化完成回调
     * @param initSDKModel 初始化信息
     */
    void initSdkSuccess(InitSDKModel initSDKModel);

}
