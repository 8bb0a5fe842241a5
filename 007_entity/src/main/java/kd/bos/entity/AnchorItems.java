package kd.bos.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An item of an anchor control: the key of the panel it jumps to, its title, and its sub items.
 */
public class AnchorItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private List<AnchorItems> children;

	public AnchorItems(String id, String title, List<AnchorItems> children) {
		this.id = id;
		this.title = title;
		this.children = children;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<AnchorItems> getChildren() {
		return children;
	}
}
