/*
 * Plain started service that ErPaoShouActivity starts in onCreate; it logs each start.
 */
package com.torteno.erzhanjuji;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ErPaoShouService extends Service {

	private static final String TAG = "Android__ErPaoShouService__";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand --- startId = " + startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
