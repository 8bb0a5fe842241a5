package kd.bos.form.control;

/**
 * 树形单据体：行按上级内码组成树，可整体展开或折叠
 */
public class TreeEntryGrid extends EntryGrid {

	/** Collapses (true) or expands (false) every row of the tree on the client. */
	public void setCollapse(boolean collapse) {
		this.clientViewProxy.invokeControlMethod(getKey(), "setCollapse", collapse);
	}

	/** Sets a property of a column on the client, such as its header. */
	public void setColumnProperty(String fieldKey, String propertyName, Object value) {
		this.clientViewProxy.invokeControlMethod(getKey(), "setColumnProperty", fieldKey, propertyName, value);
	}
}
