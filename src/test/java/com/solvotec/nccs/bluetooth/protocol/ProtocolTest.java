/*
 * Pins the byte layout of DTU frames. A request has "NCCS", the 8-byte DTU id, the 32-char uuid,
 * an 8-byte sender value, the 5-char message id, 6 zero bytes, a 2-byte body length and the body
 * at 65. A reply keeps the same layout up to the message id, then has a reply code at 57, 10
 * bytes, the length at 68 and the body at 70. reply builds such replies, and other tests in the
 * package use it as well.
 */
package com.solvotec.nccs.bluetooth.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * DTU frames: the 65-byte request header the app writes and the 70-byte reply header it reads.
 */
public class ProtocolTest {

	@Test
	public void pairingRequestCarriesHeaderAndBody() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtuId", "DTU00001");
		params.put("model", "3");
		params.put("groupId", "GROUP001");
		Request request = new Request("matchCode", "DTU00001", "S0002", params);

		byte[] frame = AnalysisBtRequest.getRequestMessage(request);

		// The matchCode body is 17 bytes: the 8-byte DTU id, 1 byte for the model and the 8-byte
		// group id.
		assertEquals(65 + 17, frame.length);
		assertEquals("NCCS", new String(frame, 0, 4));
		assertEquals("DTU00001", new String(frame, 4, 8));
		assertEquals(request.getUuid(), new String(frame, 12, 32));
		assertEquals(request.getSenderPut(), ByteBuffer.wrap(frame, 44, 8).getLong());
		assertEquals("S0002", new String(frame, 52, 5));
		assertArrayEquals(new byte[6], Arrays.copyOfRange(frame, 57, 63));
		assertEquals(17, ByteBuffer.wrap(frame, 63, 2).getShort());
		assertEquals("DTU00001", new String(frame, 65, 8));
		// The model, given as the string "3", is sent as the single byte value 3.
		assertEquals(3, frame[73]);
		assertEquals("GROUP001", new String(frame, 74, 8));
	}

	@Test
	public void firmwareReplyYieldsItsFields() {
		// The 18-char body is the 8-char DTU id, "V1.0.2" and four NUL bytes of padding, which the
		// parsed firmwareVer must not contain.
		Response response = AnalysisBtResponse.parseResponseMessage(reply("S0022", 'A', "DTU00001V1.0.2\0\0\0\0"));

		assertEquals("S0022", response.getMessageID());
		assertEquals("A", response.getReplyCode());
		assertEquals("0123456789abcdef0123456789abcdef", response.getUuid());
		assertEquals(1234567890123L, response.getSenderPut());
		assertEquals(18, response.getMessageLength());
		assertEquals("DTU00001", response.getBody().get("dtuId"));
		assertEquals("V1.0.2", response.getBody().get("firmwareVer"));
	}

	@Test
	public void truncatedReplyGivesNull() {
		// A 60-byte frame is shorter than the 70-byte reply header and must parse to null.
		assertNull(AnalysisBtResponse.parseResponseMessage(Arrays.copyOf(reply("S0022", 'A', ""), 60)));
	}

	/**
	 * Big-endian layout: 12 bytes of "NCCS" and the DTU id, a 32-byte uuid at 12, the sender at
	 * 44, the message id at 52, the reply code at 57, 10 zero bytes, a short length at 68 and the
	 * body at 70. The buffer only fits when the message id is 5 bytes and every body char is a
	 * single byte.
	 */
	public static byte[] reply(String messageId, char replyCode, String body) {
		ByteBuffer buf = ByteBuffer.allocate(70 + body.length());
		buf.put("NCCSDTU00001".getBytes());
		buf.put("0123456789abcdef0123456789abcdef".getBytes());
		buf.putLong(1234567890123L);
		buf.put(messageId.getBytes());
		buf.put((byte) replyCode);
		buf.put(new byte[10]);
		buf.putShort((short) body.length());
		buf.put(body.getBytes());
		return buf.array();
	}
}
