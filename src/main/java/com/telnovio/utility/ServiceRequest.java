/*
 * Declares header setters for a username-and-password login and for a DToken-based user-data call.
 */
package com.telnovio.utility;

public interface ServiceRequest {
	
	void loginHeaders(String ContentType, String AppName, String ApiID, String Username, String Password);
	
	void userDataHeaders(String ContentType, String AppName, String ApiID, String DToken);

}
