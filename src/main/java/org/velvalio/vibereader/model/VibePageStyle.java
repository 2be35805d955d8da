/*
 * Holds one set of text styling values: font family, font weight, text colour and background
 * colour, all strings given to the constructor and changeable through setters, plus an int
 * recording which style choice is current.
 */
package org.velvalio.vibereader.model;

public class VibePageStyle
{
	private String fontFamily;
	private String fontWeight;
	private String fontColor;				// Ex. fontColor = "black" (default)
	private String backgroundColor;			// Ex. backgroundColor = "white" (default)
	
	/**
	 * Not set by the constructor, so it stays 0 until setCurrentStyleChoose is called.
	 */
	private int currentStyleChoose;
	
	public VibePageStyle(String fontFamily,
						String fontWeight,
						String fontColor,
						String backgroundColor)
	{
		this.fontFamily = fontFamily;
		this.fontWeight = fontWeight;
		this.fontColor = fontColor;
		this.backgroundColor = backgroundColor;
	}
	
	public void setFontFamily(String fontFamily)
	{
		this.fontFamily = fontFamily;
	}
	
	public void setFontWeight(String fontWeight)
	{
		this.fontWeight = fontWeight;
	}
	
	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}
	
	/**
	 * Writes the backgroundColor field that getFontBackgroundColor returns.
	 */
	public void setFontBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	public String getFontFamily()
	{
		return this.fontFamily;
	}
	
	public String getFontWeight()
	{
		return this.fontWeight;
	}
	
	public String getFontColor()
	{
		return this.fontColor;
	}
	
	public String getFontBackgroundColor()
	{
		return this.backgroundColor;
	}
	
	public int getCurrentStyleChoose()
	{
		return currentStyleChoose;
	}
	
	public void setCurrentStyleChoose(int currentStyleChoose)
	{
		this.currentStyleChoose = currentStyleChoose;
	}
}
