package com.solvotec.nccs.manager;

/**
 * Holds a value set on one screen for reading on another while testing.
 */
public class TestManager {
	private static final TestManager INSTANCE = new TestManager();
	private int test;

	public static TestManager getInstance() {
		return INSTANCE;
	}

	public int getTest() {
		return test;
	}

	public void setTest(int test) {
		this.test = test;
	}
}
