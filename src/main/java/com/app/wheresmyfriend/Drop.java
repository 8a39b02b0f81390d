/*
 * Process-wide static holder that lets screens share state without passing it: the user's phone,
 * contact name and number arrays, the chosen friend, the user's location and an update flag.
 * Values last only as long as the process and start as null, or false for the flag.
 */
package com.app.wheresmyfriend;

import com.google.android.gms.maps.model.LatLng;

public class Drop{
	private static String friendname;
	private static String friendnum;
	private static LatLng myLocation;
	private static boolean checkupdated=false;
	static String phone;
	static String[] names;
	private static String[] numbers;

	public static void setphone(String sphone)
	{
		phone=sphone;
	}
	public static String getphone(){
		return phone;
	}
	
	public static void setName(String[] name){
		names=name;
	}
	
	public static void setNum(String[] number){
		numbers=number;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes are seen by every other reader.
	 */
	public static String[] lename(){
		return names;
	}
	
	public static String[] lenum(){
		return numbers;
	}
	
	/**
	 * Name and number are always replaced together, so they stay a matching pair.
	 */
	public static void setfriendname(String name, String number) {
		friendname = name;
		friendnum = number;
	}

	public static String getfriendname() {
		return friendname;
	}

	public static String getfriendnum(){
		return friendnum;
	}
	
	public static LatLng getMyLocation() {
        return myLocation;
    }
	public static boolean checkupdation() {
        return checkupdated;
    }
	public static void setcheckupdate(boolean checkupdate){
		checkupdated=checkupdate;
		
	}
    public static void setmyLocation(LatLng location) {
        myLocation = location ;
    }

}
