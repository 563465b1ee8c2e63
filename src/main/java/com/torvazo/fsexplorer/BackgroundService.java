/*
 * Service that touches the app database singleton when created and starts the duplicate finder
 * once on the LOAD_REDUNDANT action. Other recognised modes throw, and actions that map to no mode
 * are ignored.
 */
package com.torvazo.fsexplorer;

import android.content.Intent;

import app.analyzer.DuplicateFinder;
import app.database.AppDatabase;
import app.model.LoadMode;

import base.BaseService;

public class BackgroundService extends BaseService {

	@Override
    public void onCreate() {
		super.onCreate();
		
		AppDatabase.getInstance();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
 		
		// A START_STICKY restart can deliver a null intent, so that case is skipped.
		if (intent != null) {
			LoadMode type = LoadMode.fromAction(intent.getAction());
			if (type != null) {
	            switch (type) {
	            	case LOAD_REDUNDANT:
						DuplicateFinder.startOnce(this);
						break;
		            default:
		            	throw new IllegalArgumentException("Unknown service action: "+ type);
	            }
			}
		}
		return START_STICKY;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
    }

}
