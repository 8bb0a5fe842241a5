package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A column of a report list, a plain column or a group of columns, with its caption.
 */
public abstract class AbstractReportColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocaleString caption;

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	/**
	 * The column as the client builds it; here its header.
	 */
	public Map<String, Object> createColumn() {
		Map<String, Object> column = new HashMap<>();
		column.put("header", caption);
		return column;
	}

	@Override
	public String toString() {
		return caption == null ? "" : caption.toString();
	}
}
