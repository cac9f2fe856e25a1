/*
 * A singleton access layer over the User table in user.db. It is created through xUtils DbUtils on
 * the first getInstance call, using the application context. Database errors are printed and
 * swallowed, so callers never receive a DbException.
 */
package com.solvotec.nccs.manager;

import com.solvotec.nccs.FarmApplication;
import com.solvotec.nccs.bean.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 负责操作User数据库表，为上层提供增删查API
 */
public class UserManager {
	private static UserManager userManager=null;
	private DbUtils.DaoConfig config = null;
	private DbUtils db;

	private UserManager() {
		config = new DbUtils.DaoConfig(FarmApplication.getInstance());
		config.setDbName("user.db");
		config.setDbVersion(1);
		// The database version is 1 and this upgrade callback is empty, so a version bump runs no
		// migration here.
		config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

			}
		});
		db = DbUtils.create(config);
	}
	
	public static UserManager getInstance(){
		if(null==userManager){
			userManager=new UserManager();
		}
		return userManager;
	}

	public void addUser(User user) {
		try {
			// Username acts as a uniqueness key. If a row with the same username exists, the new
			// User is not saved and the stored row is not updated.
			User u = db.findFirst(Selector.from(User.class).where(
					"username", "=", user.username));
			if (u == null) {
				db.save(user);
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 删除一个用户通过一个用户实例
	 * @param user
	 * 			用户实例
	 */
	public void deleteUser(User user) {
		try {
			System.out.println(user);
			db.delete(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询所有的user并返回
	 * @return 所有用户，查询出错时返回null
	 */ 
	public List<User> findAll() {
		List<User> users = null;
		try {
			users = db.findAll(User.class);
			return users;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}


}
