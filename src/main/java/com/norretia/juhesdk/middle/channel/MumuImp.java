/*
 * MuMu channel ISDKApi that connects the yofun Api singleton with the backend reached through
 * LittleApiImp. init must run first: it stores the activity, starts the splash and registers one
 * HubAction listener, whose login, pay, logout and quit results arrive later and go to the
 * callbacks saved by login and pay. A successful channel login is exchanged with the backend for a
 * token kept in mAccessToken, which pay and submitGameData then send. pay first creates a backend
 * order, then launches the channel payment with that order id, and onDestroy unregisters the
 * listener.
 */
package com.norretia.juhesdk.middle.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.norretia.juhesdk.middle.data.GameData;
import com.norretia.juhesdk.middle.data.JuHeLoginData;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.norretia.juhesdk.web.WebAPICallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MuMu 渠道实现
 */
public class MumuImp implements ISDKApi
{
	/**
	 * Set by init; logout, exitGame, submitGameData and onQuit all read it.
	 */
	private Activity mActivity;
	/**
	 * Replaced by each pay call; onPay reports to whichever callback was stored last.
	 */
	private IFlashCallback mPayCallback;
	private OnLoginCallback mLoginCallback;
	private HubAction mAction;
	String mAccessToken = "";
	/**
	 * Fixed channel id reported in login results, while pay uses the configured channel instead.
	 */
	private int channelId = 19;
	@Override
	public void login(Activity activity, OnLoginCallback cb) {
		this.mLoginCallback = cb;
		// The result arrives later through the registered listener's onLogin, so init must have
		// run first.
		Api.getInstance().login(activity);
	}

	@Override
	public void logout() {
		// Ignored until init has stored an activity.
		if(mActivity == null)
		{
			return;
		}
		Api.getInstance().logout(mActivity);
	}

	@Override
	public void init(Activity activity, final IFlashCallback cb) {
		this.mActivity = activity;
		Api.getInstance().splashCreate(activity);

		mAction  = new HubAction() {
			@Override
			public void onInit(int errcode, String errmsg) {

			}

			@Override
			public void onSplash() {

			}

			@Override
			public void onLogin(int resultCode, String desc, UserInfo userInfo) {
				// Zero means the channel login worked; its uid and token are then sent to the
				// backend as {"userId":...,"channelToken":...}.
				if(resultCode ==0)
				{
					JSONObject loginParam = new JSONObject();
					try{
						loginParam.put("userId",userInfo.getUid());
						loginParam.put("channelToken",userInfo.getToken());
					}catch (Exception e){
						e.printStackTrace();
					}
					LittleApiImp.juheLogin(ConfigManager.instance().getAppId(),
							ConfigManager.instance().getJuheChannel(),
							loginParam.toString(), null, null, new WebAPICallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							JSONObject result = new JSONObject();
							try {
								int code = jsonObject.getInt("code");
								String message = jsonObject.getString("msg");
								Log.v("JuheSdkImp", message);
								if(code == 0)
								{
									JSONObject data = jsonObject.getJSONObject("data");
									// The token is optional; without it the previous mAccessToken
									// is kept.
									if(data.has("token")) {
										mAccessToken = data.getString("token");
									}

									String userName = data.getString("channelUserName");
									String userId = data.getString("channelUserId");

									// Serialized with fastjson into the JSON string handed to the
									// game.
									JuHeLoginData juheLoginData = new JuHeLoginData();
									juheLoginData.setAccessToken(mAccessToken);
									juheLoginData.setCode(code);
									juheLoginData.setUserId(userId);
									juheLoginData.setUserName(userName);
									juheLoginData.setMsg(message);
									juheLoginData.setChannelId(channelId);

									mLoginCallback.onLoginSuccess(JSON.toJSONString(juheLoginData));

								}else{
									mLoginCallback.onLoginFailed(JUHE_RESULT.SERVER_ERROR.code,message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed response or a missing data field is reported as
								// JSON_EXCEPTION.
								mLoginCallback.onLoginFailed(JUHE_RESULT.JSON_EXCEPTION.code, JUHE_RESULT.JSON_EXCEPTION.msg);
							}
						}

						@Override
						public void onFailure(int i, String s) {
							mLoginCallback.onLoginFailed(JUHE_RESULT.NETWORK_ERROR.code,s);
						}
					});
				}else{
					// Channel login errors pass through with the channel's own code and text.
					mLoginCallback.onLoginFailed(resultCode,desc);
				}
			}
			@Override
			public void onPay(int resultCode, String desc, PayInfo payInfo) {
				// Relies on pay having stored mPayCallback before the channel reports a result.
				if(resultCode == 0)
				{
					mPayCallback.onSuccess("success");
				}else{
					mPayCallback.onFailed(resultCode,desc);
				}

			}
			@Override
			public void onLogout() {
				// Guards the case where the channel reports a logout before any login call.
				if(mLoginCallback!=null) {
					mLoginCallback.onLogoutSuccess("success");
				}
			}

			@Override
			public void onQuit(boolean confirmed) {
				// Exits only when the user confirmed and init has stored an activity.
				if(confirmed && mActivity != null)
				{
					JuHeToolUtils.juHeExitGame(mActivity);
				}
			}
		} ;

		// The listener is registered before the caller is told init succeeded; cb must not be
		// null.
		Api.getInstance().register(mAction);

		cb.onSuccess("success");
	}

	@Override
	public void pay(final Context context, final com.norretia.juhesdk.middle.data.PayInfo payInfo, final IFlashCallback payCallback) {
		// Kept so the channel's later onPay can reach this caller.
		this.mPayCallback = payCallback;
		final int appId = ConfigManager.instance().getAppId();
		final int channelId = ConfigManager.instance().getJuheChannel();
	LittleApiImp.createOrder(mAccessToken, payInfo, appId, channelId,"", new WebAPICallback() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// If the server refuses the order, or data or a field is missing, payCallback fails and
			// the channel pay is not launched.
			String juheOrderId;
			String noticeUrl;
			try {
				// Non-zero codes fail with the server's msg, and a missing data field fails with
				// JSON_EXCEPTION; in both cases the channel payment is not started.
				if (jsonObject.getInt("code") != 0) {
					payCallback.onFailed(JUHE_RESULT.SERVER_ERROR.code, jsonObject.getString("msg"));
					return;
				}
				JSONObject data = jsonObject.getJSONObject("data");
				juheOrderId = data.getString("juheOrderId");
				noticeUrl = data.getString("payCallbackUrl");
			} catch (Exception e) {
				e.printStackTrace();
				payCallback.onFailed(JUHE_RESULT.JSON_EXCEPTION.code, JUHE_RESULT.JSON_EXCEPTION.msg);
				return;
			}
			//转换成单位为分
			double orderPrice = Double.parseDouble(payInfo.getAmount()) *100;
			// Rounds to the nearest cent, e.g. "6.00" gives 600.0 and 600, and "0.1" gives
			// 10.000000000000002, which rounds to 10; a non-numeric amount throws
			// NumberFormatException.
			int price = (int) Math.round(orderPrice);

			PayInfo info = new PayInfo();
			info.setGameOrderId(juheOrderId);
			info.setGoodsId(payInfo.getProductId());
			info.setGoodsName(payInfo.getProductName());
			// One unit of the goods is sold, so the goods, order and actual prices are all the
			// same value.
			info.setGoodsCount(1);
			info.setGoodsPrice(price);
			info.setOrderPrice(price);
			info.setActualPrice(price);
			info.setCurrency("CNY");
			// The notify address comes from the backend's order response.
			info.setNotifyUrl(noticeUrl);
			info.setReserved(juheOrderId);//透传juheOrderId

			// context must be an Activity for this cast; the outcome comes back through onPay.
			Api.getInstance().pay((Activity) context, info);
		}

		@Override
		public void onFailure(int i, String s) {
			// Order creation failures map to NETWORK_ERROR with the original message.
			payCallback.onFailed(JUHE_RESULT.NETWORK_ERROR.code,s);
		}
	});
	}

	@Override
	public void getServerState(Activity activity, IFlashCallback cb) {

	}

	@Override
	public void submitGameData(GameData gameData, int action) {
		// Sends the stored activity and the token from the last login.
		LittleApiImp.submitGameData(action,mActivity,mAccessToken,gameData);
	}

	@Override
	public void gameStage(int tag) {

	}

	@Override
	public void exitGame() {
		if(mActivity ==null)
		{
			return;
		}
		// The outcome comes back through onQuit, which exits only when confirmed.
		Api.getInstance().quit(mActivity);
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
		// Skipped when init never ran, since no listener was registered.
		if(mAction!=null) {
			Api.getInstance().unregister(mAction);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void initSplashChannel(IFlashCallback cb, Activity activity) {

	}

	@Override
	public void showContact(String roleId, String roleName, String serverId, String serverName) {

	}

	@Override
	public void showUserCenter() {

	}

	@Override
	public void switchAccount(Activity activity) {

	}
}
