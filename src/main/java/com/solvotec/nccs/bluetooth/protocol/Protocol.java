/*
 * Builds and parses fixed-layout binary frames: a request is a 65-byte header plus body, and a
 * response is a 70-byte header plus body. Both headers share their first 57 bytes: media code (4)
 * at 0, dtuID (8) at 4, UUID (32) at 12, senderPut (8) at 44 and message ID (5) at 52. Requests
 * then carry a 6-byte blank field and a 2-byte length. Responses carry a 1-byte reply code, a
 * 4-byte display code, a 6-byte backup field and the 2-byte length. Each parse method reads the
 * same offsets its create method writes.
 */
package com.solvotec.nccs.bluetooth.protocol;

import java.util.UUID;

public class Protocol {
    public final static String TAG = "Protocol";
    /**
     * 将部分指令值转换成相应的指令字符串
     */
    public static String powerChange(String pwr_value){
        // The keyword match ignores case and uses the default locale. A value that is not a
        // keyword, such as "80", is returned as given, and a null value throws.
        if (pwr_value.toLowerCase().equals(BtConstant.GS_POWER_SUPER)){
            pwr_value = "110";
        }
        else if (pwr_value.toLowerCase().equals(BtConstant.GS_POWER_OFF)){
            pwr_value = "0";
        }
        else if (pwr_value.toLowerCase().equals(BtConstant.GS_POWER_AUTO)){
            pwr_value = "255";
        }
        return pwr_value;
    }

	/**创建请求消息的byte[]
	 * */
	public static byte[] createRequest(Request request) {
		// Media code falls back to "NCCS", but dtuID has no fallback, so a null dtuID throws at
		// getBytes below.
		String mediaCode = request.getMediaCode() == null ? "NCCS" : request
				.getMediaCode();

		 String dtuID = request.getDtuID() ;
		
		// A missing UUID gets a random one; dropping the four hyphens from its 36-character text
		// leaves 32 hex characters, which exactly fill the 32-byte field at offset 12.
		String uuid=(request.getUuid() == null) ?UUID.randomUUID().toString() : request
				.getUuid();
		uuid = uuid.replace("-", "");
		long senderPut = request.getSenderPut();
		String messageID = request.getMessageID();
		String blank = request.getBlank();
		byte[] content = request.getBodyBytes();
		int messageLength = (null == content) ? 0 : content.length;
		byte[] mediaCodeV = mediaCode.getBytes();
		byte[] dtuIdV = dtuID.getBytes();
		byte[] uuidV = uuid.getBytes();
		byte[] senderPutV = TypeConvert.longToByteArray(senderPut, 8);
		byte[] messageIDV = messageID.getBytes();
		byte[] blankV = null;
		// A null blank field is sent as six zero bytes.
		if (null == blank) {
			blankV = new byte[6];

		} else {
			blankV = blank.getBytes();
		}
		// The length field carries the body length, so a 10-byte body gives a 75-byte frame whose
		// length field declares 10.
		byte[] messageLengthV = TypeConvert.longToByteArray(messageLength, 2);
		int contentLength = null == content ? 0 : content.length;
		// 请求头固定65字节，其后为消息内容
		byte[] data = new byte[contentLength + 65];
		// Each copy takes exactly the field width from the source. A value shorter than its field
		// throws IndexOutOfBoundsException, and a longer one is silently cut: a 6-byte dtuID
		// fails, while a 10-byte one keeps only its first 8 bytes.
		System.arraycopy(mediaCodeV, 0, data, 0, 4);
		System.arraycopy(dtuIdV, 0, data, 4, 8);
		System.arraycopy(uuidV, 0, data, 12, 32);
		System.arraycopy(senderPutV, 0, data, 44, 8);
		System.arraycopy(messageIDV, 0, data, 52, 5);
		System.arraycopy(blankV, 0, data, 57, 6);
		System.arraycopy(messageLengthV, 0, data, 63, 2);
		if (contentLength > 0) {
			System.arraycopy(content, 0, data, 65, contentLength);
		}
		return data;
	}

	public static Request parseRequest(byte[] data) {
		Request request = null;
		if (data != null) {
			// Input that is null or shorter than the 65-byte header yields null instead of a
			// Request.
			if (data.length >= 65) {
				int contentLength = 0;
				String mediaCode = null;
				String dtuID = null;
				String uuid = null;
				long senderPut = 0;
				String messageID = null;
				String blank = null;
				int messageLength = 0;
				byte[] mediaCodeV = new byte[4];
				byte[] dtuIdV = new byte[8];
				byte[] uuidV = new byte[32];
				byte[] senderPutV = new byte[8];
				byte[] messageIDV = new byte[5];
				byte[] blankV = new byte[6];
				byte[] messageLengthV = new byte[2];
				byte[] content = null;
				// copy data
				System.arraycopy(data, 0, mediaCodeV, 0, mediaCodeV.length);
				System.arraycopy(data, 4, dtuIdV, 0,
						dtuIdV.length);
				System.arraycopy(data, 12, uuidV, 0,
						uuidV.length);
				System.arraycopy(data, 44,
						senderPutV, 0, senderPutV.length);
				System.arraycopy(data, 52,
						messageIDV, 0, messageIDV.length);
				System.arraycopy(data, 57,
						blankV, 0, blankV.length);
				System.arraycopy(data, 63,
						messageLengthV, 0, messageLengthV.length);

				// The body is every byte after the header, regardless of the declared length; a
				// frame of exactly 65 bytes leaves content null rather than empty.
				if (data.length > 65) {
					contentLength = data.length - 65;
					content = new byte[contentLength];
					System.arraycopy(data, 65,
							content, 0, contentLength);
				}
				// Strings are decoded with the platform charset and keep any padding, so a blank
				// field of six zero bytes becomes six NUL characters, not null or empty.
				mediaCode = new String(mediaCodeV);
				dtuID = new String(dtuIdV);
				uuid = new String(uuidV);
				messageID = new String(messageIDV);
				blank = new String(blankV);
				senderPut = TypeConvert.bytesToLong(senderPutV);
				messageLength = (int) TypeConvert.bytesToLong(messageLengthV);
				request = new Request(mediaCode, dtuID, uuid, senderPut,
						messageID, blank, messageLength, content);
			}
		}
		return request;
	}

	/**
	 * No field has a default here: every string must be non-null and at least as long as its
	 * field, and only the first byte of replyCode is sent.
	 */
	public static byte[] createRespone(String mediaCode, String dtuID,
			String uuid, long senderPut, String messageID, String replyCode,
			String displayCode, String backup, int messageLength,
			byte[] content) {
		byte[] mediaCodeV = null;
		byte[] dtuIdV = null;
		byte[] uuidV = null;
		byte[] senderPutV = null;
		byte[] messageIDV = null;
		byte[] replyCodeV = null;
		byte[] displayCodeV = null;
		byte[] backupV = null;
		byte[] messageLengthV = null;
		mediaCodeV = mediaCode.getBytes();
		dtuIdV = dtuID.getBytes();
		uuidV = uuid.getBytes();
		senderPutV = TypeConvert.longToByteArray(senderPut, 8);
		messageIDV = messageID.getBytes();
		replyCodeV = replyCode.getBytes();
		displayCodeV = displayCode.getBytes();
		backupV = backup.getBytes();
		messageLengthV = TypeConvert.longToByteArray(messageLength, 2);

		int contentLength = null == content ? 0 : content.length;
		// 应答头固定70字节，其后为消息内容
		byte[] data = new byte[contentLength + 70];

		System.arraycopy(mediaCodeV, 0, data, 0, 4);
		System.arraycopy(dtuIdV, 0, data, 4, 8);
		System.arraycopy(uuidV, 0, data, 12, 32);
		System.arraycopy(senderPutV, 0, data, 44, 8);
		System.arraycopy(messageIDV, 0, data, 52, 5);
		data[57] = replyCodeV[0];
		System.arraycopy(displayCodeV, 0, data, 58, 4);
		System.arraycopy(backupV, 0, data, 62, 6);

		System.arraycopy(messageLengthV, 0, data, 68, 2);

		if (contentLength > 0) {
			System.arraycopy(content, 0, data, 70, contentLength);
		}
		return data;
	}

	/**
	* 解析应答信息
	 */
	public static Response parseResponse(byte[] responseBytes) {
		// Copies the input before slicing it. There is no null or length check, so null throws
		// NullPointerException, and anything under 70 bytes throws IndexOutOfBoundsException
		// because fields up to offset 70 are always read.
		byte[] response = new byte[responseBytes.length];
		System.arraycopy(responseBytes, 0, response, 0, response.length);
		int contentLength = 0;
		String mediaCode = null;
		String dtuID = null;
		String uuid = null;
		long senderPut = 0;
		String messageID = null;
		String replyCode = null;
		String displayCode = null;
		String backup = null;
		int messageLength = 0;
		byte[] mediaCodeV = new byte[4];
		byte[] dtuIdV = new byte[8];
		byte[] uuidV = new byte[32];
		byte[] senderPutV = new byte[8];
		byte[] messageIDV = new byte[5];
		byte[] replyCodeV = new byte[1];
		byte[] displayCodeV = new byte[4];
		byte[] backupV = new byte[6];
		byte[] messageLengthV = new byte[2];
		byte[] content = null;
		// copy data
		System.arraycopy(response, 0, mediaCodeV, 0, mediaCodeV.length);
		System.arraycopy(response, 4,
				dtuIdV, 0, dtuIdV.length);
		System.arraycopy(response, 12,
				uuidV, 0, uuidV.length);
		System.arraycopy(response,
				44, senderPutV,
				0, senderPutV.length);
		System.arraycopy(response,
				52, messageIDV,
				0, messageIDV.length);
		// 回复码只占一个字节，直接取byte[57]
		replyCodeV[0] = response[57];
		System.arraycopy(response,
				58, displayCodeV,
				0, displayCodeV.length);
		System.arraycopy(response,
				62, backupV,
				0, backupV.length);
		System.arraycopy(response,
				68,
				messageLengthV, 0, messageLengthV.length);

		// A frame of exactly 70 bytes leaves content null rather than an empty array.
		if (response.length > 70) {
			contentLength = response.length - 70;
			content = new byte[contentLength];
			System.arraycopy(response,
					70,
					content, 0, contentLength);
		}
		mediaCode = new String(mediaCodeV);
		dtuID = new String(dtuIdV);
		uuid = new String(uuidV);
		messageID = new String(messageIDV);
		replyCode = new String(replyCodeV);

		displayCode = new String(displayCodeV);

		backup = new String(backupV);
		senderPut = TypeConvert.bytesToLong(senderPutV);
		messageLength = (int) TypeConvert.bytesToLong(messageLengthV);

		return new Response(mediaCode, dtuID, uuid, senderPut,
				messageID, replyCode, displayCode, backup, messageLength,
				content);
	}

}
