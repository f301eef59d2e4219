/*
 * Holds character cell sizes for Chinese and Latin glyphs, as returned by LCD.getFontSize. The
 * values are fixed once built, since the fields are private and there are no setters.
 */
package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 字体大小
 *
 */
public class FontSize {

    /**
     * 中文 字宽
     */
    private int chineseCharWidth=-1;
    /**
     * 中文 字高
     */
    private int chineseCharHeight=-1;
    

    /**
     * 字母 字宽
     */
    private int charWidth=-1;

    /**
     * 字母 字高
     */
    private int charHeight=-1;
    

	/**
	 * The constructor overwrites every -1 default, and the values are not checked, so zero or
	 * negative sizes are stored as given.
	 */
	public FontSize(int chineseCharWidth, int chineseCharHeight, int charWidth, int charHeight) {
		super();
		this.chineseCharWidth = chineseCharWidth;
		this.chineseCharHeight = chineseCharHeight;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
	}

	public int getCharHeight() {
		return charHeight;
	}

	public int getCharWidth() {
		return charWidth;
	}

	public int getChineseCharHeight() {
		return chineseCharHeight;
	}
	
	public int getChineseCharWidth() {
		return chineseCharWidth;
	}
    /**
     * Prints Chinese width, Chinese height, Latin width and Latin height in that order, e.g.
     * fontsize(16,16,8,16).
     */
    @Override
    public String toString() {
        return "fontsize(" + this.chineseCharWidth + "," + this.chineseCharHeight+ "," + this.charWidth + "," + this.charHeight + ")";
    }
}
