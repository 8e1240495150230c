/*
 * Bridges a game engine to a third-party account and payment SDK through PayManager, and reports
 * SDK results back with SendToUnityCallBack. Static entry points do not call PayManager directly.
 * They post a numbered message carrying args packed with XAndroidUtility.StrEncodeArgs, and
 * OnActivityMessage unpacks the args, checks how many there are and makes the SDK call. SDK
 * callbacks go to the private OnSdk*End helpers, which update the shared static state (init flag,
 * ad and device ids, login data, user id) and raise a named event to the engine. Initialisation
 * starts in onCreate, and its result is fed back through the same message path.
 */
package xclient.platform.weltedex.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.splus.sdk.apiinterface.AihelpCallBack;
import com.android.splus.sdk.apiinterface.BandAccuntCallBack;
import com.android.splus.sdk.apiinterface.InitSDKModel;
import com.android.splus.sdk.apiinterface.InitSdkCallBack;
import com.android.splus.sdk.apiinterface.LoginCallBack;
import com.android.splus.sdk.apiinterface.LogoutCallBack;
import com.android.splus.sdk.apiinterface.PayManager;
import com.android.splus.sdk.apiinterface.RechargeBean;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.UnBandAccuntCallBack;
import com.android.splus.sdk.apiinterface.UserAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xclient.common.android.XAndroidActivity;
import xclient.common.android.XAndroidUtility;
import xclient.common.android.XAndroidWrap;

/**
 * Every activity lifecycle event is forwarded to the weltedexSdkControl singleton, and the SDK
 * actions are routed through this activity's message handler.
 */
public class weltedexAndroidActivity extends XAndroidActivity {

	/**
	 * Message ids are shared between the static entry points that post them and the switch in
	 * OnActivityMessage; they need only be distinct, not ordered (109 sits between 107 and 110).
	 */
	public static final int ACTIVITY_MESSAGE_SDK_QUIT = 101;
	public static final int ACTIVITY_MESSAGE_SDK_INIT = 102;
	public static final int ACTIVITY_MESSAGE_SDK_INIT_DONE = 103;
	public static final int ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION = 104;
	public static final int ACTIVITY_MESSAGE_SDK_LOGIN = 105;
	public static final int ACTIVITY_MESSAGE_SDK_LOGOUT = 106;
	public static final int ACTIVITY_MESSAGE_SDK_PAY = 107;
	public static final int ACTIVITY_MESSAGE_SDK_DATA_COLLECT = 110;
	public static final int ACTIVITY_MESSAGE_SDK_DATA_POINT = 111;
	public static final int ACTIVITY_MESSAGE_SDK_EVENT_CUSTOM = 109;
	public static final int ACTIVITY_MESSAGE_SDK_BIND_USER = 112;
	public static final int ACTIVITY_MESSAGE_SDK_HTML_SHOW = 113;
	public static final int ACTIVITY_MESSAGE_SDK_UNBIND_USER = 115;
	public static final int ACTIVITY_MESSAGE_SDK_SET_LANGUAGE = 116;
	public static final int ACTIVITY_MESSAGE_SDK_CUSTOMER_SERVICE = 117;
	public static final int ACTIVITY_MESSAGE_SDK_CUSTOMER_UPLOAD = 118;
	public static final int ACTIVITY_MESSAGE_SDK_PAY_SUB = 119;
	public static final int ACTIVITY_MESSAGE_SDK_PAY_SUB_INFO = 120;

	public static final int ACTIVITY_MESSAGE_SDK_FCM_UPDATE = 114;

	/**
	 * Static configuration values are held on the class; nothing shown in this class reads them.
	 */
	public static int g_iGameId = 0;
	public static String g_sGameId = "YOUR_GAME_ID";
	public static String g_sGameKey = "YOUR_GAME_KEY";

	//--CALLBACKS::
	public static boolean g_sdkIsInit = false;
	/**
	 * Filled in by OnSdkInitEnd from the init callback; it stays empty until init completes, and
	 * it is reset to empty if the init args are malformed.
	 */
	public static String g_sdkAdId = "";
	public static String g_sdkUdId = "";
	/**
	 * Raw login payload from loginSuccess. It is set on login and cleared on logout.
	 */
	public static String g_sdkLoginData = "";
	/**
	 * Taken from the "user_key" field of the login payload. Logout does not clear it, so pay
	 * events sent after a logout still carry the last logged-in id.
	 */
	public static String g_sUserId = "";

	/**
	 * Hears the token that weltedexFcmMessageService broadcasts locally while this activity lives.
	 */
	private final weltedexFcmReceiver mFcmReceiver = new weltedexFcmReceiver();

	//--LIFE_CYCLE::
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weltedexSdkControl.LogI("Activity", "onCreate");
		LocalBroadcastManager.getInstance(this).registerReceiver(mFcmReceiver, new IntentFilter(weltedexFcmMessageService.action_fcmUpdate));
		// The control singleton is given the activity before PayManager starts, so it already
		// holds the activity when SDK callbacks arrive.
		weltedexSdkControl.GetInstance().ActivityOnCreate(this);

		// PayManager initialisation is started from onCreate. Its success callback does not touch
		// state directly; it posts ACTIVITY_MESSAGE_SDK_INIT_DONE so that the result is handled in
		// OnActivityMessage, like every other SDK action.
		PayManager.getInstance().onCreate(this, new InitSdkCallBack() {
			@Override
			public void initSdkSuccess(InitSDKModel initSDKModel) {
				// Packs the ad id, device id and success flag, in that order, into one string; the
				// INIT_DONE case decodes them by position 0, 1, 2.
				String sArgs = XAndroidUtility.StrEncodeArgs(
					XAndroidUtility.ToString(initSDKModel.getAdid()),
					XAndroidUtility.ToString(initSDKModel.getUdid()),
					XAndroidUtility.ToString(initSDKModel.getIs_success())
				);
				SendActivityMessage(ACTIVITY_MESSAGE_SDK_INIT_DONE, sArgs);
			}
		});
	}
	/**
	 * Each lifecycle override below calls super first and then forwards the event to
	 * weltedexSdkControl.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFcmReceiver);
		weltedexSdkControl.GetInstance().ActivityOnDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		weltedexSdkControl.GetInstance().ActivityOnResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		weltedexSdkControl.GetInstance().ActivityOnPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		weltedexSdkControl.GetInstance().ActivityOnStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		weltedexSdkControl.GetInstance().ActivityOnRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
		weltedexSdkControl.GetInstance().ActivityOnStart();
	}
	@Override
	protected void onNewIntent(Intent Data) {
		super.onNewIntent(Data);
		weltedexSdkControl.GetInstance().ActivityOnNewIntent(Data);
	}
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
		super.onActivityResult(RequestCode, ResultCode, Data);
		weltedexSdkControl.GetInstance().ActivityOnActivityResult(RequestCode, ResultCode, Data);
	}
	@Override
	public void onRequestPermissionsResult(int RequestCode, String[] Permissions, int[] GrantResults) {
		super.onRequestPermissionsResult(RequestCode, Permissions, GrantResults);
		weltedexSdkControl.GetInstance().onRequestPermissionsResult(RequestCode, Permissions, GrantResults);
	}
	@Override
	public void onBackPressed() {
		// The control is notified before super.onBackPressed, because the default back handling
		// may finish the activity.
		weltedexSdkControl.GetInstance().ActivityOnBackPressed();
		super.onBackPressed();
	}
	@Override
	protected void OnExit() {
		super.OnExit();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void OnActivityMessage(Message Msg) {
		super.OnActivityMessage(Msg);
		// Cases that check arg counts only log and break when there are too few args. The engine
		// then gets no success or failure event for that request, except for init, which reports a
		// failure.
		switch (Msg.what) {
			case ACTIVITY_MESSAGE_SDK_INIT_DONE: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkInit", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				// With fewer than three args, init is treated as failed, and the stored ad and
				// device ids are reset to empty strings.
				if (args.length < 3) {
					weltedexSdkControl.LogE("sdkInit", "wrong args");
					OnSdkInitEnd(false, "", "");	
					break;
				}

				String sAdId = args[0];
				String sUdId = args[1];
				// Only the exact text "1" counts as success. For example, "1" yields true, while
				// "0" or "true" yield false and lead to the failure message box.
				boolean bSuccess = args[2].equals("1");
				OnSdkInitEnd(bSuccess, sAdId, sUdId);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_LOGIN: {
				/*
					account id
				*/
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkLogin", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkLogin", "wrong args");
					break;
				}

				String sAccount = args[0];
				// The first decoded arg is passed as the account. The result goes to
				// OnSdkLoginEnd, which stores the payload and extracts the user id.
				PayManager.getInstance().login(XAndroidWrap.GetActivity(), sAccount, new LoginCallBack() {
					@Override
					public void loginSuccess(String s) {
						weltedexSdkControl.LogI("sdkLogin", s);
						OnSdkLoginEnd(true, s);
					}
					@Override
					public void loginFaile(int i, String s) {
						weltedexSdkControl.LogE("sdkLogin", "code=" + i + " | reason=" + s);
						// A null payload makes OnSdkLoginEnd report a failure, the same as a real
						// SDK failure.
						OnSdkLoginEnd(false, null);
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_LOGOUT: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkLogout", sArgs);
				// Logout takes no args. The callback clears only the login payload before it
				// notifies the engine.
				PayManager.getInstance().logout(new LogoutCallBack() {
					@Override
					public void logoutCallBack() {
						OnSdkLogoutSuccess();
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_PAY: {
				/*
					roleId
					serverId
					serverName
					roleName
					orderId
					productId
					levelRole
					pext
					goodsId
					goodsName
				*/

				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkPay", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				// Exactly ten positional fields are expected, in the order listed above. For
				// example, nine args mean no recharge is started and no pay event is sent.
				if (args.length < 10) {
					weltedexSdkControl.LogE("sdkPay", "wrong args");
					break;
				}
				
				RechargeBean rechargeBean = new RechargeBean();
				rechargeBean.setRoleId(args[0]);
				rechargeBean.setServerId(args[1]);
				rechargeBean.setServerName(args[2]);
				rechargeBean.setRoleName(args[3]);
				rechargeBean.setOrderId(args[4]);
				rechargeBean.setProductId(args[5]);
				rechargeBean.setLevelRole(args[6]);
				rechargeBean.setPext(args[7]);
				rechargeBean.setGoodsId(args[8]);
				rechargeBean.setGoodsName(args[9]);
				// A one-time purchase. The three callback outcomes map onto OnSdkPayEnd's flags:
				// success is (true, false), failure is (false, false) and cancel is (false, true).
				PayManager.getInstance().rechargeByQuota(XAndroidWrap.GetActivity(), rechargeBean, new RechargeCallBack() {
					@Override
					public void rechargeSuccess(UserAccount userAccount) {
						weltedexSdkControl.LogI("sdkPay", "ok");
						OnSdkPayEnd(true, userAccount, false);
					}
					@Override
					public void rechargeFaile(int i, String s) {
						weltedexSdkControl.LogE("sdkPay", "code=" + i + " | reason=" + s);
						OnSdkPayEnd(false, null, false);
					}
					@Override
					public void rechargeCancel() {
						weltedexSdkControl.LogI("sdkPay", "cancel");
						OnSdkPayEnd(false, null, true);
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_PAY_SUB: {
				/*
					roleId
					serverId
					serverName
					roleName
					orderId
					productId
					levelRole
					pext
					goodsId
					goodsName
				*/

				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkPaySub", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				// Same ten-field layout and validation as the one-time pay case.
				if (args.length < 10) {
					weltedexSdkControl.LogE("sdkPaySub", "wrong args");
					break;
				}
				
				RechargeBean rechargeBean = new RechargeBean();
				rechargeBean.setRoleId(args[0]);
				rechargeBean.setServerId(args[1]);
				rechargeBean.setServerName(args[2]);
				rechargeBean.setRoleName(args[3]);
				rechargeBean.setOrderId(args[4]);
				rechargeBean.setProductId(args[5]);
				rechargeBean.setLevelRole(args[6]);
				rechargeBean.setPext(args[7]);
				rechargeBean.setGoodsId(args[8]);
				rechargeBean.setGoodsName(args[9]);
				// A subscription purchase. It differs from the pay case only in using
				// rechargeBySub and reporting through OnSdkPaySubEnd.
				PayManager.getInstance().rechargeBySub(XAndroidWrap.GetActivity(), rechargeBean, new RechargeCallBack() {
					@Override
					public void rechargeSuccess(UserAccount userAccount) {
						weltedexSdkControl.LogI("sdkPaySub", "ok");
						OnSdkPaySubEnd(true, userAccount, false);
					}
					@Override
					public void rechargeFaile(int i, String s) {
						weltedexSdkControl.LogE("sdkPaySub", "code=" + i + " | reason=" + s);
						OnSdkPaySubEnd(false, null, false);
					}
					@Override
					public void rechargeCancel() {
						weltedexSdkControl.LogI("sdkPaySub", "cancel");
						OnSdkPaySubEnd(false, null, true);
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_PAY_SUB_INFO: {

				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkPaySubInfo", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 0) {
					weltedexSdkControl.LogE("sdkPaySubInfo", "wrong args");
					break;
				}

				// No decoded arg is passed on; subDetails receives only the activity.
				PayManager.getInstance().subDetails(XAndroidWrap.GetActivity());
				break;
			}
			case ACTIVITY_MESSAGE_SDK_DATA_POINT: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkDataPoint", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				// Four args are required, but only indices 1 to 3 are passed to game_event; index
				// 0 is not forwarded.
				if (args.length < 4) {
					weltedexSdkControl.LogE("sdkDataPoint", "wrong args");
					break;
				}
				PayManager.getInstance().game_event(XAndroidWrap.GetActivity(), args[1], args[2], args[3]);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_BIND_USER: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkBindUser", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkBindUser", "wrong args");
					break;
				}

				String sAccount = args[0];
				PayManager.getInstance().bandAccount(XAndroidWrap.GetActivity(), sAccount, new BandAccuntCallBack() {
					@Override
					public void bandSuccess(String s, String s1) {
						// The first callback string decides success when it is exactly "1". The
						// second string is forwarded to the engine in both outcomes.
						if (s.equals("1")) {
							OnSdkBindUserEnd(true, s1);
						} else {
							OnSdkBindUserEnd(false, s1);
						}
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_UNBIND_USER: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkUnbindUser", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkUnbindUser", "wrong args");
					break;
				}

				String sAccount = args[0];
				PayManager.getInstance().unbandAccount(XAndroidWrap.GetActivity(), sAccount, new UnBandAccuntCallBack() {
					@Override
					public void unBandCallback(String s, String s1) {
						// Same rule as binding: "1" means success, and the second string is passed
						// through either way.
						if (s.equals("1")) {
							OnSdkUnbindUserEnd(true, s1);
						} else {
							OnSdkUnbindUserEnd(false, s1);
						}
					}
				});
				break;
			}
			case ACTIVITY_MESSAGE_SDK_DATA_COLLECT: {
				break;
			}
			case ACTIVITY_MESSAGE_SDK_EVENT_CUSTOM: {
				break;
			}
			case ACTIVITY_MESSAGE_SDK_HTML_SHOW: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkHtmlShow", sArgs);
					
				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkHtmlShow", "wrong args");
					break;
				}

				String url = args[0];
				// The first decoded arg is handed to the SDK as the page to show. No result is
				// reported back.
				PayManager.getInstance().showHtmlMsg(XAndroidWrap.GetActivity(), url);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_FCM_UPDATE: {
				// Unlike the other cases, the message object is the raw token rather than encoded
				// args, so it is forwarded without decoding.
				String sToken = (String)Msg.obj;
				OnSdkFcmToken(sToken);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_SET_LANGUAGE: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkSetLanguage", sArgs);
					
				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkSetLanguage", "wrong args");
					break;
				}

				String sLanguage = args[0];
				// The first decoded arg is passed to the SDK as the language; the SDK gives no
				// callback here.
				PayManager.getInstance().upload_Language(sLanguage);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_CUSTOMER_SERVICE: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkCustomerService", sArgs);
					
				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				if (args.length < 1) {
					weltedexSdkControl.LogE("sdkCustomerService", "wrong args");
					break;
				}

				String sType = args[0];
				PayManager.getInstance().show_customerServiceOrFAQ_toAihelp(
					sType,
					new AihelpCallBack() {
						@Override 
						public void callBack(String type, HashMap<String, String> disposeAihelp) {
							// Only type "1" produces an engine event. Any other type is just
							// logged, and the engine hears nothing.
							if (type.equals("1")) {
								try {
									JSONObject jsonObject = new JSONObject();
									// Each map entry becomes one JSON field. org.json putOpt skips
									// an entry whose key or value is null, so such entries are
									// simply absent from the JSON.
									for (Map.Entry<String, String> entry : disposeAihelp.entrySet()) {
										jsonObject.putOpt(entry.getKey(), entry.getValue());
									}	
									// The engine receives the whole map as one JSON object string,
									// for example {"k":"v"}.
									SendToUnityCallBack("OnSdkCustomerService", jsonObject.toString());
								} catch (Exception e) {
									// A JSON failure is logged with android.util.Log instead of
									// the control's logger, and no event reaches the engine.
									Log.e("JsonCreate", e.getMessage());
								}
							} else {
								weltedexSdkControl.LogE("sdkCustomerService", "failed | " + type);
							}
						}
					}
				);
				break;
			}
			case ACTIVITY_MESSAGE_SDK_CUSTOMER_UPLOAD: {
				String sArgs = (String)Msg.obj;
				weltedexSdkControl.LogI("sdkCustomerUpload", sArgs);

				String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
				// Six positional fields are required; they are placed into the map under fixed key
				// names in the same order.
				if (args.length < 6) {
					weltedexSdkControl.LogE("sdkCustomerUpload", "wrong args");
					break;
				}
				String role_level = args[0];
				String role_id = args[1];
				String role_name = args[2];
				String role_tag = args[3];
				String server_id = args[4];
				String server_name = args[5];

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("role_level", role_level);
				data.put("role_id", role_id);
				data.put("role_name", role_name);
				data.put("role_tag", role_tag);
				data.put("server_id", server_id);
				data.put("server_name", server_name);
				// The map holds plain strings but is typed as String to Object, which is the type
				// upload_user_data takes.
				PayManager.getInstance().upload_user_data(data);
				break;
			}
			default: break;
		}
	}
	private void OnSdkInitEnd(boolean bSuccess, String sAdId, String sUdId) {
		// The state is stored before the success check, so a failure also overwrites the previous
		// ad and device ids and clears the init flag.
		g_sdkIsInit = bSuccess;
		g_sdkAdId = sAdId;
		g_sdkUdId = sUdId;
		if (!bSuccess) {
			weltedexSdkControl.LogE("sdkInit", "failed");
			// On failure the engine gets no init event; the user only sees the message box.
			weltedexSdkControl.MessageBox("sdkInit failed");
			return;
		}
		// The engine receives both ids as separate callback args, in ad id then device id order.
		SendToUnityCallBack("OnSdkInitSuccess", sAdId, sUdId);
		weltedexSdkControl.LogI("sdkInit", "ok");
	}
	private void OnSdkLogoutSuccess() {	
		// Only the payload is cleared here; g_sUserId keeps its value.
		g_sdkLoginData = "";
		SendToUnityCallBack("OnSdkLogoutSuccess", "ok");
	}
	/**
	 * Both failure paths send the same "OnSdkLoginFailed" event with the fixed text "ok", so the
	 * engine cannot tell an SDK failure from a null payload.
	 */
	private void OnSdkLoginEnd(boolean bSuccess, String sData) {
		if (!bSuccess) {
			SendToUnityCallBack("OnSdkLoginFailed", "ok");
			return;
		}
		if (sData == null) {
			SendToUnityCallBack("OnSdkLoginFailed", "ok");
			return;
		}
		g_sdkLoginData = sData;
		// The user id is read from the "user_key" field of the payload. The engine receives that
		// id first and then the full payload.
		g_sUserId = XAndroidUtility.StrArgFromJson(g_sdkLoginData, "user_key");
		SendToUnityCallBack("OnSdkLoginSuccess", g_sUserId, g_sdkLoginData);
	}
	private void OnSdkBindUserEnd(boolean bSuccess, String sMsg) {
		if (!bSuccess) {
			SendToUnityCallBack("OnSdkBindUserFailed", sMsg);
			return;
		}
		SendToUnityCallBack("OnSdkBindUserSuccess", sMsg);
	}
	private void OnSdkUnbindUserEnd(boolean bSuccess, String sMsg) {
		if (!bSuccess) {
			SendToUnityCallBack("OnSdkUnbindUserFailed", sMsg);
			return;
		}
		SendToUnityCallBack("OnSdkUnbindUserSuccess", sMsg);
	}
	private void OnSdkPayEnd(boolean bSuccess, UserAccount user, boolean bCancel) {
		// Cancel is checked before success. Because cancel always comes with bSuccess false, it
		// must be tested first to be reported as a cancel rather than a failure.
		if (bCancel) {
			SendToUnityCallBack("OnSdkPayCancel", g_sUserId);
			return;
		}
		if (!bSuccess) {
			SendToUnityCallBack("OnSdkPayFailed", g_sUserId);
			return;
		}
		// Only the one-time purchase notifies weltedexSdkControl, and it does so before the engine
		// is told; the subscription path skips this step.
		weltedexSdkControl.GetInstance().OnSdkPaySuccess(g_sUserId);
		SendToUnityCallBack("OnSdkPaySuccess", g_sUserId);
	}
	/**
	 * Mirrors OnSdkPayEnd with subscription event names, without the control notification.
	 */
	private void OnSdkPaySubEnd(boolean bSuccess, UserAccount user, boolean bCancel) {
		if (bCancel) {
			SendToUnityCallBack("OnSdkPaySubCancel", g_sUserId);
			return;
		}
		if (!bSuccess) {
			SendToUnityCallBack("OnSdkPaySubFailed", g_sUserId);
			return;
		}
		SendToUnityCallBack("OnSdkPaySubSuccess", g_sUserId);
	}
	private void OnSdkFcmToken(String sToken) {
		SendToUnityCallBack("OnSdkFcmToken", sToken);
	}
	//--INTERFACE_FUNCTIONS::
    public static void ReportUserId(String sId) {
       	if (TextUtils.isEmpty(sId)) return;
    }
	public static void ReportUserData(String sKey, String sValue) {
       	if (TextUtils.isEmpty(sKey)) return;
		if (TextUtils.isEmpty(sValue)) return;
	}
    public static void ReportUserError(String sMessage) {
       	if (TextUtils.isEmpty(sMessage)) return;
    }
	/**
	 * Returns "1" only after an init callback reported success; it returns "0" before init
	 * completes or after a failure.
	 */
	public static String SdkInitStatus(String sArgs) {
		if (g_sdkIsInit) {
			return("1");
		}
		return("0");
	}
	/**
	 * Returns the empty string until the init message has been handled.
	 */
	public static String SdkAdid(String sArgs) {
		return(g_sdkAdId);	
	}
	public static String SdkUdid(String sArgs) {
		return(g_sdkUdId);
	}
	/**
	 * Queries PayManager directly and does not use the message path, so the value is whatever the
	 * SDK reports at the time of the call.
	 */
	public static String SdkLoginStatus(String sArgs) {
		return(PayManager.getInstance().isAutoLogin());	
	}
	public static void SdkLogin(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		// The args are passed through unchanged and decoded later in the LOGIN case, so they must
		// be built with the matching encoder.
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_LOGIN, sArgs);
	}
	public static void SdkLogout(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		// No args are attached, so the LOGOUT case logs a null message object.
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_LOGOUT);
	}
	public static void SdkPay(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_PAY, sArgs);
	}
	/**
	 * The currency query and the price query below call the SDK directly and return its strings as
	 * they are.
	 */
	public static String SdkPayInfo_currency(String sArgs) {
		return(PayManager.getInstance().getPayment_currency());	
	}
	public static String SdkPayInfo_currency_price(String sArgs) {
		return(PayManager.getInstance().getPayment_currency_price());	
	}
	public static void SdkPaySub(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		// Args use the same ten-field layout as SdkPay.
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_PAY_SUB, sArgs);
	}
	public static void SdkPaySubInfo(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_PAY_SUB_INFO, sArgs);
	}
	public static void SdkDataCollect(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_DATA_COLLECT, sArgs);
	}
	public static void SdkDataPoint(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_DATA_POINT, sArgs);
	}
	public static void SdkEventCustom(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_EVENT_CUSTOM, sArgs);
	}
	public static void SdkBindUser(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_BIND_USER, sArgs);
	}
	public static void SdkUnbindUser(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_UNBIND_USER, sArgs);
	}
	public static void SdkHtmlShow(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_HTML_SHOW, sArgs);
	}
	public static String SdkGetLinkConfig(String sArgs) {
		// This is synchronous and does not go through the message handler. Missing args give an
		// empty string instead of an SDK call.
		String [] args = XAndroidUtility.StrDecodeArgs(sArgs);
		if (args.length < 1) {
			weltedexSdkControl.LogE("SdkGetLinkConfig", "wrong args");
			return "";
		}
		String sKey = args[0];
		// The first decoded arg is the key looked up through getAssetsValue.
		return(PayManager.getInstance().getAssetsValue(XAndroidWrap.GetActivity(),sKey));	
	}
	public static void SdkSetLanguage(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_SET_LANGUAGE, sArgs);
	}
	public static void SdkCustomerUpload(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_CUSTOMER_UPLOAD, sArgs);
	}
	public static void SdkCustomerService(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_CUSTOMER_SERVICE, sArgs);
	}
	public static String SdkGetFcmToken(String sArgs) {
		// Reads the token saved by weltedexFcmMessageService; it does not wait for a fresh update.
		return weltedexFcmMessageService.FcmGetSavedToken(XAndroidWrap.GetActivity());
	}
	public static void SdkFcmOnUpdate(String sArgs) {
		XAndroidActivity Activity = (XAndroidActivity)XAndroidWrap.GetActivity();
		// sArgs must be the bare token, because the FCM_UPDATE case forwards the message object
		// without decoding it.
		Activity.SendActivityMessage(ACTIVITY_MESSAGE_SDK_FCM_UPDATE, sArgs);
	}
	public static void SdkFcmSubscribe(final String topic, Boolean subscribe) {
		weltedexFcmMessageService.FcmSubscribe(topic, subscribe);
	}
}
