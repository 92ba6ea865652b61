/*
 * Sends form data taken from a full URL with a query part as a POST, and returns the response body
 * decoded as UTF-8 text.
 */
package com.cyvolio.directpay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpsSend {

	/**
	 * 以POST方式发送：URL中第一个?之后的部分作为表单内容发往?之前的地址，返回应答内容(UTF-8)
	 */
	public static String sendPost(String url) throws Exception {
		// A URL without ? gives -1 here, and substring(0, -1) then throws, so the argument must
		// carry a query part.
		int index = url.indexOf("?");
		HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, index)).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(url.substring(index + 1).getBytes("UTF-8"));
		out.close();
		
		// HttpURLConnection throws an IOException here for error statuses, so a failed request
		// surfaces as an exception rather than a returned body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The whole body is buffered before decoding, so a multibyte character split across 4 KB
		// reads still decodes correctly.
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
