/*
 * App-wide settings: a four-entry lighting group cap and mutable static flags.
 */
package com.solvotec.nccs;

public class NccsConfig {
	/** 灯具分组最大值 */
	public static final int LIGHTING_GROUP_MAX_SIZE = 4;
	
	public static boolean IS_BLUETOOTH_ENCRYPT = false;
	
	public static boolean IS_SCREEN_PASS_JUST_SET_SUCCESS = false;
}
