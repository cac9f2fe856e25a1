/*
 * Holds one decoded protocol reply. It carries the header values passed to the constructor or
 * setters, the raw body bytes, and a key/value body map that the ResponseMessage parse methods
 * fill from those bytes. The body map stays null until such a parse method or setBody runs.
 */
package com.solvotec.nccs.bluetooth.protocol;

import java.util.Arrays;
import java.util.HashMap;

public class Response {

	// 媒介号码
	String mediaCode;
	// dtuID
	String dtuID;
	// UUID
	String uuid;
	// 发送方放送标识
	long senderPut;
	// 消息ID
	String messageID;
	// 应答码
	String replyCode;
	//显示警告码
	String displayCode;
	// 备用
	String blank;
	// 消息体长度
	int messageLength;
	// 消息体
	byte[] bodyBytes;
	// 解析后的数据
	HashMap<String, Object> body;
	
	public Response(){
		
	}
	
	/**
	 * Sets every header value and the raw bytes but not the body map, so getBody returns null
	 * until a parser calls setBody.
	 */
	public Response(String mediaCode, String dtuID, String uuid,
			long senderPut, String messageID, String replyCode,
			String displayCode, String blank, int messageLength,
			byte[] bodyBytes) {
		super();
		this.mediaCode = mediaCode;
		this.dtuID = dtuID;
		this.uuid = uuid;
		this.senderPut = senderPut;
		this.messageID = messageID;
		this.replyCode = replyCode;
		this.displayCode = displayCode;
		this.blank = blank;
		this.messageLength = messageLength;
		this.bodyBytes = bodyBytes;
	}
	
	public String getReplyCode() {
		return replyCode;
	}
	public void setReplyCode(String replyCode) {
		this.replyCode = replyCode;
	}
	public String getDisplayCode() {
		return displayCode;
	}
	public void setDisplayCode(String displayCode) {
		this.displayCode = displayCode;
	}
	/**
	 * Both setMessageLength overloads, taking int and short, store into the same int field. A
	 * short or byte argument selects the short overload, and either way the stored value is the
	 * same.
	 */
	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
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

	public HashMap<String, Object> getBody() {
		return body;
	}

	public void setBody(HashMap<String, Object> body) {
		this.body = body;
	}
	
	public void setBlank(String blank) {
		this.blank = blank;
	}

	/**
	 * The list parsers in ResponseMessage read messageLength directly through package access and
	 * use it as their loop bound. It is set separately from bodyBytes, so the two lengths can
	 * differ.
	 */
	public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(short messageLength) {
		this.messageLength = messageLength;
	}

	public byte[] getBodyBytes() {
		return bodyBytes;
	}

	public void setBodyBytes(byte[] bodyBytes) {
		this.bodyBytes = bodyBytes;
	}

	/**
	 * Arrays.toString renders a null array as "null", and an unparsed body also prints as null.
	 * The full byte array is printed, so long bodies give long strings.
	 */
	@Override
	public String toString() {
		return "Response [mediaCode=" + mediaCode + ", dtuID=" + dtuID
				+ ", uuid=" + uuid + ", senderPut=" + senderPut
				+ ", messageID=" + messageID + ", replyCode=" + replyCode
				+ ", displayCode=" + displayCode + ", blank=" + blank
				+ ", messageLength=" + messageLength + ", bodyBytes="
				+ Arrays.toString(bodyBytes) + ", body=" + body + "]";
	}
	
}
