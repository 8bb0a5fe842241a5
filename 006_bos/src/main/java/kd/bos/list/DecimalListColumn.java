/*
 * Builds a number-typed list column whose map is the inherited one plus an "nz" entry when
 * trailing scale zeros are to be hidden and a "zs" entry when zeroShow is set.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;

/**
 * A list column of a number field, which may hide the trailing zeros of the scale.
 */
public class DecimalListColumn extends ListColumn {

	private boolean noDisplayScaleZero;
	private boolean zeroShow;

	@SimplePropertyAttribute
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	protected String getBizType() {
		return "number";
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		// Keys are put only for true flags; with both off, the base map is returned unchanged.
		if (noDisplayScaleZero) {
			column.put("nz", true);
		}
		if (zeroShow) {
			column.put("zs", true);
		}
		return column;
	}
}
