/*
 * Debug switch; when true, purchase parse failures print their stack traces.
 */
package com.welnerel.sam.manager.inapp;

public class Utils {
	public static boolean debug = false;
}
