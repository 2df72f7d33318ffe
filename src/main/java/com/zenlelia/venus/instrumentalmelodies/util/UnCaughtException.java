/*
 * Installed as the default uncaught-exception handler, it logs the crash with the name of the
 * screen's class and then passes it on to the handler that was the default when it was built.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs a crash with the screen it happened on, then hands it on to the handler it replaced.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public UnCaughtException(Context context) {
		this.context = context;
		// The handler is read at construction, so each new instance chains to the one installed
		// before it, such as MainActivity's to MainSplash's.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only the class's simple name is logged with the stack trace; no other screen state is
		// read.
		Log.e("UnCaughtException", "Crash in " + context.getClass().getSimpleName(), ex);
		if (previousHandler != null) {
			// Passing the crash on lets the earlier handler, up to the system's, still end the
			// process.
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
