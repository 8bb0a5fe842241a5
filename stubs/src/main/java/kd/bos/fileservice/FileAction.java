// Stand-in for the web side of the platform's file server: serves the file links that the program hands out, tempfile/download.do and preview.do (a file of TempFileCache), attachment/download.do and preview.do (the attachment store) and image/downloadImage.do (the image store), and takes a client's file at attachment/upload.do (into the attachment store, or TempFileCache when it names no path).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.web.actions.utils.AttachmentUtil;

public class FileAction {

	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
		write(request, response, false);
	}

	/** The file shown as it is: no preview server converts it here. */
	public void preview(HttpServletRequest request, HttpServletResponse response) throws IOException {
		write(request, response, true);
	}

	/**
	 * A client's file (attachment/upload.do, multipart): the file part stored in the attachment store at the path of
	 * the part "url" (under its own name where that is a folder), answered as "url", the path that the download link
	 * (attachment/download.do?path=) and the attachment and import services read it by. Without a path, as a page's
	 * attachment panel uploads it, it is kept for half an hour in TempFileCache, whose link the page's plug-ins read.
	 */
	public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException {
		FileItem file = FileItemParser.parseHttpRequest(request);
		String path = request.getParameter("url");
		String url = StringUtils.isBlank(path)
				? CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(file.getFileName(), file.getInputStream(), 1800)
				: FileServiceFactory.getAttachmentFileService().upload(new FileItem(file.getFileName(), path, file.getInputStream()));
		ActionUtil.writeResponseJson(response, JSON.toJSONString(Collections.singletonMap("url", url)));
	}

	public void downloadImage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getParameter("path");
		AttachmentUtil.writeFile(response, open(FileServiceFactory.getImageFileService(), path), path, true);
	}

	/**
	 * A temporary file by its id; else the attachment store's file at the parameter path, or that of the attachment
	 * (of a bill's attachment panel) whose id is attachId, or the file of the import log that attachId names.
	 */
	private static void write(HttpServletRequest request, HttpServletResponse response, boolean inline)
			throws IOException {
		if (request.getServletPath().startsWith("/tempfile/")) {
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			String url = "id=" + request.getParameter("id");
			AttachmentUtil.writeFile(response, cache.getInputStream(url), cache.getFileName(url), inline);
			return;
		}
		String path = request.getParameter("path");
		String name = path;
		String attachId = request.getParameter("attachId");
		if (path == null && StringUtils.isNumeric(attachId)) {
			Map<String, Object> info = ServiceFactory.getService(IAttachmentService.class)
					.getAttachmentInfoById(AttachmentType.attachmentpanel, attachId);
			path = (String) info.get("path");
			name = (String) info.get("fileName");
		} else if (path == null && attachId != null) {
			name = path = logFile(attachId);
		}
		AttachmentUtil.writeFile(response, open(FileServiceFactory.getAttachmentFileService(), path), name, inline);
	}

	/**
	 * The file of an import log that the id names: "&lt;log id&gt;@&lt;log entity&gt;", then "srcFile" for the imported file
	 * (its error file otherwise) and the app and entity that guard it; Base64 where it names no app.
	 */
	private static String logFile(String attachId) {
		String[] id = (attachId.contains("@") ? attachId
				: new String(Base64.getDecoder().decode(attachId), StandardCharsets.UTF_8)).split("@");
		DynamicObject log = BusinessDataServiceHelper.loadSingle(Long.valueOf(id[0]), id[1], "data");
		if (log == null || StringUtils.isBlank(log.getString("data"))) {
			return null;
		}
		String key = id.length > 2 && "srcFile".equals(id[2]) ? "srcFile" : "errFile";
		for (Object file : JSON.parseObject(log.getString("data")).getJSONObject("info").values()) {
			String path = JSON.parseObject(file.toString()).getString(key);
			if (StringUtils.isNotBlank(path)) {
				return path;
			}
		}
		return null;
	}

	/** The stored file, null when there is none. */
	private static InputStream open(FileService files, String path) {
		return files.exists(path) ? files.getInputStream(path) : null;
	}
}
