/*
 * Holds the ad unit key that ListMusic passes to addAdmob for its banner.
 */
package com.mp3.editor;

public class Config {
	public static final String keyAdmob = "ca-app-pub-0000000000000000/0000000000";
}
