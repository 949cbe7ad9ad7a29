/*
 * Tests login and permission checks of AccessController against a UserCache that replaces the Pdv
 * singleton's cache before each test and is swapped back after it. The fixture users carry
 * passwords computed with UserActionHandler's HMAC and its private key, read by reflection, so
 * login compares them in the same form the store records carry. A manager holding every feature
 * and a cashier holding only CASH_OPEN and CASH_CLOSE let each test check both acceptance and
 * refusal.
 */
package com.selnolia.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.WithoutPermitionException;
import com.selnolia.server.user.UserActionHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AccessControllerTest {

	/**
	 * The cache the Pdv singleton held before the test; restoreCache puts it back so later tests
	 * see it unchanged.
	 */
	private UserCache previousCache;

	/**
	 * Password as the store records carry it: UserActionHandler's own HMAC with its own key.
	 */
	private static String storedPassword(String plain) throws Exception {
		// KEY is a private static field, so setAccessible is needed and get(null) reads it without
		// an instance.
		Field key = UserActionHandler.class.getDeclaredField("KEY");
		key.setAccessible(true);
		return new UserActionHandler().calculateRFC2104HMAC(plain, (String) key.get(null));
	}

	private static User user(int id, String login, String plain, UserFeatureEnum... features) throws Exception {
		User user = new User();
		user.setId(id);
		user.setName(login);
		user.setLogin(login);
		user.setPassword(storedPassword(plain));
		// Arrays.asList is fixed-size; the ArrayList copy gives the user a feature list that can
		// still grow or shrink.
		user.setFeatures(new ArrayList<>(Arrays.asList(features)));
		return user;
	}

	@Before
	public void fillCache() throws Exception {
		previousCache = Pdv.getInstance().getUserCache();
		List<User> users = new ArrayList<>();
		// values() gives the manager every feature in UserFeatureEnum.
		users.add(user(1, "gerente", "4321", UserFeatureEnum.values()));
		users.add(user(2, "caixa", "1234", UserFeatureEnum.CASH_OPEN, UserFeatureEnum.CASH_CLOSE));
		Pdv.getInstance().setUserCache(new UserCache(users));
	}

	@After
	public void restoreCache() {
		Pdv.getInstance().setUserCache(previousCache);
	}

	@Test
	public void rightPasswordLogsTheUserIn() throws Exception {
		AccessController access = new AccessController();
		access.login("caixa", "1234");
		assertEquals(2, access.getLoggedUser().getId());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AccessController access = new AccessController();
		try {
			// The manager's password under the cashier's login must be refused and leave no user
			// logged in.
			access.login("caixa", "4321");
			fail("wrong password accepted");
		} catch (AuthenticateException e) {
			assertNull(access.getLoggedUser());
		}
	}

	@Test
	public void featureTheUserLacksIsRefused() throws Exception {
		AccessController access = new AccessController();
		access.login("caixa", "1234");
		assertTrue(access.isAllow(UserFeatureEnum.CASH_OPEN));
		try {
			access.isAllow(UserFeatureEnum.ORDER_CANCEL);
			fail("ORDER_CANCEL allowed to a user without it");
		} catch (WithoutPermitionException e) {
			// refused
		}
		try {
			// With a second argument, the refusal carries that text as its exception message, as
			// the catch checks.
			access.isAllow(UserFeatureEnum.ORDER_DISCOUNT, "sem desconto");
			fail("ORDER_DISCOUNT allowed to a user without it");
		} catch (WithoutPermitionException e) {
			assertEquals("sem desconto", e.getMessage());
		}
	}
}
