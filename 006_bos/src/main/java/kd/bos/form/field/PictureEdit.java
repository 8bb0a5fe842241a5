/*
 * Picture field editor that opens the stored picture in a modal viewer and derives original and
 * thumbnail URLs from the stored string. Those URLs follow the "_thumbnails_<tag>" naming pattern.
 * click asks each click listener for beforeClick, stops if the event was cancelled, and otherwise
 * calls click on each listener. Watermark visibility and watermark details collected from
 * watermark listeners are sent to the client control through invokeControlMethod.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.WaterMarkEvent;
import kd.bos.form.control.events.WaterMarkListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * Picture编辑器.
 */
@KSObject
public class PictureEdit extends FieldEdit implements ISuportClick {
	// 处理按钮的标识
	private String operationKey;

	protected List<ClickListener> clickListeners = new ArrayList<ClickListener>();

	protected List<ItemClickListener> itemClickListeners = new ArrayList<ItemClickListener>();

	protected List<WaterMarkListener> waterMarkListeners = new ArrayList<WaterMarkListener>();

	public void addWaterMarkListener(WaterMarkListener listener) {
		waterMarkListeners.add(listener);
	}

	@Override
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	@Override
	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	/**
	 * 查看图片.
	 */
	public void showPic() {
		// The model value for this field is cast to String, so the field must hold a string.
		String value = (String) this.getModel().getValue(this.getFieldKey());
		FormShowParameter parameter = new FormShowParameter();
		// The viewer form "ide_showPic" receives the picture value as the custom parameter
		// "value".
		parameter.setFormId("ide_showPic");
		parameter.setCustomParam("value", value);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(parameter);
	}

	public void click() {
		BeforeClickEvent e = new BeforeClickEvent(this);
		// Cancel is checked only after every listener's beforeClick has run, so each listener sees
		// the event.
		this.fireBeforeClick(e);
		if (e.isCancel()) {
			return;
		} else {
			ClickEvent clickEvent = new ClickEvent(this);

			this.fireClick(clickEvent);
		}
	}

	public List<ThumbnailsParameter> getThumbnailsParams() {
		PictureProp pictureProp = (PictureProp) this.getModel().getProperty(this.getFieldKey());
		// Returns the thumbnail settings declared on the field's PictureProp.
		return pictureProp.getThumbnailsParams();
	}

	/**
	 * 获取原图Url
	 */
	public String getOriginalPictrue() {
		@SuppressWarnings("deprecation")
		String url = (String) this.getModel().getValue(this.getFieldKey());
		// Example: "p/a_thumbnails_s.png" becomes "p/a.png". The greedy ".*" runs to the last dot,
		// so "a_thumbnails_s.x.png" also becomes "a.png".
		if (StringUtils.isNotBlank(url) && StringUtils.contains(url, "_thumbnails_")) {
			url = StringUtils.replacePattern(url, "_thumbnails_.*\\.", ".");
		}
		return url;
	}

	/**
	 * 获取缩略图Url
	 * 
	 * @return key-value 的map对象,key为缩略图标识,value 可直接当做图片地址
	 */
	public Map<String, String> getThumbnailsURLs() {
		Map<String, String> map = new HashMap<String, String>();
		List<ThumbnailsParameter> thumbnailsParams = getThumbnailsParams();
		// An empty map is returned when the field has no thumbnail settings or its value is blank.
		if (thumbnailsParams != null && (!thumbnailsParams.isEmpty())) {
			@SuppressWarnings("deprecation")
			String url = (String) this.getModel().getValue(this.getFieldKey());
			if (StringUtils.isNotBlank(url)) {
				String originalPictrue = getOriginalPictrue();
				Iterator<ThumbnailsParameter> it = thumbnailsParams.iterator();
				while (it.hasNext()) {
					ThumbnailsParameter thumbnailsParameter = it.next();
					String thumbnailsTag = thumbnailsParameter.getThumbnailsTag();
					// Each tag's URL is built from the original URL, so a stored thumbnail URL
					// does not nest a second tag.
					String thumbnailsURL = processPathString(originalPictrue, thumbnailsTag);
					map.put(thumbnailsTag, thumbnailsURL);
				}
			}
		}
		return map;
	}

	private static String processPathString(String srcPath, String thumbnailsTag) {
		String distPath = srcPath;
		// A blank tag returns the path unchanged. Otherwise the tag is inserted before the last
		// dot, e.g. "p/a.png" with "s" gives "p/a_thumbnails_s.png", so the path needs a dot.
		if (StringUtils.isNotBlank(thumbnailsTag)) {
			String prefix = distPath.substring(0, StringUtils.lastIndexOf(srcPath, "."));
			String suffix = distPath.substring(StringUtils.lastIndexOf(srcPath, "."));
			distPath = String.format("%s_thumbnails_%s%s", prefix, thumbnailsTag, suffix);
		}
		return distPath;
	}

	/**
	 * click之前的调用事件.
	 */
	private void fireBeforeClick(BeforeClickEvent e) {
		for (ClickListener l : this.clickListeners) {
			l.beforeClick(e);
		}

	}

	private void fireClick(ClickEvent e) {
		if (this.clickListeners != null) {
			for (ClickListener l : this.clickListeners) {
				l.click(e);
			}
		}

	}

	/**
	 * 设置图片是否显示水印
	 */
	public void setShowWaterMark(boolean isShowWaterMark) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The client receives the map {"show": flag}.
		map.put("show", isShowWaterMark);
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setShowWaterMark", map);
	}

	/**
	 * 获取图片水印信息
	 */
	public void getWaterMarkInfos() {
		if (waterMarkListeners != null) {
			// One event is shared by all listeners so each can add entries, and its map is sent to
			// the client after the loop.
			WaterMarkEvent evt = new WaterMarkEvent(this);
			for (WaterMarkListener l : waterMarkListeners) {
				l.getWaterMarkInfos(evt);
			}
			IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
			clientViewProxy.invokeControlMethod(this.getKey(), "setWaterMarkInfos", evt.getMap());
		}
	}

}
