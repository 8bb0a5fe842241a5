/*
 * Serializable holder for one saved filter's text: the constructor or setter stores it and the
 * getter returns it unchanged, and the default constructor leaves it null.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

/**
 * 可保存的过滤条件：过滤条件序列化后的文本（QFilter.toSerializedString）
 */
public class QFilterDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filter;

	public QFilterDto() {
	}

	public QFilterDto(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
