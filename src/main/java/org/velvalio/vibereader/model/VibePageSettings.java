/*
 * Reads and writes the reader's display settings in one private SharedPreferences file named
 * "VibeReaderPreferences". Each save method opens its own editor, writes one key and commits it at
 * once. Each getter reads the same key with a fixed default for when nothing was saved, so a save
 * and its getter must keep the identical key string or the stored value is lost. Font size, state,
 * choice, brightness, background and page colour values are ints, while font family, weight, font
 * type and colours are strings.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.velvalio.vsmart.R;

public class VibePageSettings
{
	/**
	 * Opened once in the constructor and shared by every save and get call.
	 */
	SharedPreferences mSharedPreferences;
	
	public VibePageSettings(Context context)
	{
		// MODE_PRIVATE keeps the file to this app; any instance built from any Context of the app
		// reads and writes the same file.
		mSharedPreferences = context.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
	}
	
	public void saveFontSize(int fontSize)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt("font_size", fontSize);
		// commit() writes synchronously and returns whether it succeeded; that result is ignored
		// here, as in every save method.
		editor.commit();
	}
	
	public void saveFontState(int fontState)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt("font_state", fontState);
		editor.commit();
	}
	
	public void savePageColorId(int pageColor)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt("page_color_id", pageColor);
		editor.commit();
	}
	
	public void savePageBgColor(String pageBgColor)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("page_bg_color", pageBgColor);
		editor.commit();
	}
	
	public void savePageFontType(String pageFontType)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("page_font_type", pageFontType);
		editor.commit();
	}
	
	public void saveFontFamily(String fontFamily)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("font_family", fontFamily);
		editor.commit();
	}
	
	public void saveFontWeight(String fontWeight)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("font_weight", fontWeight);
		editor.commit();
	}
	
	public void saveFontCheck(int currentFont)
	{
		Editor editor = mSharedPreferences.edit();
		
		// Stored under "current_font", the key getFontCheck reads back; a value never saved reads
		// as 0.
		editor.putInt("current_font", currentFont);
		editor.commit();
	}
	
	public int getFontCheck()
	{
		return mSharedPreferences.getInt("current_font" , 0);
	}
	
	public void saveFontColor(String fontColor)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("font_color", fontColor);
		editor.commit();
	}
	
	public void saveFontBackgroundColor(String fontBackgroundColor)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putString("font_background_color", fontBackgroundColor);
		editor.commit();
	}
	
	public void saveBrightness(int brightness)
	{
		Editor editor = mSharedPreferences.edit();
		
		// Key "web_brightness" pairs with retriveBrightness, which falls back to 75 when nothing
		// was saved.
		editor.putInt("web_brightness" , brightness);
		editor.commit();
	}
	
	public int retriveBrightness()
	{
		return mSharedPreferences.getInt("web_brightness", 75);
	}
	
	public void saveToggleBackground(int currentToggleBackground)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt("current_background", currentToggleBackground);
		editor.commit();
	}
	
	public void saveHeaderBackgroundColor(int currentHeaderBackgroundColor)
	{
		Editor editor = mSharedPreferences.edit();
		
		editor.putInt("current_header_background" , currentHeaderBackgroundColor);
		editor.commit();
	}
	
	public int getToggleBackground()
	{
		return mSharedPreferences.getInt("current_background", 0);
	}
	
	public int getFontSize()
	{
		// A font size never saved reads as 20.
		return mSharedPreferences.getInt("font_size" , 20);
	}
	
	public int getFontState()
	{
		return mSharedPreferences.getInt("font_state", 2);
	}
	
	public int getPageColorId()
	{
		// The fallback is the resource id R.color.color_white, so callers get an id rather than a
		// colour value when nothing was saved.
		return mSharedPreferences.getInt("page_color_id" , R.color.color_white);
	}
	
	public String getPageBgColor()
	{
		return mSharedPreferences.getString("page_bg_color", "");
	}
	
	public String getPageFontType()
	{
		return mSharedPreferences.getString("page_font_type", "");
	}
	
	public String getFontFamily()
	{
		// String defaults are "monospace" for family, "normal" for weight, and below "black" for
		// text colour and "white" for its background.
		return mSharedPreferences.getString("font_family", "monospace");
	}
	
	public String getFontWeight()
	{
		return mSharedPreferences.getString("font_weight", "normal");
	}
	
	public String getFontColor()
	{
		return mSharedPreferences.getString("font_color", "black");
	}
	
	public String getFontBackgroundColor()
	{
		return mSharedPreferences.getString("font_background_color", "white");
	}
	
	public int getHeaderBackgroundColor()
	{
		// Same resource-id fallback as getPageColorId.
		return mSharedPreferences.getInt("current_header_background" , R.color.color_white);
	}
}
