package kd.bos.form.control;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A custom button shown on each attachment of an attachment control: its key, told to the
 * listeners when clicked, and its caption.
 */
public class AttachBtnOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private LocaleString caption;

	public AttachBtnOption() {
	}

	public AttachBtnOption(String key, LocaleString caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}
}
