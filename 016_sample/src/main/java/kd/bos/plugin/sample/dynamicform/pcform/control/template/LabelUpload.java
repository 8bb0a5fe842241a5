/*
 * Makes one label act as an upload trigger: clicking it shows the file upload dialog, and
 * afterUpload gathers the URLs of what was uploaded. Both roles depend on registerListener adding
 * this plugin as the label's click and upload listener. click passes the label key to showUpload,
 * and afterUpload compares the event source to that key before processing files.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.upload.UploadOption;

/**
 * 标签控件 上传
 * 
 *
 */
public class LabelUpload extends AbstractFormPlugin implements UploadListener {

	private static final String KEY_LABEL1 = "labelap1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Label label1 = this.getView().getControl(KEY_LABEL1);
		label1.addClickListener(this);
		label1.addUploadListener(this);
	}
	
	// 点击事件-打开文件上传窗口
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control) evt.getSource();
		// A click from a control with any other key does nothing here.
		if (StringUtils.equals(source.getKey(), KEY_LABEL1)) {
			// 文件上传的参数配置类
			UploadOption option = new UploadOption();
			// 文件上传窗口的标题
			option.setTitle("上传文件");
			// 设定是否支持批量上传
			option.setMultiple(true);
			// 上传文件类型的限制
			option.setSuffix(".xlsx");
			// 单文件大小
			option.setLimitSize(10000);
			// 显示上传文件的UI
			this.getView().showUpload(option, KEY_LABEL1);
		}
	}
	
	// 文件上传-异步上传
	@Override
	public void upload(UploadEvent evt) {

	}
	
	// 文件上传-同步上传
	@Override
	public void afterUpload(UploadEvent evt) {
		List<String> fileUrls = new ArrayList<String>();
		// 上传成功后，上传文件的相对路径
		for (Object url : evt.getUrls()) {
			// Each entry is expected to be a Map holding the path under "url". An empty getUrls
			// leaves the list empty, and the loop below then does nothing.
			fileUrls.add((String) ((Map) url).get("url"));
		}

		Control source = (Control) evt.getSource();
		if (StringUtils.equals(source.getKey(), KEY_LABEL1)) {
			for (String fileUrl : fileUrls) {
				// 处理文件
			}
		}
	}

	@Override
	public void remove(UploadEvent evt) {
		
	}

	@Override
	public void afterRemove(UploadEvent evt) {
		
	}
}
