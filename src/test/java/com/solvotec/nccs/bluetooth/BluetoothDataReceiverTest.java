/*
 * Feeds a made-up DTU reply to a time-sync request into BluetoothDataReceiver and records what the
 * screen's listener is given. deliver gives a client a last request whose id is sentId, registers
 * a proxy listener that returns that client and collects onMessageRecive arguments, then sends
 * ProtocolTest.reply bytes ending in CRLF in an ACTION_DATA_AVAILABLE intent. The tests read the
 * state at index 0, the message at 1 and the message id at 3: 0 for reply code 'A', 1 with a
 * failure text for 'R', and no call at all when the ids differ.
 */
package com.solvotec.nccs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solvotec.nccs.R;
import com.solvotec.nccs.bluetooth.protocol.TypeConvert;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A DTU reply reaching the app's receiver: the reply code decides the state the screen gets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDataReceiverTest {

	/**
	 * The message id of the request the client last sent; the reply always carries S0001, so
	 * setting another value here makes the reply answer a different request.
	 */
	private String sentId = "S0001";

	private List<Object> deliver(char replyCode) {
		final List<Object> got = new ArrayList<Object>();
		final BluetoothClient client = new BluetoothClient(null); // the screen's client and its last request
		client.setRequest(new com.solvotec.nccs.bluetooth.protocol.Request("synSysTime", "10000001", sentId,
				new java.util.HashMap<String, Object>()));
		// The proxy answers only two methods: getBTClient returns the prepared client, and
		// onMessageRecive has its arguments appended to the list.
		BCListenerManager.registerListener((BluetoothResponseListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { BluetoothResponseListener.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("onMessageRecive")) {
							got.addAll(Arrays.asList(args));
						}
						return method.getName().equals("getBTClient") ? client : null;
					}
				}));
		// The current action is set to the time-sync string resource so the receiver treats the
		// reply as answering that screen's action.
		BCListenerManager.CURRENT_ACTION = R.string.url_synSysTime;
		byte[] frame = com.solvotec.nccs.bluetooth.protocol.ProtocolTest.reply("S0001", replyCode, "");
		Intent intent = new Intent("solvotec_lib_ble.ACTION_DATA_AVAILABLE");
		// The reply frame gets a CRLF terminator and travels in the "Data" extra.
		intent.putExtra("Data", TypeConvert.byteMerge(frame, "\r\n".getBytes()));
		new BluetoothDataReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
		return got;
	}

	@Test
	public void acceptedReplyGivesSuccess() {
		List<Object> got = deliver('A');
		// Only the state and the message id are checked here: 0 and "S0001".
		assertEquals(Arrays.<Object>asList(0, "S0001"), Arrays.asList(got.get(0), got.get(3)));
	}

	@Test
	public void replyCodeRGivesRefusedState() {
		List<Object> got = deliver('R');
		assertEquals(Arrays.<Object>asList(1, "Setting failed, please try again.", "S0001"),
				Arrays.asList(got.get(0), got.get(1), got.get(3)));
	}

	@Test
	public void replyToAnotherRequestIsNotTheScreensAnswer() {
		sentId = "S0022";
		assertTrue(deliver('A').isEmpty());
	}
}
