package cn.jalmetia.client3.simplebean;

/**
 * A cell of the home navigation grid: a drawable and its label.
 */
public class Nav {

	/**
	 * A drawable resource id for setImageResource.
	 */
	private int imgId;
	private String name;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
