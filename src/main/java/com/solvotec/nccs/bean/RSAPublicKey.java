/*
 * Wraps a public key string read from the "publicKey" member of a JSON object. Only that field is
 * filled by createFromJSONObject; systemTime and mobileNum have no setters, stay null there, and
 * appear only in toString.
 */
package com.solvotec.nccs.bean;

import com.solvotec.nccs.utils.JSONUtil;

import org.json.JSONObject;

public class RSAPublicKey {

	public RSAPublicKey() {
		super();
	}

	public RSAPublicKey(String publicKey) {
		super();
		this.publicKey = publicKey;
	}

	private String publicKey;
	private String systemTime;
    private String mobileNum;

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public static RSAPublicKey createFromJSONObject(JSONObject json) {
		String publicKey = JSONUtil.getString(json, "publicKey");
		return new RSAPublicKey(publicKey);
	}

	@Override
	public String toString() {
		return "RSAPublicKey [publicKey=" + publicKey + ", systemTime="
				+ systemTime + ", mobileNum=" + mobileNum + "]";
	}
}
