// Stand-in for the platform's PrintParameter: the print and print-to-Excel settings of an operation.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class PrintParameter extends OperationParameter {
	private boolean showSelectPrintForm;
	private boolean turnoffpaging;
	private boolean removemargin;

	@SimplePropertyAttribute
	public boolean isShowSelectPrintForm() {
		return showSelectPrintForm;
	}

	public void setShowSelectPrintForm(Object showSelectPrintForm) {
		this.showSelectPrintForm = toBool(showSelectPrintForm);
	}

	@SimplePropertyAttribute
	public boolean isTurnoffpaging() {
		return turnoffpaging;
	}

	public void setTurnoffpaging(Object turnoffpaging) {
		this.turnoffpaging = toBool(turnoffpaging);
	}

	@SimplePropertyAttribute
	public boolean isRemovemargin() {
		return removemargin;
	}

	public void setRemovemargin(Object removemargin) {
		this.removemargin = toBool(removemargin);
	}
}
