/*
 * Simple XML bean read from an element named "AppVersion" that holds version data. It keeps
 * separate version, download-URL and description strings for Android and iOS, plus several other
 * version strings. Every field is an optional String that nothing here parses, compares or guards
 * against null.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML element names are case-sensitive, so the root must be spelled exactly "AppVersion".
 */
@Root(name = "AppVersion")
public class AppVersion extends CommonVo {
	
	/**
	 * This and the other version fields are plain strings; a missing element leaves them null.
	 */
	@Element(name = "adverVersion" , required = false)
	private String adverVersion;
	
	@Element(name = "andrDesc" , required = false)
	private String andrDesc;

	/**
	 * Android download URL string, returned by getAndrUrl as stored, possibly null.
	 */
	@Element(name = "andrUrl" , required = false)
	private String andrUrl;

	@Element(name = "andrVersion" , required = false)
	private String andrVersion;

	@Element(name = "appId" , required = false)
	private String appId;

	@Element(name = "categoryVersion" , required = false)
	private String categoryVersion;
	
	@Element(name = "headVersion" , required = false)
	private String headVersion;
	
	@Element(name = "hotVersion" , required = false)
	private String hotVersion;
	
	@Element(name = "iosDesc" , required = false)
	private String iosDesc;

	@Element(name = "iosUrl" , required = false)
	private String iosUrl;

	/**
	 * The iOS counterpart of andrVersion, also held as an unparsed string.
	 */
	@Element(name = "iosVersion" , required = false)
	private String iosVersion;

	@Element(name = "recommVersion" , required = false)
	private String recommVersion;

	/**
	 * appId is a String here, with no conversion to a number.
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAndrVersion() {
		return andrVersion;
	}

	public void setAndrVersion(String andrVersion) {
		this.andrVersion = andrVersion;
	}

	public String getHotVersion() {
		return hotVersion;
	}

	public void setHotVersion(String hotVersion) {
		this.hotVersion = hotVersion;
	}

	public String getRecommVersion() {
		return recommVersion;
	}

	public void setRecommVersion(String recommVersion) {
		this.recommVersion = recommVersion;
	}
	
	public String getAdverVersion() {
		return adverVersion;
	}

	public void setAdverVersion(String adverVersion) {
		this.adverVersion = adverVersion;
	}
	
	public String getCategoryVersion() {
		return categoryVersion;
	}

	public void setCategoryVersion(String categoryVersion) {
		this.categoryVersion = categoryVersion;
	}

	public String getHeadVersion() {
		return headVersion;
	}

	public void setHeadVersion(String headVersion) {
		this.headVersion = headVersion;
	}

	public String getAndrUrl() {
		return andrUrl;
	}

	public void setAndrUrl(String andrUrl) {
		this.andrUrl = andrUrl;
	}

	public String getAndrDesc() {
		return andrDesc;
	}

	public void setAndrDesc(String andrDesc) {
		this.andrDesc = andrDesc;
	}

	public String getIosDesc() {
		return iosDesc;
	}

	public void setIosDesc(String iosDesc) {
		this.iosDesc = iosDesc;
	}

	public String getIosVersion() {
		return iosVersion;
	}

	public void setIosVersion(String iosVersion) {
		this.iosVersion = iosVersion;
	}

	public String getIosUrl() {
		return iosUrl;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}

}
