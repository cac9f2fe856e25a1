package com.solvotec.nccs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvotec.nccs.activities.MainActivity;
import com.solvotec.nccs.activities.SplashActivity2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.dtu.DtuStandIn;

/**
 * Runs the app from its launcher against the cloud server stand-in, on a phone-like host
 * (HostApplication: network, BLE, the BleService binder), with the stand-in DTU 10000001 in range, and prints each
 * screen it reaches.
 * Not part of the test run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		CloudServer server = BleHost.startServer();
		// The stand-in DTU of the seed's first DTU, switched on within reach: My Devices' Bluetooth screen finds it.
		new DtuStandIn("10000001").putInRange();
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity2.class).setup().get();
			final TextView skip = (TextView) screen.findViewById(R.id.txt_skip);
			String label = null;
			for (boolean last = false; !last; Thread.sleep(20)) {
				last = screen.isFinishing();
				if (!skip.getText().toString().equals(label)) {
					label = skip.getText().toString();
					System.out.println("screen SplashActivity2: " + label);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				System.out.println("screen " + screen.getClass().getSimpleName());
				View enter = screen.findViewById(R.id.tv_enter);
				if (enter != null) {
					enter.performClick();
				}
			}
			System.out.println("home: " + ((MainActivity) screen).getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container).getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}
}
