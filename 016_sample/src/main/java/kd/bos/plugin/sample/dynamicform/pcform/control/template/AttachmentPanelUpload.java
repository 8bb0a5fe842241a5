/*
 * Reads the file URLs out of every upload and remove event raised by one attachment panel.
 * registerListener attaches this plugin to the panel looked up by key. After that the framework
 * calls upload, afterUpload, remove and afterRemove, and each handler checks that the event source
 * has the panel key before passing the event to getFileUrls.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 附件面板控件 上传
 * 
 *
 */
public class AttachmentPanelUpload extends AbstractFormPlugin implements UploadListener {

	private static final String KEY_ATTACHMENTPANEL1 = "attachmentpanelap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		AttachmentPanel attachmentPanel = this.getView().getControl(KEY_ATTACHMENTPANEL1);
		attachmentPanel.addUploadListener(this);
	}

	@Override
	public void upload(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_ATTACHMENTPANEL1)) {
			getFileUrls(evt);
		}
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_ATTACHMENTPANEL1)) {
			getFileUrls(evt);
		}
	}

	@Override
	public void remove(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_ATTACHMENTPANEL1)) {
			getFileUrls(evt);
		}
	}

	@Override
	public void afterRemove(UploadEvent evt) {
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_ATTACHMENTPANEL1)) {
			getFileUrls(evt);
		}
	}

	/**
	 * Builds a fresh list on each call by casting every getUrls entry to a Map and taking its
	 * "url" value. An event with no entries gives an empty list, an entry without that key adds
	 * null, and a non-Map entry throws ClassCastException.
	 */
	private List<String> getFileUrls(UploadEvent evt) {
		List<String> fileUrls = new ArrayList<String>();
		for (Object url : evt.getUrls()) {
			fileUrls.add((String) ((Map) url).get("url"));
		}
		return fileUrls;
	}
}
