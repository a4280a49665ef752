/*
 * Holds the number, description and speed-dial slot that JsonStrings quotes into its request
 * bodies.
 */
package com.telnovio.utility;

public class JsonStringData {

	public static String Number;
	public static String Description;
	public static String SpeedDialSlot;

}
