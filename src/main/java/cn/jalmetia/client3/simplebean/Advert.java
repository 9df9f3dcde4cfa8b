/*
 * Simple XML mapping of an advert element. Each child is optional: a missing one leaves id at 0
 * and strings at null.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A home page banner advert.
 */
@Root(name = "advert")
public class Advert extends CommonVo {

	/**
	 * The id is 0 when the element is absent, so 0 cannot be told apart from a missing id.
	 */
	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "title" , required = false)
	private String title;

	@Element(name = "content" , required = false)
	private String content;

	/**
	 * imgFace and imgContent are separate optional strings, and either may be null while the other
	 * is set.
	 */
	@Element(name = "imgFace" , required = false)
	private String imgFace;

	@Element(name = "imgContent" , required = false)
	private String imgContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgFace() {
		return imgFace;
	}

	public void setImgFace(String imgFace) {
		this.imgFace = imgFace;
	}

	public String getImgContent() {
		return imgContent;
	}

	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}
}
