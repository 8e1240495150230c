package com.android.splus.sdk.apiinterface;

/**
 * Receives the final outcome of one payment: success, cancel, or failure with a code.
 */
public interface RechargeCallBack {

	/**
	 * 支付成功回调
	 * @param userAccount
	 */
	void rechargeSuccess(UserAccount userAccount);

	/**
	 * 支付取消回调
	 */
	void rechargeCancel();

	/**
	 * 支付失败回调
	 * @param code
	 * @param msg
	 */
	void rechargeFaile(int code,String msg);

}
