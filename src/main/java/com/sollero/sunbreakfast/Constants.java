package com.sollero.sunbreakfast;

public class Constants {
	/**
	 * Base address of the app's server, ending in "/". It is a setting: the system property
	 * "sunbreakfast.apiurl", read once; by default the server on this machine.
	 */
	public static final String APIURL = System.getProperty("sunbreakfast.apiurl",
			"http://127.0.0.1:8080/");
	/** Result code with which MyPickupListActivity answers the chosen pickup point. */
	public static final int REQUEST_CODE_SELECT_ADDRESS = 2;
}
