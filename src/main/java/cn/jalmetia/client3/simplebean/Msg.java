/*
 * Read-only Simple XML mapping of a msg element: the message, its reply and both times as unparsed
 * strings.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A left message and the operator's reply, null while unanswered. Times look like 2014-05-01T10:20:30+08:00.
 */
@Root(name = "msg")
public class Msg extends CommonVo {

	@Element(name = "content" , required = false)
	private String content;

	@Element(name = "publishTime" , required = false)
	private String publishTime;

	/**
	 * The reply is null both when unanswered and when the element is missing, and the two cases
	 * cannot be told apart here.
	 */
	@Element(name = "reply" , required = false)
	private String reply;

	/**
	 * replyTime is set and checked independently of reply.
	 */
	@Element(name = "replyTime" , required = false)
	private String replyTime;

	public String getContent() {
		return content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyTime() {
		return replyTime;
	}
}
