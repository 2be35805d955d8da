package org.velvalio.vibereader.model;

/**
 * Holds one search hit: the hit as HTML and as plain text, its offset, left and top offsets, and
 * an index, all set by the constructor and changeable through setters.
 */
public class VibeSearchResult
{
	/**
	 * Stores the current format of the result with foreground.
	 */
	private String ResultHtml;
	/**
	 * Plain text of the hit, kept next to its HTML form.
	 */
	private String ResultText;

	/**
	 * Stores the current offset of the text;
	 */
	private int Offset;
	/**
	 * Left and top offsets are stored exactly as the caller gives them.
	 */
	private int LeftOffset;
	private int TopOffset;
	/**
	 * Set from the last constructor argument.
	 */
	private int index;
	
	public VibeSearchResult(String ResultHtml, String ResultText, int offset, int leftOffset, int topOffset , int index)
	{
		this.setLeftOffset(leftOffset);
		this.setOffset(offset);
		this.setResultHtml(ResultHtml);
		this.setResultText(ResultText);
		this.setTopOffset(topOffset);
		
		this.setIndex(index);
	}

	public String getResultHtml()
	{
		return ResultHtml;
	}
	
	public void setResultHtml(String resultHtml)
	{
		ResultHtml = resultHtml;
	}
	
	public String getResultText()
	{
		return ResultText;
	}
	
	public void setResultText(String resultText)
	{
		ResultText = resultText;
	}

	public int getOffset()
	{
		return Offset;
	}

	public void setOffset(int offset)
	{
		Offset = offset;
	}

	public int getLeftOffset()
	{
		return LeftOffset;
	}

	public void setLeftOffset(int leftOffset)
	{
		LeftOffset = leftOffset;
	}

	public int getTopOffset()
	{
		return TopOffset;
	}

	public void setTopOffset(int topOffset)
	{
		TopOffset = topOffset;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
