/*
 * Pairs a key string with a value string, both set by the constructor.
 */
package cn.jalmetia.client3.localbean;

public class Paramater {
	
	public String key;
	public String value;
	
	public Paramater(String key, String value){
		this.key = key;
		this.value = value;
	}
	
}
