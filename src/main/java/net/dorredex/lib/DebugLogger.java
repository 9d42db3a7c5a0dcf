/*
 * Writes text to the Android debug log under one tag in chunks of at most 4000 characters, and
 * only when debug is true and the text is not null; a 9500-character text becomes three entries of
 * 4000, 4000 and 1500.
 */
package net.dorredex.lib;

import android.util.Log;

public abstract class DebugLogger {
	public static void logLong(boolean debug, String text){
		if(!debug || text == null){
			return;
		}
		int start = 0;
		while(start < text.length()){
			int end = Math.min(text.length(), start + 4000);
			Log.d("MobDebug", text.substring(start, end));
			start = start + 4000;
		}
	}
}
