/*
 * Integer codes for app variants, compared against the JpushID integer resource; JIMILIVEPRO and
 * CORVATIL share the value 2, so no comparison can tell them apart.
 */
package com.jh08.utils;

public class AppType {

	final static public int JIMILIVE = 0;
	final static public int JIMILIVEPRO = 2;
	final static public int ICAMLIVE = 3;
	final static public int EASYLIVE = 4;
	final static public int BATAPP = 5;
	final static public int WATTIOAPP = 6;
	final static public int JHTCAMERA = 7;
	final static public int JHTCAMERA_CID = 8;
	final static public int CORVATIL = 2;
}
