/*
 * Sends HTTP requests through a shared singleton and returns the response body as UTF-8 text. GET,
 * XML POST and file upload all go through execute, which switches to POST only when a body is
 * given. It returns null for a non-200 status or for any exception. copy streams the bytes for
 * both the upload body and the response.
 */
package cn.jalmetia.client3.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http访问工具：返回响应内容，失败时返回 null。
 */
public class HttpUtils {

	/**
	 * Marks the multipart parts and must not occur inside the uploaded bytes.
	 */
	private static final String BOUNDARY = "----jalmetia-upload";
	private static HttpUtils instance = new HttpUtils();

	private HttpUtils() {
	}

	public static HttpUtils getInstance() {
		return instance;
	}

	public String executeHttpGet(String url) {
		return execute(url, null, null);
	}

	/**
	 * POST 请求，xml 为请求体
	 */
	public String executeHttpPost(String url, String xml) {
		try {
			return execute(url, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 multipart/form-data 上传文件（字段名 file），返回服务器的应答
	 */
	public String uploadFile(String url, String filePath) {
		try {
			File file = new File(filePath);
			// Builds the whole multipart body in memory: the part header, the file bytes, then the
			// closing boundary.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The trailing "--" after the boundary ends the multipart body.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			return execute(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String execute(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Times are in milliseconds: 10 s to connect and 20 s per read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				// Without a body the request stays a GET, which is the default method.
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				conn.getOutputStream().write(body);
			}
			// Any status other than 200, even 204, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies until the end of the stream in 4 KB chunks. Both streams are left open for the caller
	 * to close.
	 */
	static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

}
