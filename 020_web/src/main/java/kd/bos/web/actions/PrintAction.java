/*
 * HTTP actions behind the print feature, each standing alone and answering with JSON through
 * `ActionUtil`, except `open` and `download`, which stream raw bytes. Job polling, status updates,
 * service registration and printer/config sync are passed to "PrintService". Template image
 * upload, download and delete combine "BosPrintBusinessService" records with the image or
 * attachment file service. The POST body helpers let the registration and sync actions read a JSON
 * body instead of query parameters. `writeErrorMessage` gives the shared error shape.
 */
package kd.bos.web.actions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileItemParser;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fs.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.web.actions.utils.AttachmentUtil;

public class PrintAction {
	/**
	 * Response keys, resource project name and service name reused across the actions; renaming a
	 * key changes the JSON that clients read.
	 */
	private static final String MESSAGE = "message";
	private static final String BOS_WEBACTIONS = "bos-webactions";
	private static final String ACCOUNT_ID = "accountId";
	private static final String SERVICE_ID = "serviceId";
	private static final String PRINT_SERVICE = "PrintService";
	private static final String SUCCESSFUL = "successful";
	private static final String STATUS = "status";
	private static final String ERROR = "error";
	private static final String DESCRIPTION = "description";
	private static Log log = LogFactory.getLog(PrintAction.class);

	/**
	 * Answers with a localized message plus the current server time, so a caller can check that
	 * the action is reachable.
	 */
	public void testConfig(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> items = new HashMap<>();
		items.put(MESSAGE, ResManager.loadKDString("Print Action 测试:", "PrintAction_0", BOS_WEBACTIONS, new Object[0])
			+ new java.util.Date());
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(items));
	}

	/**
	 * Account and service ids come from query parameters, and the job list is serialized exactly
	 * as the service returns it.
	 */
	public void getPrintJobs(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String accountId = request.getParameter(ACCOUNT_ID);
		String serviceId = request.getParameter(SERVICE_ID);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> jobs = (List<Map<String, Object>>)DispatchServiceHelper
			.invokeBOSService(PRINT_SERVICE, "getPrintJobs", accountId, serviceId);
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(jobs));
	}

	public void updateStatus(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String jobId = request.getParameter("jobId");
		String status = request.getParameter(STATUS);
		log.info("开始调用微服务来更新状态 , job ID: " + jobId);
		// Casting to primitive boolean unboxes the result, so a null return would throw
		// `NullPointerException` here.
		boolean isSuccessful =
			(boolean)DispatchServiceHelper.invokeBOSService(PRINT_SERVICE, "updateStatus", jobId, status);
		log.info("结束更新状态 , 结果为: " + isSuccessful);

		Map<String, Object> items = new HashMap<>();
		items.put("jobId", jobId);
		items.put(STATUS, status);
		items.put(SUCCESSFUL, isSuccessful);
		items.put(MESSAGE, isSuccessful
			? ResManager.loadKDString("更新状态成功。", "PrintAction_1", BOS_WEBACTIONS, new Object[0])
			: ResManager.loadKDString("更新状态失败。", "PrintAction_7", BOS_WEBACTIONS, new Object[0]));
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(items));
	}
	
	/**
	 * Unlike the actions above, this reads its arguments from a JSON request body. "success" is
	 * true only when the service returns a non-blank id.
	 */
	public void registerService(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String postStr = getRequestPostStr(request);
		Map<String, String> mp = SerializationUtils.fromJsonString(postStr, Map.class);
		String accountId = mp.get(ACCOUNT_ID);
		String serviceId = mp.get(SERVICE_ID);
		String serviceName = mp.get("serviceName");
		
		log.info("开始注册打印服务, accountId = " + accountId + ", serviceId = " + serviceId);
		
		String id = (String)DispatchServiceHelper.invokeBOSService(PRINT_SERVICE, "registerService", accountId, serviceId, serviceName);
		
		Map<String, Object> items = new HashMap<>();
		items.put("id", id);
		items.put("success", !StringUtils.isBlank(id));
		
		log.info("注册打印服务结束，Service ID为：" + id);
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(items));
	}
	
	public void syncPrinter(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String postStr = getRequestPostStr(request);
		Map<String, String> mp = SerializationUtils.fromJsonString(postStr, Map.class);
		String serviceId = mp.get(SERVICE_ID);
		// "printers" arrives as a JSON string nested inside the body, so it is parsed a second
		// time into a map.
		Map<String, String> printers = SerializationUtils.fromJsonString(mp.get("printers"), Map.class);
		log.info("开始调用微服务来同步配置。");
		boolean isSuccessful =
				(boolean)DispatchServiceHelper.invokeBOSService(PRINT_SERVICE, "syncPrinter", serviceId, printers);

		Map<String, Object> items = new HashMap<>();
		if (isSuccessful) {
			items.put(MESSAGE,
				ResManager.loadKDString("同步打印机成功。", "PrintAction_2", BOS_WEBACTIONS, new Object[0]));
		} else {
			items.put(MESSAGE,
				ResManager.loadKDString("同步打印机失败。", "PrintAction_3", BOS_WEBACTIONS, new Object[0]));
		}
		items.put(SUCCESSFUL, isSuccessful);
		log.info("同步打印机结束，结果为：" + isSuccessful);
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(items));
	}
	
	/**
	 * Same flow as `syncPrinter`, but the account id is also passed and "syncConfig" is invoked.
	 */
	public void syncConfig(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String postStr = getRequestPostStr(request);
		Map<String, String> mp = SerializationUtils.fromJsonString(postStr, Map.class);
		String accountId = mp.get(ACCOUNT_ID);
		String serviceId = mp.get(SERVICE_ID);
		Map<String, String> printers = SerializationUtils.fromJsonString(mp.get("printers"), Map.class);
		log.info("开始调用微服务来同步配置。");
		boolean isSuccessful =
			(boolean)DispatchServiceHelper.invokeBOSService(PRINT_SERVICE, "syncConfig", accountId, serviceId, printers);

		Map<String, Object> items = new HashMap<>();
		if (isSuccessful) {
			items.put(MESSAGE,
				ResManager.loadKDString("同步配置成功。", "PrintAction_4", BOS_WEBACTIONS, new Object[0]));
		} else {
			items.put(MESSAGE,
				ResManager.loadKDString("已同步配置失败。", "PrintAction_5", BOS_WEBACTIONS, new Object[0]));
		}
		items.put(SUCCESSFUL, isSuccessful);
		log.info("同步配置结束，结果为：" + isSuccessful);
		ActionUtil.writeResponseJson(response, SerializationUtils.toJsonString(items));
	}

	/**
	 * Reads the raw body. When the length is unknown (-1), it reads to end of stream. Otherwise it
	 * fills a buffer of exactly that size, looping because one `read` may return fewer bytes; e.g.
	 * for 10 bytes, reads of 6 then 4. If the stream ends early, the rest of the buffer stays
	 * zero.
	 */
	private static byte[] getRequestPostBytes(HttpServletRequest request) throws IOException {
		int contentLength = request.getContentLength();
		if (contentLength < 0) {
			return readInputStream(request.getInputStream());
		}
		byte[] buffer = new byte[contentLength];
		for (int i = 0; i < contentLength;) {
			int readlen = request.getInputStream().read(buffer, i, contentLength - i);
			if (readlen == -1) {
				break;
			}
			i += readlen;
		}
		return buffer;
	}

	/**
	 * Decodes the body with the request's declared charset, or UTF-8 when none is declared.
	 */
	private static String getRequestPostStr(HttpServletRequest request) throws IOException {
		byte[] buffer = getRequestPostBytes(request);
		String charEncoding = request.getCharacterEncoding();
		if (charEncoding == null) {
			charEncoding = "UTF-8";
		}
		return new String(buffer, charEncoding);
	}

	public void open(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String requestURI = request.getRequestURI();
		// The "id" parameter is appended to the given URL, e.g. url ".../f?a=1" with id 5 gives
		// ".../f?a=1&id=5"; this runs before the prefix check.
		String pdfUrl = request.getParameter("url") + "&id=" + request.getParameter("id");
		// 只取本服务器的文件
		if (!pdfUrl.startsWith(UrlService.getDomainContextUrl() + "/")) {
			writeErrorMessage(response, "文件不存在");
			return;
		}
		URL url = new URL(pdfUrl);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// 设置超时间为5秒
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
		byte[] getData = null;
		// The whole remote body is buffered in memory before being written as application/pdf.
		try (InputStream inputStream = conn.getInputStream()) {
			getData = readInputStream(inputStream);
			response.setContentType("application/pdf");
			ServletOutputStream rs = response.getOutputStream();
			if (getData != null && rs != null) {
				rs.write(getData);
			}
			if (rs != null) {
				rs.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Downloads a URL into savePath/fileName, creating the directory with `mkdir`, which makes
	 * only the last path level. I/O errors are logged and rethrown to the caller.
	 */
	public static void downLoadByUrl(String urlStr, String fileName, String savePath) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// 设置超时间为5秒
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

		File saveDir = new File(savePath);
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}
		File file = new File(saveDir + File.separator + fileName);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			try (InputStream inputStream = conn.getInputStream()) {
				byte[] getData = readInputStream(inputStream);
				fos.write(getData);
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.info("info:" + url + " download success");
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until end of stream. The input stream is
	 * not closed here, so the caller still owns it.
	 */
	public static byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}

	public void getDomainModel(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String appId = request.getParameter("appId");
		// Only a missing parameter falls back to "bos"; an empty string is passed on as the app
		// id.
		appId = appId == null ? "bos" : appId;
		String formModel = (String) DispatchServiceHelper.invokeBOSServiceByAppId(
				appId, "BosPrintBusinessService", "getDomainModel");
		ActionUtil.writeResponseJson(response, formModel);
	}

	public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The suffix check is case-sensitive, so lowercase and all-uppercase forms pass while
		// ".Jpg" is rejected.
		List<String> supportFormat = Arrays.asList(new String[]{".jpg",".JPG", ".png", ".PNG", ".jpeg", ".JPEG", ".bmp", ".BMP"});
		String jsonResult;
		Map<String, Object> result = new HashMap<>();
		try {
			String printtplid = request.getParameter("printtplid");
			// Form decoding turns '+' into a space, so spaces are turned back into '+' to recover
			// the id.
			printtplid = printtplid.replaceAll(" ", "\\+");
			FileItem fileItem = FileItemParser.parseHttpRequest(request);
			String fileName = fileItem.getFileName();
			// A file name without a dot makes `lastIndexOf` return -1 and `substring` throw. The
			// catch below reports that as status "0", as it does for a missing printtplid.
			String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
			if (supportFormat.contains(fileSuffix)) {
				String appId = request.getParameter("appId");
				appId = appId == null ? "bos" : appId;
				String pathFormat = "/%s/%s/%s/%s";
				String tenantId = RequestContext.get().getTenantId();
				String userId = RequestContext.get().getUserId();
				String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
				// Stored path is /printtpl/{tenant}/{user}/{random UUID}.{suffix}, so uploads of
				// the same name never share a path.
				String path = String.format(pathFormat, "printtpl", tenantId, userId, UUID.randomUUID() + "." + suffix);
				fileItem = new FileItem(fileItem.getFileName(), path, fileItem.getInputStream());
				fileItem.setCreateNewFileWhenExists(true);
				String url = FileServiceFactory.getImageFileService().upload(fileItem);
				Map<String, Object> param = new HashMap<>();
				param.put("url", url);
				param.put("printtplid", printtplid);
				param.put("fileName", fileName);
				// The uploaded URL, template id and name are saved as a record, and its id is
				// returned as a string in "rcId".
				long rcId = (long) DispatchServiceHelper.invokeBOSServiceByAppId(
						appId, "BosPrintBusinessService", "saveFile", param);
				result.put("rcId", String.valueOf(rcId));
				result.put("fileName", fileName);
				result.put(STATUS, "1");
			} else {
				result.put(STATUS, "0");
				result.put(
						"message", 
						ResManager.loadKDString("仅支持上传.jpg,.jpeg,.png,.bmp类型的图片。",
								"PrintAction_6", BOS_WEBACTIONS, new Object[0]));
			}
		} catch (Exception e) {
			log.error(e);
			result.put(STATUS, "0");
			result.put("message", e.getMessage());
		}
		jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String downloadType = request.getParameter("downloadType");
		// This action also serves as the entry point for cache clearing, selected by downloadType
		// "clearCache".
		if ("clearCache".equals(downloadType)) {
			clearCache(request, response);
			return;
		}
		// Three days in milliseconds is 259,200,000. One year in seconds is 31,536,000, which is
		// multiplied by 1000 where `Expires` needs milliseconds.
		final long IMAGE_CACHE_MILLSECONDS = 3 * 24 * 60 * 60 * 1000L;
		final long FONT_CACHE_SECONDS = 365 * 24 * 60 * 60L; // 1年
		String appId = request.getParameter("appId");
		appId = appId == null ? "bos" : appId;
		String rcId = request.getParameter("rcId");
		// A missing or non-numeric rcId makes `parseLong` throw `NumberFormatException` out of
		// this method.
		Map<String, Object> rcInfo = (Map<String, Object>) DispatchServiceHelper.invokeBOSServiceByAppId(
				appId, "BosPrintBusinessService", "getFileInfo", Long.parseLong(rcId));
		if (rcInfo != null && !rcInfo.isEmpty()) {
			String path = (String) rcInfo.get("url");
			String fileName = (String)rcInfo.get("fileName");
			String userAgent = request.getHeader("USER-AGENT");
			response.setCharacterEncoding("UTF-8");
			// 获取实际文件的contentType
			String contentType = AttachmentUtil.getFileContentType(fileName);
			response.setContentType(contentType);
			// 非图片类型按附件下载，并加入浏览器缓存控制
			boolean isImage = true;
			// Types the lookup maps to octet-stream are sent as attachments with one-year caching.
			// `URLEncoder` writes spaces as '+', so they are changed to "%20", e.g. "my font.ttf"
			// becomes "my%20font.ttf" in the RFC 5987 filename.
			if ("application/octet-stream".equals(contentType)) {
				String contentDisposition = "attachment;filename*=UTF-8''";
				response.addHeader("Content-Disposition",
						contentDisposition + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20"));
				response.setDateHeader("Expires", System.currentTimeMillis() + (FONT_CACHE_SECONDS * 1000));
				response.setHeader("Cache-Control", "max-age=" + FONT_CACHE_SECONDS);
				isImage = false;
			} else {
				response.setDateHeader("Expires", System.currentTimeMillis() + IMAGE_CACHE_MILLSECONDS);
			}
			// With a stored path, the file service streams the file, using the image or attachment
			// service to match the branch above. Without one, the record's inline "data" bytes are
			// written directly.
			if (StringUtils.isNotEmpty(path)) {
				path = path.replace("..", "");
				if (isImage) {
					FileServiceFactory.getImageFileService().download(path, response, userAgent);
				} else {
					FileServiceFactory.getAttachmentFileService().download(path, response, userAgent);
				}
			} else {
				byte[] bytes = (byte[]) rcInfo.get("data");
				ServletOutputStream outputStream = response.getOutputStream();
				outputStream.write(bytes);
			}
		} else {
			writeErrorMessage(response, "文件不存在");
		}
	}

	/**
	 * Only the "PrtDsGroup" group is handled. Each comma-separated key k removes the fields k_ds
	 * and k_refds, e.g. "a,b" removes a_ds, a_refds, b_ds and b_refds. Replies are plain strings,
	 * not JSON objects.
	 */
	private void clearCache(HttpServletRequest request, HttpServletResponse response) throws IOException {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String cacheGroup = request.getParameter("cacheGroup");
		String cacheKey = request.getParameter("cacheKey");
		if (StringUtils.isEmpty(cacheGroup) || StringUtils.isEmpty(cacheKey)) {
			ActionUtil.writeResponseJson(response, "param is illegal, please input cacheGroup and  cacheKey.");
			return;
		}
		if ("PrtDsGroup".equals(cacheGroup)) {
			// 清除数据源缓存：每个key对应 key_ds 与 key_refds
			String[] arr = cacheKey.split(",");
			List<String> fields = new ArrayList<>(arr.length * 2);
			for (String k : arr) {
				fields.add(k + "_ds");
				fields.add(k + "_refds");
			}
			cache.remove(cacheGroup, fields.toArray(new String[fields.size()]));
			ActionUtil.writeResponseJson(response, "cache clear success. ");
		} else {
			ActionUtil.writeResponseJson(response, "param of cacheGroup is unknow");
		}
	}

	/**
	 * The record is deleted through the service first, which returns its info including the file
	 * URL. A failure to delete the stored file is only logged, so status stays "1". Any other
	 * failure, such as a null record info or a bad rcId, gives status "0" with the exception
	 * message.
	 */
	public void deleteFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> result = new HashMap<>();
		String rcId = request.getParameter("rcId");
		try {
			String appId = request.getParameter("appId");
			appId = appId == null ? "bos" : appId;
			Map<String, Object> rcInfo = (Map<String, Object>) DispatchServiceHelper.invokeBOSServiceByAppId(
					appId, "BosPrintBusinessService", "deleteFile", Long.parseLong(rcId));
			String url = (String) rcInfo.get("url");
			try {
				FileServiceFactory.getImageFileService().delete(url);
			} catch (Exception e) {
				// 删除文件失败只记录日志
				log.error(e);
			}
			result.put(STATUS, "1");
			result.put("message", "文件删除成功");
		} catch (Exception e) {
			result.put(STATUS, "0");
			result.put("message", e.getMessage());
			log.error(e);
		}

		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	/**
	 * Error shape shared by `open` and `download`: {"status":"error","description":message}.
	 */
	private void writeErrorMessage(HttpServletResponse response, String errorMessage) throws IOException {
		Map<String, String> result = new HashMap<>();
		result.put(STATUS, ERROR);
		result.put(DESCRIPTION, errorMessage);
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}
}
