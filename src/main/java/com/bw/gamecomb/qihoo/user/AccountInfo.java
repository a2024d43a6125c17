package com.bw.gamecomb.qihoo.user;

/**
 * Plain holder for account and callback fields with no checks or logic. Each field stays null
 * until its setter runs.
 */
public class AccountInfo {
	private String productCode;
	private String appKey;
	private String accessToken;
	private String openId;
	private String sessionId;
	private String secret;
	private String extra;
	
	private String gameUserId;
	private String serverId;
	private String callbackUrl;
	/**
	 * sign and signature are separate fields. Setting one never changes the other.
	 */
	private String sign;
	private String signature;
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public String getOpenId() {
		return openId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setCallbackUrl(String url) {
		this.callbackUrl = url;
	}
	public String getCallbackUrl() {
		return callbackUrl;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getSecret() {
		return secret;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getExtra() {
		return extra;
	}
	public void setGameUserId(String uid) {
		this.gameUserId = uid;
	}
	public String getGameUserId() {
		return gameUserId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getServerId() {
		return serverId;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
}
