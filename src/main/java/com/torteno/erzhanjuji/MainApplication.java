/*
 * Application subclass whose startup runs only the default setup and logs that onCreate finished.
 */
package com.torteno.erzhanjuji;

import android.app.Application;
import android.util.Log;

public class MainApplication extends Application {

	private final String TAG = "Android__Application__";
	
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, " --- onCreateEnd");
    }
    
}
