/*
 * Simple XML bean read from a "secondLevelPage" element. It holds a showType, a background image,
 * an opacity, and two colour strings each for background and font, their names ending in 16 and
 * 255. Every element is optional. The class keeps each colour string exactly as received, converts
 * nothing between the two forms, and turns no null into "".
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "secondLevelPage")
public class SecondLevelPage extends CommonVo {

	@Element(name = "id" , required = false)
	private int id;

	/**
	 * Held as a raw int; 0 when absent.
	 */
	@Element(name = "showType" , required = false)
	private int showType;

	/**
	 * bgColor16 and bgColor255 are independent fields, so either may be present without the other.
	 */
	@Element(name = "bgColor16" , required = false)
	private String bgColor16;

	@Element(name = "bgColor255" , required = false)
	private String bgColor255;

	@Element(name = "bgImg" , required = false)
	private String bgImg;
	
	/**
	 * Stored as an int with no range check; it becomes 0 when the element is missing.
	 */
	@Element(name = "opacity" , required = false)
	private int opacity;

	/**
	 * The font colour follows the same two-field pattern as the background colour above.
	 */
	@Element(name = "fontColor16" , required = false)
	private String fontColor16;
	
	@Element(name = "fontColor255" , required = false)
	private String fontColor255;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getBgColor16() {
		return bgColor16;
	}

	public void setBgColor16(String bgColor16) {
		this.bgColor16 = bgColor16;
	}

	public String getBgColor255() {
		return bgColor255;
	}

	public void setBgColor255(String bgColor255) {
		this.bgColor255 = bgColor255;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public String getFontColor16() {
		return fontColor16;
	}

	public void setFontColor16(String fontColor16) {
		this.fontColor16 = fontColor16;
	}

	public String getFontColor255() {
		return fontColor255;
	}

	public void setFontColor255(String fontColor255) {
		this.fontColor255 = fontColor255;
	}

}
