package kd.bos.form.watermark;

import java.io.Serializable;

/**
 * The watermark of a form page: its kind (WaterMarkCache.TYPE_*), text and picture, how the text
 * is made (WaterMarkCache.TEXTTYPE_*), its look, and the level and object it was configured on.
 */
public class WaterMark implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String text;
	private String textType;
	private String picture;
	private String level;
	private String objectId;
	private String fontSize;
	private String color;
	private int globalAlpha;

	/**
	 * Whether anything is drawn: every kind but the invisible one.
	 */
	public boolean isVisible() {
		return !WaterMarkCache.TYPE_INVISIBLE.equals(type);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getGlobalAlpha() {
		return globalAlpha;
	}

	public void setGlobalAlpha(int globalAlpha) {
		this.globalAlpha = globalAlpha;
	}
}
