package kd.bos.entity;

import java.io.Serializable;

/**
 * One item of a list box: its id and the text it shows.
 */
public class ListboxItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
