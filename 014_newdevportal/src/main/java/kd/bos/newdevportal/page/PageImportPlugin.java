/*
 * The upload listener keeps the URL of the latest uploaded file in the page cache. OK reads that
 * temp file as a zip and deploys each entry's text into the given app and group. The ID from the
 * .dym entry identifies the page, whose runtime metadata is then rebuilt. Once the file is found,
 * the result map goes back to the caller and the dialog closes, whether the map holds an error or
 * a success.
 */
package kd.bos.newdevportal.page;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 导入页面: deploys the page of an uploaded zip of deployment files (what the page export gives) into the function
 * group "bizunitid" of the app "bizappid", and rebuilds its runtime metadata. OK hands the caller "SUCCESS" with the
 * page's app, group and id, or the reason in "ERROR".
 */
public class PageImportPlugin extends AbstractFormPlugin implements UploadListener {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
		AttachmentPanel panel = this.getControl("attachmentpanelap");
		panel.addUploadListener(this);
	}

	@Override
	public void upload(UploadEvent evt) {
		Object[] urls = evt.getUrls();
		if (urls != null && urls.length > 0) {
			// Only the last URL of the event is kept, and each upload replaces the cached one.
			this.getPageCache().put("url", (String) ((Map<String, Object>) urls[urls.length - 1]).get("url"));
		}
	}

	@Override
	public void click(EventObject evt) {
		String url = this.getPageCache().get("url");
		TempFileCache files = CacheFactory.getCommonCacheFactory().getTempFileCache();
		// A URL that was never uploaded and one no longer in the temp cache get the same tip, and
		// the dialog stays open.
		if (StringUtils.isBlank(url) || !files.exists(url)) {
			this.getView().showTipNotification(ResManager.loadKDString("请上传页面的导出文件。", "PageImportPlugin_0", "bos-devportal-plugin", new Object[0]));
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String bizAppId = (String) parameter.getCustomParam("bizappid");
		String bizUnitId = (String) parameter.getCustomParam("bizunitid");
		JSONObject result = new JSONObject();
		try (ZipInputStream in = new ZipInputStream(files.getInputStream(url), StandardCharsets.UTF_8)) {
			String pageId = null;
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// Every entry is deployed, not only the page. IOUtils reads only up to the end of
				// the current zip entry.
				List<String> ids = MetadataDao.deployMetadata(IOUtils.toString(in, StandardCharsets.UTF_8), bizUnitId, bizAppId);
				if (entry.getName().endsWith(".dym")) {
					// The first ID returned for a .dym entry is taken as the page's. If the zip
					// holds several .dym entries, the last one wins.
					pageId = ids.get(0);
				}
			}
			// Without a .dym entry the other entries are still deployed, but no page is reported.
			if (pageId == null) {
				result.put("ERROR", ResManager.loadKDString("文件中没有页面。", "PageImportPlugin_1", "bos-devportal-plugin", new Object[0]));
			} else {
				MetadataDao.rebuildRuntimeMetaById(pageId);
				result.put("SUCCESS", ResManager.loadKDString("导入成功。", "PageImportPlugin_2", "bos-devportal-plugin", new Object[0]));
				result.put("bizappid", bizAppId);
				result.put("bizunitid", bizUnitId);
				result.put("bizpageid", pageId);
			}
		} catch (IOException | RuntimeException ex) {
			// Any failure, including one thrown during deployment, goes back to the caller as its
			// message.
			result.put("ERROR", ex.getMessage());
		}
		this.getView().returnDataToParent(result);
		this.getView().close();
	}
}
