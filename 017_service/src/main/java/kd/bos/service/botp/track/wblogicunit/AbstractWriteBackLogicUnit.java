package kd.bos.service.botp.track.wblogicunit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.WriteBackContext;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;

/**
 * One step of a write-back to source rows.
 */
public abstract class AbstractWriteBackLogicUnit {

	protected WriteBackContext writeBackContext;

	protected AbstractWriteBackLogicUnit(WriteBackContext writeBackContext) {
		this.writeBackContext = writeBackContext;
	}

	public abstract void doWriteBack(RowDataModel rowDataModel, List<WRule> wRules);

	/**
	 * The source entity (head, entry or sub-entry) of the row written to.
	 */
	protected EntityType getSrcEntityType(WSRow wsRow) {
		if (wsRow.getSrcActiveRow() != null) {
			return (EntityType) wsRow.getSrcActiveRow().getDataEntityType();
		}
		return writeBackContext.getSrcSubMainType();
	}

	/**
	 * The steps of a write-back, in order: the values are written, then checked for writing back
	 * more than the source allows.
	 */
	public static List<AbstractWriteBackLogicUnit> create(WriteBackContext writeBackContext) {
		List<AbstractWriteBackLogicUnit> units = new ArrayList<>(2);
		units.add(new CommitAmountLogic(writeBackContext));
		units.add(new ExcessCheckLogic(writeBackContext));
		return units;
	}
}
