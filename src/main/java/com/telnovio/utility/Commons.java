/*
 * Holds process-wide mutable state shared by the request and parsing classes. SecureServiceRequest
 * builds each URL from ApiCall plus ApiCallFor and stores the response body in JSON, which
 * JsonParsing and SylSpeedDialUpdate then read, so callers must set these fields before each
 * request.
 */
package com.telnovio.utility;

import java.util.ArrayList;

public class Commons {
	
	public static int intPPAccountType;
	public static String ApiCall = "";
	public static String ApiCallFor = "";
	public static String ContentType = "application/json";
	public static String AppName = "androidAcapGlobal";
	public static String AppID = "YOUR_APP_ID";
	public static String UserID = "";
	public static String SVCID = "";
	/**
	 * jsonUserData appends to this list, one entry per ServiceID it finds.
	 */
	public static ArrayList<String> svcArray = new ArrayList<String>();
	public static ArrayList<String> lineArray = new ArrayList<String>();
	public static int arrJson, arrLineSelectCount;
	public static String JSON ="";
	public static String LineInUse = "66";
	public static boolean isActive = false;
	public static String progTitle = "Please Wait.";
	public static String progMessage = "Requesting....";
	public static boolean isMeta = false;
	public static boolean isBroadvoice = false;
	
}
