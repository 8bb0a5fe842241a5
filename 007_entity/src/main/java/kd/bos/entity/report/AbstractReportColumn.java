package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;

/**
 * A column of a report list, a plain column or a group of columns, with its caption.
 */
public abstract class AbstractReportColumn implements Serializable, IBaseColumn {

	private static final long serialVersionUID = 1L;

	private LocaleString caption;
	private transient FormatObject userFormat;

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	/**
	 * The current user's display formats, read once; null when the user has none.
	 */
	public FormatObject getUserFormat() {
		if (userFormat == null) {
			userFormat = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
		}
		return userFormat;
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
