package com.fenmevex.api.model;

import com.lorrilio.api.constant.GoldenConstant;

/**
 * 登录信息: user and password, and the right the server reports once logged in.
 */
public class Login {

	private String user;
	private String password;
	/**
	 * GOLDEN_RO until a login succeeds.
	 */
	private int right = GoldenConstant.GOLDEN_RO;

	public Login(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}
}
