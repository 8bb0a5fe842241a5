package kd.bos.designer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;

/**
 * The form list's import (ide_impmeta): OK deploys the design files uploaded together (a form's deployment file and the
 * files of its languages, which hold its names, as the list's export writes them) into the metadata store and rebuilds
 * its runtime metadata, so that the list shows the form on its refresh. The designer opens a design from the map it is given only as a new one, so the dialog returns no map: it
 * closes telling the list what it imported, or shows why the file was refused.
 */
public class ImpMetaPlugin extends AbstractFormPlugin implements UploadListener {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String URL = "url";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
		AttachmentPanel panel = getControl("attachmentpanelap");
		panel.addUploadListener(this);
	}

	@Override
	public void upload(UploadEvent evt) {
		Object[] urls = evt.getUrls();
		if (urls != null && urls.length > 0) {
			StringBuilder uploaded = new StringBuilder();
			for (Object url : urls) {
				uploaded.append(uploaded.length() == 0 ? "" : "\n").append(((Map<String, Object>) url).get(URL));
			}
			getPageCache().put(URL, uploaded.toString());
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String urls = getPageCache().get(URL);
			TempFileCache files = CacheFactory.getCommonCacheFactory().getTempFileCache();
			if (StringUtils.isBlank(urls) || !files.exists(urls.split("\n")[0])) {
				getView().showTipNotification(ResManager.loadKDString("请上传设计文件。", "ImpMetaPlugin_0", BOS_DESIGNER_PLUGIN));
				return;
			}
			String id = null;
			try {
				for (String url : urls.split("\n")) {
					try (InputStream in = files.getInputStream(url)) {
						id = MetadataDao.deployMetadata(IOUtils.toString(in, StandardCharsets.UTF_8)).get(0);
					}
				}
				MetadataDao.rebuildRuntimeMetaById(id);
			} catch (IOException | RuntimeException e) {
				getView().showErrorNotification(String.format(ResManager.loadKDString("导入失败：%s", "ImpMetaPlugin_1",
						BOS_DESIGNER_PLUGIN), e.getMessage()));
				return;
			}
			IFormView list = getView().getParentView();
			if (list != null) {
				list.showSuccessNotification(String.format(ResManager.loadKDString("%s已导入，刷新后可见。", "ImpMetaPlugin_2",
						BOS_DESIGNER_PLUGIN), MetadataDao.getNumberById(id)));
				getView().sendFormAction(list);
			}
		}
		getView().close();
	}
}
