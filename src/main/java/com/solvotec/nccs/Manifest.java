/*
 * Holds the custom permission name used for JPush message delivery.
 */
package com.solvotec.nccs;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.solvotec.nccs.permission.JPUSH_MESSAGE";
	}
}
