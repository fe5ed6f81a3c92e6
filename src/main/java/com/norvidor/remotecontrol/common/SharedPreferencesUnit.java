/*
 * Keeps small app settings and a saved login token in separate private preference files, one per
 * concern, through static put/get/clear methods. init(Context) opens every file and must run
 * first, because every other method reads one of the static handles it sets. Each write goes
 * through an editor and commit(), which stores the change synchronously; the returned success flag
 * is not checked.
 */
package com.norvidor.remotecontrol.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class SharedPreferencesUnit {
	private static SharedPreferences mSkinSharedPreferences;
	private static SharedPreferences mSinaPreferences;
	private static SharedPreferences mPositonPreferences;
	private static SharedPreferences mMenuPositonPreferences;
	private static SharedPreferences mStartVibrate;
	private static SharedPreferences mSaveFirstLogin;
	private static SharedPreferences mVersionPreferences;
	private static SharedPreferences mAdPreferences;

	/**
	 * These are key names inside the files; the file names themselves are given in init().
	 */
	private static String KEY_SKIN = "skinType";

	private static String KEY_ACCESS = "access_token";
	private static String KEY_EXPIRES = "expires_in";

	public static void init(Context context) {
		mSkinSharedPreferences = context.getSharedPreferences(
				"shared_skin", Context.MODE_PRIVATE);
		mPositonPreferences = context.getSharedPreferences(
				"last_position", Context.MODE_PRIVATE);
		mMenuPositonPreferences = context.getSharedPreferences(
				"menu_position", Context.MODE_PRIVATE);
		mSinaPreferences = context.getSharedPreferences(
				"shared_share", Context.MODE_PRIVATE);
		mStartVibrate = context.getSharedPreferences(
				"shared_vibrat", Context.MODE_PRIVATE);
		mSaveFirstLogin = context.getSharedPreferences(
				"first_login_fire", Context.MODE_PRIVATE);
		mVersionPreferences = context.getSharedPreferences(
				"version_fire", Context.MODE_PRIVATE);
		mAdPreferences = context.getSharedPreferences(
				"ad_version", Context.MODE_PRIVATE);
	}
	/**
	 * This uses the key "version" like putVersion, but in the separate ad_version file, so the two
	 * values never overwrite each other.
	 */
	public static void putAdVersion(int version) {
		SharedPreferences.Editor editor = mAdPreferences.edit();
		editor.putInt("version", version);
		editor.commit();
	}
	public static int getAdVersion() {
		// -1 means no ad version was ever stored.
		return mAdPreferences.getInt("version", -1);
	}
	public static void putVibrat(boolean vibrat) {
		SharedPreferences.Editor editor = mStartVibrate.edit();
		editor.putBoolean("vibrate", vibrat);
		editor.commit();
	}
	public static boolean getVibrat() {
		// Vibration counts as on until putVibrat(false) is stored.
		return mStartVibrate.getBoolean("vibrate", true);
	}

	public static void putVersion(int mark) {
		SharedPreferences.Editor editor = mVersionPreferences.edit();
		editor.putInt("version", mark);
		editor.commit();
	}

	public static int getVersion() {
		return mVersionPreferences.getInt("version", -1);
	}

	public static void putSkinType(String packageNames) {
		SharedPreferences.Editor editor = mSkinSharedPreferences.edit();
		editor.putString(KEY_SKIN, packageNames);
		editor.commit();
	}

	public static String getSkinType() {
		// null means no skin is chosen, and UIImageUnit then uses the app's own resources.
		return mSkinSharedPreferences.getString(KEY_SKIN, null);
	}

	/**
	 * Positions are keyed by the mac string, so one file holds a position per device, and a
	 * repeated mac replaces the earlier value.
	 */
	public static void putNewPosition(String mac, int position) {
		SharedPreferences.Editor editor = mPositonPreferences.edit();
		editor.putInt(mac, position);
		editor.commit();
	}

	public static boolean getFirstAddDevice() {
		// This is true until putFirstAddDevice() runs, which only ever stores false, so the flag
		// flips once.
		return mSaveFirstLogin.getBoolean("add_new_device", true);
	}

	public static void putFirstAddDevice() {
		SharedPreferences.Editor editor = mSaveFirstLogin.edit();
		editor.putBoolean("add_new_device", false);
		editor.commit();
	}

	public static int getPosition(String mac) {
		return mPositonPreferences.getInt(mac, 0);
	}

	/**
	 * This removes the positions of all devices at once; getPosition then returns 0 for each.
	 */
	public static void clearPosition() {
		SharedPreferences.Editor editor = mPositonPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static void putMenuPosition(int position) {
		SharedPreferences.Editor editor = mMenuPositonPreferences.edit();
		editor.putInt("menu", position);
		editor.commit();
	}

	public static int getMenuPosition() {
		return mMenuPositonPreferences.getInt("menu", 0);
	}

	/**
	 * Clearing the skin file makes getSkinType() return null again.
	 */
	public static void clearSkinType() {
		SharedPreferences.Editor editor = mSkinSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Stores the token string and its expiry time under two keys of the same file; token must not
	 * be null.
	 */
	public static void keepAccessToken(Oauth2AccessToken token) {
		SharedPreferences.Editor editor = mSinaPreferences.edit();
		editor.putString(KEY_ACCESS, token.getToken());
		editor.putLong(KEY_EXPIRES, token.getExpiresTime());
		editor.commit();
	}

	public static void clearOauth() {
		SharedPreferences.Editor editor = mSinaPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Always returns a new token object; if nothing was saved, it carries an empty token string
	 * and expiry 0.
	 */
	public static Oauth2AccessToken readAccessToken() {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(mSinaPreferences.getString(KEY_ACCESS, ""));
		token.setExpiresTime(mSinaPreferences.getLong(KEY_EXPIRES, 0));
		return token;
	}
}
