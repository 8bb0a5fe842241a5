/*
 * Treats a picture address as text and keeps the list of thumbnail settings to generate from it.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.script.annotations.KSObject;

/**
 * 图片属性：值为图片的地址，可生成几种缩略图
 */
@KSObject
public class PictureProp extends TextProp {

	private static final long serialVersionUID = -2243875908164932757L;

	/**
	 * This starts as an empty list so callers can iterate without a null check, although
	 * setThumbnailsParams can still set null.
	 */
	private List<ThumbnailsParameter> thumbnailsParams = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = ThumbnailsParameter.class)
	public List<ThumbnailsParameter> getThumbnailsParams() {
		// Returns the field's own list, so any change a caller makes to it alters this property's
		// settings.
		return thumbnailsParams;
	}

	public void setThumbnailsParams(List<ThumbnailsParameter> thumbnailsParams) {
		this.thumbnailsParams = thumbnailsParams;
	}
}
