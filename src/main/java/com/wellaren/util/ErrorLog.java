/*
 * Logs the throwable with its stack trace under the tag ErrorLog; a null message shows as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLog
{
	public static void log(Throwable e)
	{
		Log.e("ErrorLog", String.valueOf(e.getMessage()), e);
	}
}
