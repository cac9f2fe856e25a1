/*
 * Round-trips a three-slot dimming program through the Bluetooth codec. The slots are built from a
 * string in the form the editor and history use, encoded in an L0006 request, and the program
 * bytes after the header and the 16 body bytes before them are checked. The same bytes are then
 * placed as the body of an L0009 reply, parsed back, and the times and hex power values are
 * compared.
 */
package com.solvotec.nccs.bluetooth.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dimming program's HH:MM slots and power words in the L0006 body, and the same slots read back from an L0009 reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DimmingSlotsTest {

	@Test
	@SuppressWarnings("unchecked")
	public void slotsGoIntoL0006AndComeBackFromL0009() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtuId", "DTU00001");
		params.put("groupId", "GROUP001");
		List<Object> slots = new ArrayList<Object>();
		// Each slot reads start|end|power; the powers cover the OFF word, a hex value and the
		// SUPER word.
		for (String slot : "00:00|6:00|OFF,6:00|18:30|0x50,18:30|24:00|SUPER".split(",")) { // 0x50 as L0009 and the history give it
			String[] s = slot.split("\\|");
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("startTime", s[0]);
			m.put("endTime", s[1]);
			m.put("power", s[2]);
			slots.add(m);
		}
		params.put("powerList", slots);
		params.put("listCount", "3");

		byte[] frame = AnalysisBtRequest.getRequestMessage(new Request("updateLightGroup", "DTU00001", "L0006", params));
		// Each time is sent as the number HHMM in two big-endian bytes, followed by one power
		// byte: 6:00 is 600 = 2*256+88, 18:30 is 1830 = 7*256+38, 24:00 is 2400 = 9*256+96. OFF
		// becomes 0, 0x50 becomes 80 and SUPER becomes 110.
		byte[] program = { 3, 0, 0, 2, 88, 0, 2, 88, 7, 38, 80, 7, 38, 9, 96, 110 }; // count; 0, 600, 0; 600, 1830, 80; 1830, 2400, 110
		// The program starts after the 65-byte header and the 16 body bytes that come before it,
		// and runs to the end of the frame.
		assertArrayEquals(program, Arrays.copyOfRange(frame, 65 + 16, frame.length));

		// A body of 16 NUL chars gives the reply the right length field; the program bytes are
		// then copied over it at offset 70, where the reply body starts.
		byte[] reply = ProtocolTest.reply("L0009", 'A', new String(new char[program.length]));
		System.arraycopy(program, 0, reply, 70, program.length);
		List<String> read = new ArrayList<String>();
		for (Map<?, ?> m : (List<Map<?, ?>>) AnalysisBtResponse.parseResponseMessage(reply).getBody().get("powerList"))
			read.add(m.get("startTime") + "-" + m.get("endTime") + " " + m.get("power").toString().toLowerCase());
		// Powers come back as hex text, so 0 reads 0x00 and 110 reads 0x6e after lowercasing.
		assertEquals("[00:00-06:00 0x00, 06:00-18:30 0x50, 18:30-24:00 0x6e]", read.toString());
	}
}
