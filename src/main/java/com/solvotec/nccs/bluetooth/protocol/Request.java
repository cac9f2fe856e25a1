/*
 * Carries one protocol message: header values (action, media code, dtuID, uuid, send time,
 * messageID, blank, messageLength) plus the body, held either as a key/value map or as encoded
 * bytes. Outgoing messages start from the four-argument constructor, and a builder in
 * RequestMessage then fills bodyBytes from body. Messages rebuilt from received data use the
 * eight-argument constructor, which takes bodyBytes directly and leaves action and body null.
 */
package com.solvotec.nccs.bluetooth.protocol;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class Request {
	
	String action;
	String mediaCode;
	String dtuID;
	String uuid;
	long senderPut;
	String messageID;
	String blank;
	int messageLength;
	byte[] bodyBytes;
	
	HashMap<String,Object> body;

	public Request() {
		
	};
	
	public Request(String action, String dtuID, String messageID,
			HashMap<String,Object> body) {
		super();
		this.action = action;
		// Every message made by this constructor gets the same fixed media code; messageLength
		// stays 0 and bodyBytes stays null until they are set.
		this.mediaCode = "NCCS";
		this.dtuID = dtuID;
		// 32 hex characters: a random UUID with its four hyphens removed.
		this.uuid = UUID.randomUUID().toString().replace("-", "");
		// Send time in milliseconds since the epoch, taken from the system clock.
		this.senderPut = new Date().getTime();
		this.messageID = messageID;
		this.blank = null;
		this.body = body;
	}

	public Request(String mediaCode, String dtuID, String uuid,
			long senderPut, String messageID, String blank,
			int messageLength, byte[] bodyBytes) {
		super();
		this.mediaCode = mediaCode;
		this.dtuID = dtuID;
		this.uuid = uuid;
		this.senderPut = senderPut;
		this.messageID = messageID;
		this.blank = blank;
		this.messageLength = messageLength;
		this.bodyBytes = bodyBytes;
	}




	public String getMediaCode() {
		return mediaCode;
	}
	public void setMediaCode(String mediaCode) {
		this.mediaCode = mediaCode;
	}
	public String getDtuID() {
		return dtuID;
	}
	public void setDtuID(String dtuID) {
		this.dtuID = dtuID;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public long getSenderPut() {
		return senderPut;
	}
	public void setSenderPut(long senderPut) {
		this.senderPut = senderPut;
	}
	public String getMessageID() {
		return messageID;
	}
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}
	public String getBlank() {
		return blank;
	}
	public void setBlank(String blank) {
		this.blank = blank;
	}
	public int getMessageLength() {
		return messageLength;
	}
	public byte[] getBodyBytes() {
		return bodyBytes;
	}

	public void setBodyBytes(byte[] bodyBytes) {
		this.bodyBytes = bodyBytes;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	/**
	 * Returned as a raw HashMap, so callers can assign it to any typed map without a cast; the
	 * element types are not checked.
	 */
	public HashMap getBody() {
		return body;
	}

	public void setBody(HashMap body) {
		this.body = body;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "Request [action=" + action + ", mediaCode=" + mediaCode + ", dtuID=" + dtuID + ", uuid=" + uuid
				+ ", senderPut=" + senderPut + ", messageID=" + messageID + ", blank=" + blank + ", messageLength="
				+ messageLength + ", bodyBytes=" + Arrays.toString(bodyBytes) + ", body=" + body + "]";
	}

}
