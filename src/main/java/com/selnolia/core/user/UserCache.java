package com.selnolia.core.user;

import java.util.List;
import java.util.Objects;

/**
 * Users of the store, as read from the store records. The list is kept as given.
 */
public class UserCache {

	private List<User> users;

	public UserCache(List<User> users) {
		this.users = users;
	}

	public List<User> getUsers() {
		return users;
	}

	/**
	 * Null when the id is null or no user has it.
	 */
	public User getUserById(Integer id) {
		if (id == null || users == null)
			return null;
		for (User user : users) {
			if (Objects.equals(id, user.getId()))
				return user;
		}
		return null;
	}
}
