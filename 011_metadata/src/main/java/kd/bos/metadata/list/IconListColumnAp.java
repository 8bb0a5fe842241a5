/*
 * Builds an icon list column at runtime and copies the radius onto it before the base list column
 * properties are applied.
 */
package kd.bos.metadata.list;

import kd.bos.list.IconListColumn;
import kd.bos.list.ListColumn;

public class IconListColumnAp extends ListColumnAp {

	@Override
	protected ListColumn createRuntimeControl() {
		return new IconListColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		IconListColumn dateListColumn = (IconListColumn) ctl;
		dateListColumn.setRadius(getRadius());
		super.setRuntimeSimpleProperties(ctl);
	}
}
