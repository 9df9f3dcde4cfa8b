/*
 * Simple XML mapping of an information element. The text fields have setters, while imgCount,
 * imgUrl and accessCount are read-only and come only from parsing.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A news item. imgUrl holds imgCount relative image paths joined with commas.
 */
@Root(name = "information")
public class Information extends CommonVo {

	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "title" , required = false)
	private String title;

	@Element(name = "content" , required = false)
	private String content;

	@Element(name = "publishTime" , required = false)
	private String publishTime;

	@Element(name = "cover" , required = false)
	private String cover;

	/**
	 * The count is 0 when absent and is not checked against imgUrl.
	 */
	@Element(name = "imgCount" , required = false)
	private int imgCount;

	/**
	 * Split on commas to get the paths: imgCount 2 with "a.jpg,b.jpg" gives two entries. The value
	 * is null when absent, so check before splitting.
	 */
	@Element(name = "imgUrl" , required = false)
	private String imgUrl;

	/**
	 * The access count is 0 when the element is absent.
	 */
	@Element(name = "accessCount" , required = false)
	private int accessCount;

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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getImgCount() {
		return imgCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getAccessCount() {
		return accessCount;
	}
}
