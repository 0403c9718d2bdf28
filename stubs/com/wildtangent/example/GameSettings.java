/*
 * Stand-in for WildTangent's example GameSettings (WildTangent's SDK is served by no registry): the
 * game's identity with WildTangent, which the game fills in.
 */
package com.wildtangent.example;

public class GameSettings {
	public static String PARTNER_NAME;
	public static String SITE_NAME;
	public static String GAME_NAME;
	public static String PUBLIC_SIGNATURE_KEY;
}
