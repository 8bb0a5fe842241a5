// Stand-in for the platform's ShowColumn: one column of the fuzzy-search drop-down list.
package kd.bos.entity.param;

/**
 * Column visible unless constructed otherwise; only caption has a setter.
 */
public class ShowColumn {

	private String id;
	private String caption;
	private float width;
	private boolean visible = true;

	public ShowColumn() {
	}

	public ShowColumn(String id, String caption, float width, boolean visible) {
		this.id = id;
		this.caption = caption;
		this.width = width;
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public float getWidth() {
		return width;
	}

	public boolean isVisible() {
		return visible;
	}
}
