package com.solvotec.nccs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvotec.frame.util.security.MessageDigestUtils;
import com.solvotec.nccs.activities.LoginActivity;
import com.solvotec.nccs.manager.AccountManager;
import com.solvotec.nccs.manager.DTUManager;
import com.solvotec.nccs.manager.HeaderImageManager;
import com.solvotec.nccs.manager.LoginManager;
import com.solvotec.nccs.manager.UserInfoManager;
import com.solvotec.nccs.manager.UserManager;
import com.solvotec.nccs.utils.AlertUtils;
import com.solvotec.nccs.utils.InterfaceCacheUtils;
import com.solvotec.nccs.utils.SettingUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

/**
 * A user of the cloud service: signed up and activated on the server stand-in (as through the mailed link), then
 * logged in through the app's login screen. {@link #call} plays another phone talking to the same server.
 */
final class CloudUser {
	private CloudUser() {
	}

	/** The app's managers are process singletons; each test starts from a fresh app, so they start afresh too. */
	static void freshManagers() throws Exception {
		Object[][] fields = { { LoginManager.class, "instance" }, { AccountManager.class, "manager" },
				{ HeaderImageManager.class, "instance" }, { UserInfoManager.class, "instance" },
				{ UserManager.class, "userManager" }, { DTUManager.class, "instance" }, { AlertUtils.class, "isShowRelogin" },
				{ com.solvotec.nccs.bluetooth.BTConnManager.class, "instance" }, { com.solvotec.nccs.bluetooth.BTConnManager.class, "isHandlerClose" },
				{ com.solvotec.nccs.bluetooth.CommandManager.class, "commandManager" } };
		for (Object[] f : fields) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
	}

	/** POSTs one API call to the server as a phone would; returns the reply. */
	static JsonObject call(CloudServer server, String api, String data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(data, "UTF-8") + "&aesKey=").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** Another phone logging in to the account; returns its session id. */
	static String loginElsewhere(CloudServer server, String email, String password) throws Exception {
		JsonObject reply = call(server, "login", "email=" + email + "&password=" + MessageDigestUtils.MD5(password) + "&deviceNumber=other-phone");
		assertEquals("1000", reply.get("returnCode").getAsString());
		return reply.getAsJsonObject("responseBody").get("sessionId").getAsString();
	}

	/** Signs up and activates an account. */
	static void signUp(CloudServer server, String email, String password) throws Exception {
		String md5 = MessageDigestUtils.MD5(password);
		call(server, "register", "email=" + email + "&name=Ann&phone=5550100&password=" + md5 + "&confirmPassword=" + md5);
		List<CloudServer.Mail> mails = server.outbox();
		String body = mails.get(mails.size() - 1).body;
		new URL(body.substring(body.indexOf("http"))).openStream().close();
	}

	/** Logs in through the login screen and waits for the account info. */
	static void logIn(String email, String password) throws Exception {
		InterfaceCacheUtils.put("userinfo", null);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.et_user_name)).setText(email);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		login.get().findViewById(R.id.btn_login).performClick();
		StartFlowTest.await("the login of " + email, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoginManager.hasLogin() && InterfaceCacheUtils.get("userinfo") != null;
			}
		});
		login.pause().stop().destroy();
		assertEquals(email, SettingUtils.getSessionUsername());
	}
}
