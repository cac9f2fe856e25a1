package com.solvotec.nccs.bean;

import java.io.Serializable;

/**
 * An account kept on this phone for switching (account.db); password is stored encrypted.
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String uuid;
	public String email;
	public String name;
	public String password;
	public String photo;

	@Override
	public String toString() {
		return "Account [id=" + id + ", uuid=" + uuid + ", email=" + email + ", name=" + name + "]";
	}
}
