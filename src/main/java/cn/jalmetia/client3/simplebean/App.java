/*
 * Simple XML bean for the app's settings, read from an element named "app". It extends CommonVo,
 * so it is Serializable. Missing int elements stay 0. Many String getters turn null into "", but
 * six do not: memberUpContent, agreementTitle, agreementContent, customBgimg, customImgs and
 * startPage. Callers of those six must handle null.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XML root element must be named exactly "app" for this class to be matched.
 */
@Root(name = "app")
public class App  extends CommonVo {

	/**
	 * Every element in this class is optional, so an XML document may carry any subset of these
	 * fields.
	 */
	@Element(name = "aboutUs" , required = false)
	private String aboutUs;
	
	@Element(name = "agreementContent" , required = false)
	private String agreementContent;
	
	@Element(name = "agreementTitle" , required = false)
	private String agreementTitle;
	
	@Element(name = "appName" , required = false)
	private String appName;

	@Element(name = "contact" , required = false)
	private String contact;

	@Element(name = "createTime" , required = false)
	private String createTime;

	@Element(name = "customBgimg" , required = false)
	private String customBgimg;
	
	@Element(name = "customImgs" , required = false)
	private String customImgs;
	
	/**
	 * Kept as a raw int; nothing here checks its range, and it is 0 when absent.
	 */
	@Element(name = "enterStyle" , required = false)
	private int enterStyle;

	@Element(name = "firstPage" , required = false)
	private int firstPage;

	/**
	 * fpurl1 to fpurl5 are five separate fields rather than a list, each with its own getter that
	 * returns "" for null.
	 */
	@Element(name = "fpurl1" , required = false)
	private String fpurl1;
	
	@Element(name = "fpurl2" , required = false)
	private String fpurl2;
	
	@Element(name = "fpurl3" , required = false)
	private String fpurl3;

	@Element(name = "fpurl4" , required = false)
	private String fpurl4;
	
	@Element(name = "fpurl5" , required = false)
	private String fpurl5;

	@Element(name = "id" , required = false)
	private int id;
	
	@Element(name = "logo" , required = false)
	private String logo;
	
	@Element(name = "memberUpContent" , required = false)
	private String memberUpContent;

	@Element(name = "modelId" , required = false)
	private int modelId;
	
	@Element(name = "skinColor" , required = false)
	private int skinColor;

	@Element(name = "skinId" , required = false)
	private int skinId;
	
	@Element(name = "startPage" , required = false)
	private String startPage;

	@Element(name = "used" , required = false)
	private int used;
	
	@Element(name = "userId" , required = false)
	private int userId;

	@Element(name = "uuidNo" , required = false)
	private String uuidNo;

	@Element(name = "versionNum" , required = false)
	private String versionNum;
	
	/**
	 * Returns the stored value as is, so the result is null when the element was absent.
	 */
	public String getMemberUpContent() {
		return memberUpContent;
	}

	public void setMemberUpContent(String memberUpContent) {
		this.memberUpContent = memberUpContent;
	}

	public String getAgreementTitle() {
		return agreementTitle;
	}

	public void setAgreementTitle(String agreementTitle) {
		this.agreementTitle = agreementTitle;
	}

	public String getAgreementContent() {
		return agreementContent;
	}

	public void setAgreementContent(String agreementContent) {
		this.agreementContent = agreementContent;
	}

	public String getCustomBgimg() {
		return customBgimg;
	}

	public void setCustomBgimg(String customBgimg) {
		this.customBgimg = customBgimg;
	}

	public String getCustomImgs() {
		return customImgs;
	}

	public void setCustomImgs(String customImgs) {
		this.customImgs = customImgs;
	}

	public int getSkinColor() {
		return skinColor;
	}

	public void setSkinColor(int skinColor) {
		this.skinColor = skinColor;
	}

	/**
	 * No null guard here, unlike getAppName or getLogo, so a missing startPage comes back as null.
	 */
	public String getStartPage() {
		return startPage;
	}

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Turns null into "", so a missing uuidNo and an empty one give the same result.
	 */
	public String getUuidNo() {
		return uuidNo == null ? "" : uuidNo;
	}

	public void setUuidNo(String uuidNo) {
		this.uuidNo = uuidNo;
	}

	public String getAboutUs() {
		return aboutUs == null ? "" : aboutUs;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

	public String getAppName() {
		return appName == null ? "" : appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getContact() {
		return contact == null ? "" : contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreateTime() {
		return createTime == null ? "" : createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns 0 when the XML had no enterStyle element.
	 */
	public int getEnterStyle() {
		return enterStyle;
	}

	public void setEnterStyle(int enterStyle) {
		this.enterStyle = enterStyle;
	}

	public int getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}

	/**
	 * Gives "" rather than null when fpurl1 was not in the XML; fpurl2 to fpurl5 do the same.
	 */
	public String getFpurl1() {
		return fpurl1 == null ? "" : fpurl1;
	}

	public void setFpurl1(String fpurl1) {
		this.fpurl1 = fpurl1;
	}

	public String getFpurl2() {
		return fpurl2 == null ? "" : fpurl2;
	}

	public void setFpurl2(String fpurl2) {
		this.fpurl2 = fpurl2;
	}

	public String getFpurl3() {
		return fpurl3 == null ? "" : fpurl3;
	}

	public void setFpurl3(String fpurl3) {
		this.fpurl3 = fpurl3;
	}

	public String getFpurl4() {
		return fpurl4 == null ? "" : fpurl4;
	}

	public void setFpurl4(String fpurl4) {
		this.fpurl4 = fpurl4;
	}

	public String getFpurl5() {
		return fpurl5 == null ? "" : fpurl5;
	}

	public void setFpurl5(String fpurl5) {
		this.fpurl5 = fpurl5;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gives "" when no logo element was present.
	 */
	public String getLogo() {
		return logo == null ? "" : logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getSkinId() {
		return skinId;
	}

	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	/**
	 * The version is kept as text and returned as "" when absent; nothing here parses or compares
	 * it.
	 */
	public String getVersionNum() {
		return versionNum == null ? "" : versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}
	
}
