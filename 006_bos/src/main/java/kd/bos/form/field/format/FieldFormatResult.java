package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.FormatFieldData;

/**
 * What formatting one cell of a list row gave: the export data of the cell (when exporting),
 * whether a listener cancelled the rendering of the row, and the fields of the row shown without
 * a link.
 */
public class FieldFormatResult {

	private final FormatFieldData formatFieldData;

	private final boolean cancelRender;

	private List<String> noLinkKey = new ArrayList<>();

	public FieldFormatResult(FormatFieldData formatFieldData, boolean cancelRender) {
		this.formatFieldData = formatFieldData;
		this.cancelRender = cancelRender;
	}

	public FormatFieldData getFormatFieldData() {
		return formatFieldData;
	}

	public boolean isCancelRender() {
		return cancelRender;
	}

	public List<String> getNoLinkKey() {
		return noLinkKey;
	}

	public void setNoLinkKey(List<String> noLinkKey) {
		this.noLinkKey = noLinkKey == null ? new ArrayList<>() : noLinkKey;
	}
}
