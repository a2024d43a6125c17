/*
 * Stores strings for a user's token and ids, the product, the order ids and a notify address. Each
 * is read and written through its own accessor with no parsing, so values such as amount and rate
 * reach callers exactly as they were set.
 */
package com.bw.gamecomb.qihoo.user;

/**
 * Plain holder for the fields of a 360 payment, with no checks or logic. Each field stays null
 * until its setter runs.
 */
public class AccountInfo {
	/**
	 * Kept as text. Nothing here checks that rate or amount is numeric, so callers that parse them
	 * must handle malformed or null values themselves.
	 */
	private String rate;
	private String notifyUri;
	/**
	 * accessToken and openId are independent fields, and setting one leaves the other as it was.
	 */
	private String accessToken;
	private String openId;
	private String amount;
	private String appUserName;
	private String appUserId;
	
	private String productName;
	private String productId;
	private String appName;
	/**
	 * appOrderId and cpOrderId are separate fields. Setting one never changes the other.
	 */
	private String appOrderId;
	private String cpOrderId;
	
	/**
	 * Setters store the reference as given, so passing null puts a field back in its unset state.
	 */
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
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAmount() {
		return amount;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}
	public String getAppUserName() {
		return appUserName;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getAppUserId() {
		return appUserId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductId() {
		return productId;
	}
	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}
	public String getNotifyUri() {
		return notifyUri;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getRate() {
		return rate;
	}
	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}
	public String getAppOrderId() {
		return appOrderId;
	}
	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}
}
