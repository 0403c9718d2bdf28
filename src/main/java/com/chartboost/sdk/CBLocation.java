/*
 * Holds fixed location names as string constants that callers pass wherever a location string is
 * expected. Because interface fields are implicitly public, static and final, each is reachable
 * through the interface name without any instance.
 */
package com.chartboost.sdk;

/**
 * String constants naming ad locations.
 */
public interface CBLocation {
	/**
	 * Values are readable labels that may contain spaces, so they are not always identical to the
	 * constant names.
	 */
	public final static String CBLocationAchievements = "Achievements";
	public final static String CBLocationGameOver = "Game Over";
	public final static String CBLocationGameScreen = "Game Screen";
	public final static String CBLocationHomeScreen = "Home Screen";
	public final static String CBLocationIAPStore = "IAP Store";
	public final static String CBLocationItemStore = "Item Store";
	/**
	 * The value is spelled "Leaderboard" even though the constant name capitalises Board.
	 */
	public final static String CBLocationLeaderBoard = "Leaderboard";
	public final static String CBLocationLevelComplete = "Level Complete";
	public final static String CBLocationLevelStart = "Level Start";
	public final static String CBLocationMainMenu = "Main Menu";
	public final static String CBLocationPause = "Pause";
	public final static String CBLocationQuests = "Quests";
	public final static String CBLocationQuit = "Quit";
	public final static String CBLocationSettings = "Settings";
	public final static String CBLocationStartup = "Startup";
	public final static String CBLocationTurnComplete = "Turn Complete";
}
