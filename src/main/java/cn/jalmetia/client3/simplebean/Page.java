package cn.jalmetia.client3.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Paging info of a list reply: total is the record count of the whole list.
 */
@Root(name = "page")
public class Page extends CommonVo {

	/**
	 * Counts the whole list, not this page; it is 0 when absent.
	 */
	@Element(name = "total" , required = false)
	private int total;

	public int getTotal() {
		return total;
	}
}
