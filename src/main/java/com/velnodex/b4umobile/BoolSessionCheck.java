/*
 * Holds static session-expiry flags and a counter shared across the whole process.
 */
package com.velnodex.b4umobile;

public class BoolSessionCheck {
	public static boolean sessionExpiredBool=false;
	public static boolean sessionExpiredAlertDialogueShown = false;

	public static int sessionExpiredCount=0;
}
