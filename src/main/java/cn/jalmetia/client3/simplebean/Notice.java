/*
 * Plain holder for a stored notice. It carries no XML annotations and is filled through its
 * setters.
 */
package cn.jalmetia.client3.simplebean;

/**
 * A notice stored in the jalmetia_notice table; isRead 0 means unread.
 */
public class Notice extends CommonVo {

	private int id;
	private String title;
	private String content;
	/**
	 * The int default is 0, so a new Notice starts unread until setIsRead changes it.
	 */
	private int isRead;
	private String publishTime;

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

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
