/*
 * Passes each log call to android.util.Log at the matching level, but only while
 * MyVirtualFleetApp.DEBUG is true. While that flag is false, every call does nothing and no
 * message is written.
 */
package com.wellenia.myvirtualfleet.helpers;

import android.util.Log;

import com.wellenia.myvirtualfleet.MyVirtualFleetApp;

public class MyVirtualFleetLog {
	public static void e(String tag, String message) {

		if (MyVirtualFleetApp.DEBUG) {
			Log.e(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (MyVirtualFleetApp.DEBUG) {
			Log.d(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (MyVirtualFleetApp.DEBUG) {
			Log.i(tag, message);
		}
	}

	public static void v(String tag, String message) {
		if (MyVirtualFleetApp.DEBUG) {
			Log.v(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (MyVirtualFleetApp.DEBUG) {
			Log.w(tag, message);
		}
	}
}
