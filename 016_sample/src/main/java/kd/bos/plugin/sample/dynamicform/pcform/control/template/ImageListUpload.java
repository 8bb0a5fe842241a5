/*
 * Handles files added to or removed from one image list. registerListener subscribes this plugin
 * to the list's upload events. upload and remove each turn the event's URL entries into strings
 * through parseFileUrls, and walk them only when the event comes from the image list key.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 图片容器 上传
 * 
 *
 */
public class ImageListUpload extends AbstractFormPlugin implements UploadListener {

	private static final String KEY_IMAGELIST1 = "imagelistap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		ImageList imageList = this.getView().getControl(KEY_IMAGELIST1);
		imageList.addUploadListener(this);
	}

	@Override
	public void upload(UploadEvent evt) {
		List<String> fileUrls = parseFileUrls(evt);
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_IMAGELIST1)) {
			for (String fileUrl : fileUrls) {
				// 处理文件
			}
		}
	}
	
	@Override
	public void remove(UploadEvent evt) {
		List<String> fileUrls = parseFileUrls(evt);
		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_IMAGELIST1)) {
			for (String fileUrl : fileUrls) {
				// 处理文件
			}
		}
	}
	
	/**
	 * Casts each getUrls entry to a Map and reads its "url" value into a new list. No entries
	 * gives an empty list, and a non-Map entry throws ClassCastException.
	 */
	private List<String> parseFileUrls(UploadEvent evt) {
		List<String> fileUrls = new ArrayList<String>();
		for (Object url : evt.getUrls()) {
			fileUrls.add((String) ((Map) url).get("url"));
		}
		return fileUrls;
	}
}
