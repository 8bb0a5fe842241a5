// Stand-in for the platform's HttpClientUtils: plain HTTP GET and POST (form or JSON body) with the JDK's connection, giving the response text, or null when the call fails.
package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HttpClientUtils {

	private static final Log log = LogFactory.getLog(HttpClientUtils.class);

	private static final int DEFAULT_TIMEOUT = 10000;

	private HttpClientUtils() {
	}

	public static String get(String url) {
		return send("GET", url, null, null, null, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/** Posts the parameters form-encoded. */
	public static String post(String url, Map<String, String> header, Map<String, Object> params) {
		return post(url, header, params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	public static String post(String url, Map<String, String> header, Map<String, Object> params, int connectTimeout,
			int readTimeout) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(encode(param.getKey())).append('=')
						.append(encode(param.getValue() == null ? "" : String.valueOf(param.getValue())));
			}
		}
		return send("POST", url, header, "application/x-www-form-urlencoded;charset=UTF-8", body.toString(),
				connectTimeout, readTimeout);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String postjson(String url, Map<String, String> header, String json) {
		return send("POST", url, header, "application/json;charset=UTF-8", json, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	private static String send(String method, String url, Map<String, String> header, String contentType, String body,
			int connectTimeout, int readTimeout) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			if (contentType != null) {
				con.setRequestProperty("Content-Type", contentType);
			}
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (body != null) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = con.getResponseCode();
			try (InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream()) {
				if (status >= 400) {
					throw new IOException("HTTP " + status + " from " + url);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; in != null && (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			log.error("HTTP " + method + " " + url + " fails: " + e.getMessage());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
