/*
 * Stores a single tag, exposed as a simple property through its getter, and does not check the
 * tag's value.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 图片的一种缩略图：其标记加在原图文件名后（a.png的标记s缩略图为a_thumbnails_s.png）
 */
public class ThumbnailsParameter {

	private String thumbnailsTag;

	@SimplePropertyAttribute
	public String getThumbnailsTag() {
		return thumbnailsTag;
	}

	public void setThumbnailsTag(String thumbnailsTag) {
		this.thumbnailsTag = thumbnailsTag;
	}
}
