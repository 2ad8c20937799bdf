package com.selronex.jianai.activity;

/**
 * LOG is static final and therefore a compile-time constant, so code guarded by it compiles away
 * while it is false.
 */
class MyDebug {

	// Switch for debug logging.
	static final boolean LOG = false;
}
