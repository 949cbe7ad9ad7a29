/*
 * Callback through which a login form submits credentials or gives up on logging in.
 */
package com.selnolia.view2.access;

public interface LoginListener {
	void checkLogin(String login, String password);
	void cancelLogin();
}
