package kd.bos.newdevportal.page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;

/**
 * 导出页面: the deployment files of the page "bizid" (its design and its language rows, as the metadata service packs
 * them), in one zip named after the page's number that the browser downloads and the page import takes back. OK
 * hands the caller "EXPORT_SUCCESS".
 */
public class PageExportPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		this.getModel().setValue("number", this.getView().getFormShowParameter().getCustomParam("bizformnumber"));
	}

	@Override
	public void click(EventObject evt) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (DeployFile file : MetadataDao.getFormDeployFile((String) parameter.getCustomParam("bizid"))) {
				out.putNextEntry(new ZipEntry(file.getFileName()));
				out.write(file.getFileContent().getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		this.getView().download(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
				parameter.getCustomParam("bizformnumber") + ".zip", new ByteArrayInputStream(zip.toByteArray()), 300));
		this.getView().returnDataToParent("EXPORT_SUCCESS");
		this.getView().close();
	}
}
