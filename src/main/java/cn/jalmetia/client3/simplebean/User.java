/*
 * Simple XML mapping of a user element: a member id and types plus a company profile. Name, scope,
 * introduction, location and logo have setters so they can be changed after parsing. Registration
 * time, the two types and the contact fields are read-only and come only from parsing.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A member and its company profile: the login and register result and a company list row.
 */
@Root(name = "user")
public class User extends CommonVo {

	/**
	 * The id is 0 when the element is absent.
	 */
	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "comName" , required = false)
	private String comName;

	@Element(name = "comScope" , required = false)
	private String comScope;

	@Element(name = "comIntroduction" , required = false)
	private String comIntroduction;

	@Element(name = "provinceName" , required = false)
	private String provinceName;

	@Element(name = "areaName" , required = false)
	private String areaName;

	/**
	 * The logo is kept as the raw string from the reply and is null when absent.
	 */
	@Element(name = "userLogo" , required = false)
	private String userLogo;

	/**
	 * The registration time is an unparsed string.
	 */
	@Element(name = "regTime" , required = false)
	private String regTime;

	/**
	 * userType and hyType are 0 when absent, and this class gives no meaning to their values.
	 */
	@Element(name = "userType" , required = false)
	private int userType;

	@Element(name = "hyType" , required = false)
	private int hyType;

	@Element(name = "contacter" , required = false)
	private String contacter;

	/**
	 * The contact fields have no setters, so an edited profile cannot change them through this
	 * object.
	 */
	@Element(name = "comPhone" , required = false)
	private String comPhone;

	@Element(name = "comEmail" , required = false)
	private String comEmail;

	@Element(name = "comAddress" , required = false)
	private String comAddress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComScope() {
		return comScope;
	}

	public void setComScope(String comScope) {
		this.comScope = comScope;
	}

	public String getComIntroduction() {
		return comIntroduction;
	}

	public void setComIntroduction(String comIntroduction) {
		this.comIntroduction = comIntroduction;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getRegTime() {
		return regTime;
	}

	public int getUserType() {
		return userType;
	}

	public int getHyType() {
		return hyType;
	}

	public String getContacter() {
		return contacter;
	}

	public String getComPhone() {
		return comPhone;
	}

	public String getComEmail() {
		return comEmail;
	}

	public String getComAddress() {
		return comAddress;
	}
}
