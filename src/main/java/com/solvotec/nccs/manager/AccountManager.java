/*
 * Stores user accounts in a local SQLite database named account.db through xUtils DbUtils, using
 * one lazily created shared instance. addAccount first looks up a row with the same email. That
 * lookup leaves the found row in a shared field, which addAccount then merges into and saves.
 * Errors while adding or checking are rethrown as RuntimeException. Removal, update and queries
 * only print the stack trace, and the queries then return null.
 */
package com.solvotec.nccs.manager;

import android.content.Context;
import android.text.TextUtils;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.bean.Account;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AccountManager {

	private Context context;
	/**
	 * Row found by the last email lookup in hasAccountByName, or null; addAccount reads it right
	 * after that call, so the two must run in that order.
	 */
	private Account findFirst;
	private DbUtils.DaoConfig config = null;

	private static AccountManager manager;
	private DbUtils db;

	public static AccountManager getInstance() {

		if (manager == null) {
			manager = new AccountManager();
		}

		return manager;
	}

	private AccountManager() {
		context = FarmApplication.getInstance();
		config = new DbUtils.DaoConfig(context);
		config.setDbName("account.db");
		config.setDbVersion(1);
		config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

			@Override
			public void onUpgrade(DbUtils db, int arg1, int arg2) {
			}
		});
		db = DbUtils.create(config);
	}

	/**
	 * Inserts and returns the argument when no row has its email; otherwise returns the existing
	 * row after the merge below.
	 */
	public Account addAccount(Account account) {

		if (!hasAccountByName(account)) {
			try {
				db.save(account);
			} catch (DbException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		} else {
			// An account with this email already exists: the stored row cached by
			// hasAccountByName takes the given password and the uuid and name it lacks, and is
			// returned in place of the argument.
			if (account.password != null) findFirst.password = account.password;
			if (findFirst.uuid == null) findFirst.uuid = account.uuid;
			if (findFirst.name == null) findFirst.name = account.name;
			account = findFirst;
			try {
				db.saveOrUpdate(account);
			} catch (DbException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		return account;
	}

	public void removeAccount(Account account) {
		try {
			db.delete(account);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the account is null, its uuid is null or empty, or the query fails;
	 * otherwise the possibly empty list of rows with that uuid.
	 */
	public List<Account> findAccountByUUid(Account account) {
		if (account != null && !TextUtils.isEmpty(account.uuid)) {
			try {
				return db.findAll(Selector.from(Account.class).where("uuid", "=",
						account.uuid));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Looks up the first row whose email column equals account.email, caching it in findFirst; a
	 * database error becomes a RuntimeException.
	 */
	private boolean hasAccountByName(Account account) {
		try {
			findFirst = db.findFirst(Selector.from(Account.class).where(
					"email", "=", account.email));
			return findFirst != null ? true : false;
		} catch (DbException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public void saveOrUpdate(Account account) {
		try {
			db.saveOrUpdate(account);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<Account> findAllAccount() {
		try {
			return db.findAll(Account.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
}
