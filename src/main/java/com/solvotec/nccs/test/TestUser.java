/*
 * Exercises the UserManager and AccountManager singletons: one test adds ten User objects, each
 * with a username built from the loop index plus "password", and the other prints every Account
 * that findAllAccount returns.
 */
package com.solvotec.nccs.test;

import android.test.AndroidTestCase;

import com.solvotec.nccs.bean.Account;
import com.solvotec.nccs.bean.User;
import com.solvotec.nccs.manager.AccountManager;
import com.solvotec.nccs.manager.UserManager;

import java.util.List;

public class TestUser extends AndroidTestCase {
	
	public void testuser(){
		UserManager um=UserManager.getInstance();
		for(int i=0;i<10;i++){
			User u=new User();			
			u.username=i+"password";
			
			um.addUser(u);
		}
		
		
	}
	public void testAccount(){
		AccountManager am=AccountManager.getInstance();
		List<Account> accounts=am.findAllAccount();
		if(!accounts.isEmpty()){
			for (Account account : accounts) {
				System.out.println(account);
			}
		}
	}
}
