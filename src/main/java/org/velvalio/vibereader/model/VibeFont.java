/*
 * Builds typefaces from font files bundled in the app's assets, with one static factory per font.
 * No Typeface is kept here: each call passes the context's AssetManager and a fixed file name to
 * Typeface.createFromAsset. Some factories share a file. getRaleway returns whatever
 * getNormalTypeFace gives, and getVarela and getVarelaRound load the same asset.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.graphics.Typeface;

public class VibeFont {

	/**
	 * The context is used only for its assets; createFromAsset throws a RuntimeException if the
	 * named file is not among them.
	 */
	public static Typeface getNormalTypeFace(Context context) {

		return Typeface.createFromAsset(context.getAssets(),
				"raleway_light.ttf");
	}

	public static Typeface getBoldTypeFace(Context context) {

		return Typeface.createFromAsset(context.getAssets(),
				"raleway_bold.ttf");
	}

	public static Typeface getVarelaRound(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"varela_round_regular.ttf");
	}

	public static Typeface getJosefinSans(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"josefin_sans_regular.ttf");
	}

	public static Typeface getRancho(Context context) {
		return Typeface
				.createFromAsset(context.getAssets(), "rancho_regular.ttf");
	}

	public static Typeface getUbuntu(Context context) {
		return Typeface
				.createFromAsset(context.getAssets(), "ubuntu_regular.ttf");
	}

	/**
	 * Gives the same light file as getNormalTypeFace, not a separate Raleway asset.
	 */
	public static Typeface getRaleway(Context context) {
		return getNormalTypeFace(context);
	}

	/**
	 * Loads the same file as getVarelaRound, so both return equivalent typefaces.
	 */
	public static Typeface getVarela(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"varela_round_regular.ttf");
	}
	
	public static Typeface getRobotoMediumTypeFace(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"roboto_medium.ttf");
	}
	
	public static Typeface getRobotoLightTypeFace(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"roboto_light.ttf");
	}
	
	public static Typeface getRobotoMediumItalicTypeFace(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"roboto_medium_italic.ttf");
	}
	
	public static Typeface getRobotoLightItalicTypeFace(Context context) {
		return Typeface.createFromAsset(context.getAssets(),
				"roboto_light_italic.ttf");
	}

}
