package com.solvotec.nccs.bean;

/**
 * A user name that has logged in on this phone (user.db).
 */
public class User {
	public int id;
	public String username;

	@Override
	public String toString() {
		return "User [id=" + id + ", username=" + username + "]";
	}
}
