/*
 * Simple XML bean for one advice record. Every element is optional, so an element missing from the
 * XML leaves its int field at 0 and its String field at null. The class neither extends CommonVo
 * nor implements Serializable, and it has no @Root annotation.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;

public class Advice {

	/**
	 * The string fields, from here to userLogo, are read from child elements with the exact names
	 * given.
	 */
	@Element(name = "answer" , required = false)
	private String answer;
	
	@Element(name = "answerLogo" , required = false)
	private String answerLogo;

	@Element(name = "answerTime" , required = false)
	private String answerTime;

	@Element(name = "ask" , required = false)
	private String ask;

	@Element(name = "askTime" , required = false)
	private String askTime;

	@Element(name = "contacter" , required = false)
	private String contacter;

	@Element(name = "email" , required = false)
	private String email;

	/**
	 * Like the other int fields, this keeps 0 when the element is absent, so 0 cannot be told
	 * apart from a missing value.
	 */
	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "infoId" , required = false)
	private int infoId;

	/**
	 * Held as a plain int; nothing in this class limits or interprets its values.
	 */
	@Element(name = "isAsk" , required = false)
	private int isAsk;
	
	/**
	 * Returns the content field, which is declared further down. Simple matches fields by the
	 * names in their annotations, so declaration order does not affect parsing.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswerLogo() {
		return answerLogo;
	}

	public void setAnswerLogo(String answerLogo) {
		this.answerLogo = answerLogo;
	}

	public int getIsAsk() {
		return isAsk;
	}

	public void setIsAsk(int isAsk) {
		this.isAsk = isAsk;
	}

	/**
	 * These annotated fields sit after some of the accessors but are mapped exactly like the ones
	 * above.
	 */
	@Element(name = "isNew" , required = false)
	private int isNew;

	@Element(name = "memberId" , required = false)
	private int memberId;

	@Element(name = "memberName" , required = false)
	private String memberName;

	@Element(name = "phone" , required = false)
	private String phone;
	
	@Element(name = "content" , required = false)
	private String content;
	
	@Element(name = "dateType" , required = false)
	private String dateType;

	@Element(name = "title" , required = false)
	private String title;

	/**
	 * Stays 0 when the XML has no newCount element.
	 */
	@Element(name = "newCount" , required = false)
	private int newCount;

	@Element(name = "publishTime" , required = false)
	private String publishTime;
	
	@Element(name = "userLogo" , required = false)
	private String userLogo;
	
	/**
	 * The only getter here that turns null into "", so callers can use the result without a null
	 * check; every other String getter may return null.
	 */
	public String getDateType() {
		return dateType == null ? "" : dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
