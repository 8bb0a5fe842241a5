package kd.bos.designer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.designer.baserecordset.AbstractDataSetOperater;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployMetadata;

/**
 * The form list's import (ide_impmeta): OK deploys the design files uploaded together (a form's deployment file and the
 * files of its languages, which hold its names, as the list's export writes them) into the metadata store, all in one
 * transaction, and rebuilds its runtime metadata, so that the list opened again shows the form. Opened by the list's
 * 导入数据, it adds the rows of the data files uploaded (as the list's data export writes them) to their forms instead.
 * The designer opens a design from the map it is given only as a new one, so the dialog returns no map: it closes
 * telling the list what it imported, or shows why the files were refused, having stored none of them.
 */
public class ImpMetaPlugin extends AbstractFormPlugin implements UploadListener {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String URL = "url";
	/** Set by the list's 导入数据: the files are data files, not designs. */
	private static final String FOR_DATA = "isCallBaseDataImpAndExp";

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
				getView().showTipNotification(ResManager.loadKDString("请上传要导入的文件。", "ImpMetaPlugin_0", BOS_DESIGNER_PLUGIN));
				return;
			}
			Object forData = getView().getFormShowParameter().getCustomParam(FOR_DATA);
			String imported;
			try {
				imported = "true".equals(String.valueOf(forData)) ? importData(urls.split("\n"), files)
						: importDesign(urls.split("\n"), files);
			} catch (IOException | RuntimeException e) {
				getView().showErrorNotification(String.format(ResManager.loadKDString("导入失败：%s", "ImpMetaPlugin_1",
						BOS_DESIGNER_PLUGIN), e.getMessage()));
				return;
			}
			IFormView list = getView().getParentView();
			if (list != null) {
				list.showSuccessNotification(imported);
				getView().sendFormAction(list);
			}
		}
		getView().close();
	}

	/** Deploys the files as one: the form's design and its languages' names are stored together, or none of them. */
	private String importDesign(String[] urls, TempFileCache files) throws IOException {
		DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
		serializer.setColloctionIgnorePKValue(true);
		DeployMetadata deploy = null;
		List<AbstractDesignMeta> metas = new ArrayList<>();
		for (String url : urls) {
			DeployMetadata file = (DeployMetadata) serializer.deserializeFromString(read(files, url), null);
			// the design's file, not a language's, leads, as its app and unit are the form's
			if (deploy == null || deploy.isMultilanguage()) {
				deploy = file;
			}
			metas.addAll(file.getDesignMetas());
		}
		deploy.getDesignMetas().clear();
		deploy.getDesignMetas().addAll(metas);
		String id = MetadataDao.deployMetadata(deploy, null, null);
		MetadataDao.rebuildRuntimeMetaById(id);
		return String.format(ResManager.loadKDString("%s已导入，重新打开表单列表后可见。", "ImpMetaPlugin_2", BOS_DESIGNER_PLUGIN),
				MetadataDao.getNumberById(id));
	}

	/** Adds the rows of each data file to the form it is named after, all files in one transaction. */
	private String importData(String[] urls, TempFileCache files) throws IOException {
		StringBuilder imported = new StringBuilder();
		try (TXHandle tx = TX.required()) {
			try {
				for (String url : urls) {
					String name = files.getFileName(url);
					if (name == null || !name.endsWith(AbstractDataSetOperater.DATA_FILE)) {
						throw new KDBizException(String.format(ResManager.loadKDString("%s 不是导出的数据文件。", "ImpMetaPlugin_3",
								BOS_DESIGNER_PLUGIN), name));
					}
					String number = name.substring(0, name.length() - AbstractDataSetOperater.DATA_FILE.length());
					int rows = new AbstractDataSetOperater(number).impBaseData(read(files, url));
					imported.append(String.format(ResManager.loadKDString("%s 的数据已导入 %d 行。", "ImpMetaPlugin_4",
							BOS_DESIGNER_PLUGIN), number, rows)).append('\n');
				}
			} catch (IOException | RuntimeException e) {
				tx.markRollback();
				throw e;
			}
		}
		return imported.toString().trim();
	}

	private static String read(TempFileCache files, String url) throws IOException {
		try (InputStream in = files.getInputStream(url)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}
}
