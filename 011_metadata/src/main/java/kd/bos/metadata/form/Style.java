package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * Box style of a control: margin, padding and border.
 */
public class Style {

	private Margin margin;
	private Padding padding;
	private Border border;

	@ComplexPropertyAttribute
	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	@ComplexPropertyAttribute
	public Padding getPadding() {
		return padding;
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}

	@ComplexPropertyAttribute
	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	/**
	 * The style for the client: "m" margin, "p" padding and "b" border, each only when one of its
	 * sides is set.
	 */
	public Map<String, Object> getStyle() {
		Map<String, Object> style = new LinkedHashMap<>();
		if (margin != null && !margin.createStyle().isEmpty()) {
			style.put("m", margin.createStyle());
		}
		if (padding != null && !padding.createStyle().isEmpty()) {
			style.put("p", padding.createStyle());
		}
		if (border != null && !border.createStyle().isEmpty()) {
			style.put("b", border.createStyle());
		}
		return style;
	}
}
