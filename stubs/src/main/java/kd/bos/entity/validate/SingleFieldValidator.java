// Stand-in for the platform's SingleFieldValidator: a check of one field, made by the field itself; its check point says where it runs (bit 2: on operations).
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class SingleFieldValidator extends AbstractValidator {

	/** Run on the client's edits (1) and on the server's operations (2). */
	public static final int CHECKPOINT_ALL = 3;

	private final IDataEntityProperty vProperty;
	private int checkPoint = CHECKPOINT_ALL;

	protected SingleFieldValidator(IDataEntityProperty vProperty) {
		this.vProperty = vProperty;
	}

	/** The field checked. */
	public IDataEntityProperty getvProperty() {
		return vProperty;
	}

	public int getCheckPoint() {
		return checkPoint;
	}

	public void setCheckPoint(int checkPoint) {
		this.checkPoint = checkPoint;
	}
}
