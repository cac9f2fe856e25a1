/*
 * Holds the one application object, set in onCreate, so getInstance returns null until the app has
 * been created. At start it copies the text of a host element into HttpHelper.host and of an
 * encrypt element into MessageDigestUtils.isEncrypt. Callers add and remove activities in a list
 * whose last entry counts as the top. finishAllActivity finishes every listed activity and empties
 * the list. The list methods are synchronized on the application object.
 */
package com.solvotec.frame;

import android.app.Activity;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.solvotec.frame.net.http.HttpHelper;
import com.solvotec.frame.util.LOG;
import com.solvotec.frame.util.security.MessageDigestUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Application base: keeps the stack of open activities and reads the frame's config
 * (res/xml/frame_config.xml: server host and encryption switch) at start.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;

	/**
	 * Ordered by addition, so getTopActivity returns the most recently added activity that has not
	 * been removed.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Read once per process; a failure is only logged, leaving the host and the encryption
		// switch at their initial values.
		loadConfig();
	}

	private void loadConfig() {
		try {
			XmlResourceParser parser = getResources().getXml(R.xml.frame_config);
			// Name of the open element whose text is being read; cleared at each end tag, so
			// whitespace between elements is not taken as a value.
			String tag = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (type == XmlPullParser.TEXT && tag != null) {
					String text = parser.getText().trim();
					if ("host".equals(tag)) {
						HttpHelper.host = text;
					} else if ("encrypt".equals(tag)) {
						// Boolean.parseBoolean gives true only for "true" in any case, so any
						// other text, a typo included, turns encryption off.
						MessageDigestUtils.isEncrypt = Boolean.parseBoolean(text);
					}
				} else if (type == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
			parser.close();
		} catch (Exception e) {
			LOG.e("BaseApplication", "frame_config: " + e);
		}
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public synchronized void finishAllActivity() {
		// Walks a copy, so a removeActivity call made during finish cannot change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
