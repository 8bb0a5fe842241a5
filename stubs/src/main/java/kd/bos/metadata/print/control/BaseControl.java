// Stand-in for the platform's print BaseControl: an element of a print template (position among its siblings, colours, the data source it reads).
package kd.bos.metadata.print.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;

public abstract class BaseControl<T> extends AbstractElement {

	private int index;
	private String foreColor;
	private String backColor;
	private String dataSource;

	@SimplePropertyAttribute
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@SimplePropertyAttribute
	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	@SimplePropertyAttribute
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/** The element's map for the template designer. */
	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", getId());
		ctl.put("key", getKey());
		ctl.put("type", getClass().getSimpleName());
		ctl.put("name", getName());
		ctl.put("fc", foreColor);
		ctl.put("bc", backColor);
		ctl.put("ds", dataSource);
		return ctl;
	}
}
