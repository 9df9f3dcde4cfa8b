/*
 * Simple XML bean for one block read from an "indexBlockSl" element. All seven elements are
 * optional. Missing int fields stay 0, and a missing img or blockName stays null, since no getter
 * replaces null.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "indexBlockSl")
public class IndexBlockSl extends CommonVo {

	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "blockName" , required = false)
	private String blockName;

	/**
	 * Stored as a raw int with no range check.
	 */
	@Element(name = "blockType" , required = false)
	private int blockType;

	@Element(name = "categoryId" , required = false)
	private int categoryId;
	
	@Element(name = "img" , required = false)
	private String img;

	/**
	 * Nothing in this class sorts by orderNo; it holds the value as received.
	 */
	@Element(name = "orderNo" , required = false)
	private int orderNo;
	
	/**
	 * Stays 0 when the element is absent, so 0 cannot be told apart from a missing value.
	 */
	@Element(name = "indexConfigId" , required = false)
	private int indexConfigId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public int getBlockType() {
		return blockType;
	}

	public void setBlockType(int blockType) {
		this.blockType = blockType;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public int getIndexConfigId() {
		return indexConfigId;
	}

	public void setIndexConfigId(int indexConfigId) {
		this.indexConfigId = indexConfigId;
	}

}
