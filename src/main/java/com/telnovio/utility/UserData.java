package com.telnovio.utility;

public class UserData {

	/**************************************/
	/** AREAS FOR STORING USER LINE DATA **/
	/**************************************/
	
	//AREA FOR STORING COMMON USER LINE DATA
	//COMMON DATA
	public static int[] arrPPowerTelco;
	public static String[] arrIsDefault;
	public static boolean[] arrIsActive;
	public static String[] arrExtension;
	public static int[] arrServiceID;
	public static int[] arrSoftSwitch;
	public static String[] arrNumber;
	public static String CustID;
	public static int[] arrServiceType;
	public static int LineSelect;
	
	//AREA FOR INTERNATIONAL CALLING
	public static String strInternationalNumber;
	public static String strCountry;
	public static String strIsFree;
	public static String strCostPerMinute;
	
	//AREA FOR PP LINES
	public static String PPAccountType;
	public static int PPArrayPlaceForAccountType;
	public static String IsActive;
	

	public static void initializeArray()
	{
		arrIsDefault = new String[Commons.arrJson];
		arrIsActive = new boolean[Commons.arrJson];
		arrExtension = new String[Commons.arrJson];
		arrServiceID = new int[Commons.arrJson];
		arrNumber = new String[Commons.arrJson];
		arrPPowerTelco = new int[Commons.arrJson];
		arrSoftSwitch = new int[Commons.arrJson];
		arrServiceType = new int[Commons.arrJson];
	}
	
	// Sets PPAccountType from the soft switch of the selected line
	public static int isMyLineMetaswitch(int AccountType)
	{
		if(arrSoftSwitch[LineSelect] == 0)
		{
			PPAccountType = "Metaswitch";
		}
		
		if(arrSoftSwitch[LineSelect] == 1)
		{
			PPAccountType = "Sylantro";
		}
		
		return 0;
	}
}
