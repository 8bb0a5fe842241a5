// Stand-in for the platform's UrlService: builds the addresses of this server (setting domain.contextUrl) and its file downloads.
package kd.bos.url;

public class UrlService {

	private UrlService() {
	}

	/** This server's address with its context path, from the setting "domain.contextUrl" (this machine by default). */
	public static String getDomainContextUrl() {
		String url = System.getProperty("domain.contextUrl");
		if (url == null || url.trim().isEmpty()) {
			url = "http://127.0.0.1:" + System.getProperty("server.port", "8080");
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** One server serves every tenant here. */
	public static String getDomainContextUrlByTenantCode(String tenantCode) {
		return getDomainContextUrl();
	}

	public static String getMobileDomainContextUrl() {
		return getDomainContextUrl() + "/mobile.html";
	}

	public static String getWebSocketPreUrl() {
		return getDomainContextUrl().replaceFirst("^http", "ws") + "/websocket";
	}

	/** The download address of an attachment path; an absolute address is returned as is. */
	public static String getAttachmentFullUrl(String path) {
		return isAbsolute(path) ? path : getDomainContextUrl() + "/attachment/download.do?path=" + path;
	}

	public static String getAttachmentPreviewUrl(String path) {
		return isAbsolute(path) ? path : getDomainContextUrl() + "/attachment/preview.do?path=" + path;
	}

	public static String getImageFullUrl(String path) {
		return isAbsolute(path) ? path : getDomainContextUrl() + "/image/downloadImage.do?path=" + path;
	}

	/** The address of a file kept by the file service. */
	public static String getFullUrlFromOos(String path) {
		return getImageFullUrl(path);
	}

	private static boolean isAbsolute(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}
}
