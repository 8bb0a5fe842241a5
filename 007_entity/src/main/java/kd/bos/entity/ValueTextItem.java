/*
 * Pairs a value with its display text as a serializable bean. Both fields stay null when the
 * no-argument constructor is used.
 */
package kd.bos.entity;

import java.io.Serializable;

/**
 * 值与显示文本的一项，如列表已选数据中的一行
 */
public class ValueTextItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String text;

	public ValueTextItem() {
	}

	public ValueTextItem(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
