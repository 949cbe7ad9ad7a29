package com.selnolia.core.user;

import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.server.user.UserActionHandler;

import org.apache.log4j.Logger;

/**
 * Login of the operator at this terminal and the permission checks of the screens. The password
 * check is UserActionHandler's, against the users of the UserCache.
 */
public class AccessController {

	private Logger log = Logger.getLogger(getClass().getName());

	private User loggedUser;

	public AccessController() {
	}

	/**
	 * A failed login keeps the user logged before, if any.
	 */
	public void login(String login, String password) throws AuthenticateException {
		User user = new UserActionHandler().login(login, password);
		log.info("usuario logado: " + user.getId());
		loggedUser = user;
	}

	/**
	 * Null before the first login.
	 */
	public User getLoggedUser() {
		return loggedUser;
	}

	/**
	 * Returns true when the logged user has the feature; otherwise throws, so callers use it both
	 * as a condition and as a guard.
	 */
	public boolean isAllow(UserFeatureEnum feature) throws WithoutPermitionException {
		return isAllow(feature, "Seu login não tem permissão para esta operação (" + feature.getDescription() + ").");
	}

	/**
	 * Same as isAllow(feature), with the message shown on refusal.
	 */
	public boolean isAllow(UserFeatureEnum feature, String message) throws WithoutPermitionException {
		if (loggedUser == null)
			throw new WithoutPermitionException("Nenhum usuário logado.");
		if (!loggedUser.hasFeature(feature))
			throw new WithoutPermitionException(message);
		return true;
	}
}
