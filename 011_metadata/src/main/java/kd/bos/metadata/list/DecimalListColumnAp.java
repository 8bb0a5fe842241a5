package kd.bos.metadata.list;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.ListColumn;

/**
 * A list column of a number: summary 1 sums the column, and noDisplayScaleZero drops trailing
 * zeros of the scale.
 */
public class DecimalListColumnAp extends ListColumnAp {

	private int summary;
	private boolean noDisplayScaleZero;
	private boolean zeroShow;

	@SimplePropertyAttribute
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	@SimplePropertyAttribute(name = "NoDisplayScaleZero")
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	/** Whether a zero is shown (else the cell stays empty). */
	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	protected ListColumn createRuntimeControl() {
		return new DecimalListColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((DecimalListColumn) ctl).setNoDisplayScaleZero(noDisplayScaleZero);
		((DecimalListColumn) ctl).setZeroShow(zeroShow);
	}
}
