/*
 * Builds a blank Intent carrying the given connect type under the "connect_type" extra.
 */
package com.solvotec.nccs.manager;

import android.content.Intent;

public class ConnectTypeManager {
	
	public static Intent getIntentByConnectType(String connectType){
		Intent intent = new Intent();
		intent.putExtra("connect_type", connectType);
		return intent;
	}
}
