/*
 * Holds the account that AppClient keeps and DataClient.writeUser saves through Java
 * serialization. MainTabActivity treats a missing user or a null id as logged out. Because
 * oauth2AccessToken is transient, a user read back with DataClient.readUser always has it null,
 * and it must be set again. The fixed serialVersionUID keeps an earlier saved login readable after
 * fields are added.
 */
package com.solrivan.model;

import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String password;
	private String email;
	private String telephone;
	private String headphotoUrl;
	private String area;
	private String type;
	/**
	 * UserActivity shows the username instead when this is null.
	 */
	private String nickname;
	private String openid;
	private int logintype;
	/**
	 * token and expires_in are plain strings and, unlike oauth2AccessToken, go into the saved
	 * file.
	 */
	private String token;
	private String expires_in;
	private String card_id;
	private String card_password;
	/**
	 * Excluded from serialization, so it exists only in memory for the running process.
	 */
	private transient Oauth2AccessToken oauth2AccessToken;

	/**
	 * A null id sends MainTabActivity to LoginActivity even when every other field is filled.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getHeadphotoUrl() {
		return headphotoUrl;
	}

	public void setHeadphotoUrl(String headphotoUrl) {
		this.headphotoUrl = headphotoUrl;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_password() {
		return card_password;
	}

	public void setCard_password(String card_password) {
		this.card_password = card_password;
	}

	public Oauth2AccessToken getOauth2AccessToken() {
		return oauth2AccessToken;
	}

	public void setOauth2AccessToken(Oauth2AccessToken oauth2AccessToken) {
		this.oauth2AccessToken = oauth2AccessToken;
	}
}
