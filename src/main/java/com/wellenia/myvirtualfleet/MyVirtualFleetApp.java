/*
 * Starts Branch with this application when the process launches, then sets the shared static DEBUG
 * flag to false.
 */
package com.wellenia.myvirtualfleet;

import android.app.Application;

import io.branch.referral.Branch;

public class MyVirtualFleetApp extends Application
{
	private static final String TAG = "MyVirtualFleetApp";
	public static boolean DEBUG = true;
	
	public static boolean serviceRunning = false;
	
	@Override
	public final void onCreate()
	{
		super.onCreate();
		
		Branch.getAutoInstance(this);
		
		DEBUG = false;
	}
}
