/*
 * Reads typed values from org.json objects without letting exceptions escape: each getter returns
 * a caller default, an empty value or an empty container when the key is absent or malformed, and
 * prints the stack trace. The numeric getters read the value as text and parse it, so both the
 * string "12" and the number 12 work. createOject copies keys onto same-named fields by
 * reflection, searching up through superclasses. getObjectByJsonObject instead hands the
 * serialized text to Gson.
 */
package com.solvotec.nccs.utils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static long getLong(JSONObject jsonObject, String key, int def) {
		// The int default is widened to long; an absent key parses String.valueOf(def) back into
		// the same number.
		long result = def;
		try {
			// A text such as "12.5" fails Long.parseLong, the exception is caught, and def is
			// returned unchanged.
			result = Long.parseLong(jsonObject.has(key) ? jsonObject
					.getString(key) : String.valueOf(def));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static long getLong(JSONObject jsonObject, String key) {
		return getLong(jsonObject, key, 0);
	}

	/**
	 * 安全获取int
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 * @param def
	 *            默认值
	 */
	public static int getInt(JSONObject jsonObject, String key, int def) {
		int result = def;
		try {
			// A value outside int range, such as "3000000000", throws here and def is returned.
			result = Integer.parseInt(jsonObject.has(key) ? jsonObject
					.getString(key) : String.valueOf(def));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getInt(JSONObject jsonObject, String key) {
		return getInt(jsonObject, key, 0);
	}

	/**
	 * 安全获取String
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 */
	public static String getString(JSONObject jsonObject, String key) {
		String result = "";
		try {
			// An absent key gives "" rather than null.
			result = jsonObject.has(key) ? jsonObject.getString(key) : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 安全获取double
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 * @param def
	 *            默认值
	 */
	public static double getDouble(JSONObject jsonObject, String key, double def) {
		double result = def;
		try {
			// With the key absent and def 1.5, the text "1.5" is parsed back to 1.5.
			result = Double.parseDouble(jsonObject.has(key) ? jsonObject
					.getString(key) : String.valueOf(def));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static double getDouble(JSONObject jsonObject, String key) {
		return getDouble(jsonObject, key, 0.0);
	}

	/**
	 * 安全获取boolean
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 * @param def
	 *            默认值
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key,
			boolean def) {
		boolean result = def;
		try {
			// A present value that getBoolean rejects throws, and result keeps def.
			result = jsonObject.has(key) ? jsonObject.getBoolean(key) : def;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 安全获取JSONArray
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		JSONArray result = new JSONArray();
		try {
			// Never returns null: an absent key, or a value that is not an array, gives a new
			// empty array.
			result = jsonObject.has(key) ? jsonObject.getJSONArray(key)
					: new JSONArray();
		} catch (JSONException e) {
			e.printStackTrace();

			result = new JSONArray();
		}

		return result;
	}

	/**
	 * 安全获取JSONObject
	 * 
	 * @param jsonObject
	 *            源json对象
	 * @param key
	 *            要获取的key
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		JSONObject result = null;
		try {
			// Likewise never null: an absent key, or a value that is not an object, gives a new
			// empty JSONObject.
			result = jsonObject.has(key) ? jsonObject.getJSONObject(key)
					: new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();

			result = new JSONObject();
		}

		return result;
	}

	public static boolean getBoolean(JSONObject jsonObject, String key) {
		return getBoolean(jsonObject, key, false);
	}

	/**
	 * json转为对象
	 */
	public static <T> T createOject(Class<T> classT, JSONObject jsonObject) {
		T t = null;

		try {
			// Needs an accessible no-argument constructor; if instantiation fails, t stays null
			// and the method returns null.
			t = classT.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		if (t == null) {
			return null;
		}

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();

			try {
				// The raw org.json value is assigned as is, so a nested object stays a JSONObject;
				// a type mismatch, such as a String into an int field, raises
				// IllegalArgumentException and that key is skipped.
				Object value = jsonObject.get(key);
				Field field = getDeclaredField(classT, key);

				if (field == null) {
					continue;
				}
				makeAccessible(field);
				field.set(t, value);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return t;
	}

	/**
	 * 循环向上转型，获取对象的DeclaredField.
	 * 
	 * 如向上转型到Object仍无法找到, 返回null.
	 */
	private static Field getDeclaredField(Class clazz, String fieldName) {

		// The search stops before Object, and the first class that declares the name wins, so a
		// subclass field hides a same-named superclass field.
		for (Class superClass = clazz; superClass != Object.class; superClass = superClass
				.getSuperclass()) {
			try {
				return superClass.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// Field不在当前类定义,继续向上转型
			}
		}
		return null;
	}

	private static void makeAccessible(Field field) {
		// setAccessible is called only when the field or its declaring class is not public.
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}

	public static <T> T getObjectByJsonObject(JSONObject jsonObject, Class<T> c) {
		T t = null;
		// A null jsonObject returns null; otherwise Gson parses the object's serialized text into
		// a new instance of c.
		if (jsonObject != null) {

			Gson gson = new Gson();

			t = gson.fromJson(jsonObject.toString(), c);
		}

		return t;
	}

}
