/*
 * Read-only Simple XML mapping of a buysupply element. It has no setters, so values come only from
 * parsing, and absent children leave strings null and imgCount 0.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A supply (dateType 0) or buy (dateType 1) post. A price of -1 means negotiable (面议).
 */
@Root(name = "buysupply")
public class BuySupply extends CommonVo {

	/**
	 * The id is a string here, while other beans such as Collection use int ids.
	 */
	@Element(name = "id" , required = false)
	private String id;

	@Element(name = "memberId" , required = false)
	private String memberId;

	/**
	 * This is a string, so compare it with "0" or "1" as text rather than as numbers.
	 */
	@Element(name = "dateType" , required = false)
	private String dateType;

	@Element(name = "title" , required = false)
	private String title;

	@Element(name = "categoryName" , required = false)
	private String categoryName;

	/**
	 * Stock is kept as raw text and is not parsed as a number.
	 */
	@Element(name = "stock" , required = false)
	private String stock;

	/**
	 * The boxed Double is null when the element is absent, which differs from the -1 case.
	 * Unboxing a null throws NullPointerException.
	 */
	@Element(name = "price" , required = false)
	private Double price;

	@Element(name = "comName" , required = false)
	private String comName;

	@Element(name = "comPhone" , required = false)
	private String comPhone;

	@Element(name = "mapAddress" , required = false)
	private String mapAddress;

	@Element(name = "content" , required = false)
	private String content;

	/**
	 * The count is 0 when absent, whatever imgUrl contains.
	 */
	@Element(name = "imgCount" , required = false)
	private int imgCount;

	@Element(name = "imgUrl" , required = false)
	private String imgUrl;

	@Element(name = "provinceName" , required = false)
	private String provinceName;

	@Element(name = "areaName" , required = false)
	private String areaName;

	/**
	 * The publish time is the raw string from the reply and is not parsed here.
	 */
	@Element(name = "publishTime" , required = false)
	private String publishTime;

	public String getId() {
		return id;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getDateType() {
		return dateType;
	}

	public String getTitle() {
		return title;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getStock() {
		return stock;
	}

	public Double getPrice() {
		return price;
	}

	public String getComName() {
		return comName;
	}

	public String getComPhone() {
		return comPhone;
	}

	public String getMapAddress() {
		return mapAddress;
	}

	public String getContent() {
		return content;
	}

	public int getImgCount() {
		return imgCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getPublishTime() {
		return publishTime;
	}
}
