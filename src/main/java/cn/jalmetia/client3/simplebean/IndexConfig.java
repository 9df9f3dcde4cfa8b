package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Home page settings: logoImg is the relative path of the title image.
 */
@Root(name = "indexConfig")
public class IndexConfig extends CommonVo {

	/**
	 * Null when the element is absent.
	 */
	@Element(name = "logoImg" , required = false)
	private String logoImg;

	public String getLogoImg() {
		return logoImg;
	}
}
