/*
 * Read-only Simple XML mapping of a collection element. It points at the collected content by type
 * and id, along with a title, image and time to list it.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A collected item. contentType: 1 supply, 2 buy, 3 fair, 4 information, 5 company.
 */
@Root(name = "collection")
public class Collection extends CommonVo {

	@Element(name = "id" , required = false)
	private int id;

	/**
	 * The type is 0 when absent, which matches none of the listed types.
	 */
	@Element(name = "contentType" , required = false)
	private int contentType;

	/**
	 * This id identifies the content only together with contentType.
	 */
	@Element(name = "contentId" , required = false)
	private int contentId;

	@Element(name = "imgUrl" , required = false)
	private String imgUrl;

	@Element(name = "title" , required = false)
	private String title;

	@Element(name = "publishTime" , required = false)
	private String publishTime;

	public int getId() {
		return id;
	}

	public int getContentType() {
		return contentType;
	}

	public int getContentId() {
		return contentId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishTime() {
		return publishTime;
	}
}
