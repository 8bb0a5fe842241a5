package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The four sides of a control's box (its border, margin or padding), a CSS value a side.
 */
public abstract class Sides {

	private String top;
	private String right;
	private String bottom;
	private String left;

	@SimplePropertyAttribute
	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	@SimplePropertyAttribute
	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	@SimplePropertyAttribute
	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}

	@SimplePropertyAttribute
	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	/**
	 * The sides that are set, for the client.
	 */
	public Map<String, Object> createStyle() {
		Map<String, Object> sides = new LinkedHashMap<>();
		putSide(sides, "t", top);
		putSide(sides, "r", right);
		putSide(sides, "b", bottom);
		putSide(sides, "l", left);
		return sides;
	}

	private static void putSide(Map<String, Object> sides, String name, String value) {
		if (value != null && value.length() > 0) {
			sides.put(name, value);
		}
	}
}
