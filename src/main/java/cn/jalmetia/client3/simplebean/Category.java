/*
 * Simple XML mapping of a category element that nests its sub-categories under
 * categories/category, so a reply parses into a tree by the same mapping at every depth.
 */
package cn.jalmetia.client3.simplebean;

import java.util.ArrayList;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An information category; children hold its sub-categories, null for a leaf. Top level has parentId 0.
 */
@Root(name = "category")
public class Category extends CommonVo {

	@Element(name = "id" , required = false)
	private int id;

	/**
	 * The parent id is 0 when the element is absent, which reads the same as a top-level category.
	 */
	@Element(name = "parentId" , required = false)
	private int parentId;

	@Element(name = "catName" , required = false)
	private String catName;

	/**
	 * These are the same list and entry names that Response uses for its top-level categories.
	 */
	@ElementList(name = "categories", entry = "category", required = false)
	private ArrayList<Category> categories;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
}
