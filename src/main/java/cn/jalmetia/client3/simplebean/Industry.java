/*
 * Simple XML mapping of an industry element. The display name is read from the child named
 * category.
 */
package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An industry (行业): its id and display name.
 */
@Root(name = "industry")
public class Industry extends CommonVo {

	/**
	 * The id is 0 when the element is absent.
	 */
	@Element(name = "id" , required = false)
	private int id;

	@Element(name = "category" , required = false)
	private String category;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
