/*
 * Empty Serializable base that the XML beans extend.
 */
package cn.jalmetia.client3.simplebean;

import java.io.Serializable;

public class CommonVo implements Serializable {

	private static final long serialVersionUID = 1906435870144805938L;

}
