/*
 * Base write-back plugin: setContext records the target bill type, an operation type string and
 * the current link set item, and the three getters return them, null until setContext runs. Every
 * hook the interface leaves abstract gets an empty body here, as do most default hooks, so a
 * subclass overrides only the stages it acts on. beforeSaveTrans is not overridden and keeps the
 * interface's empty default.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;
import kd.bos.script.annotations.KSMethod;

public class AbstractWriteBackPlugIn implements IWriteBackPlugIn {
	
	/**
	 * Target bill type for the current write-back, written only by setContext.
	 */
	private BillEntityType targetSubMainType;
	
	/**
	 * A plain string, not the ConvertOpType enum that convert plugins use.
	 */
	private String opType;
	
	/**
	 * The link set item being worked on; replaced together with the other two fields on every
	 * setContext call.
	 */
	private LinkSetItemElement currLinkSetItem;
	
	@Override
	@KSMethod
	public BillEntityType getTargetSubMainType() {
		return targetSubMainType;
	}
	
	@Override
	@KSMethod
	public String getOpType() {
		return this.opType;
	}
	
	@Override
	@KSMethod
	public LinkSetItemElement getCurrLinkSetItem() {
		return this.currLinkSetItem;
	}
	
	/**
	 * The interface declares this without a default, so this empty body is what lets a subclass
	 * skip it.
	 */
	@Override
	public void preparePropertys(PreparePropertysEventArgs e) {

	}

	/**
	 * All three fields are overwritten together. When a later call brings another link set item,
	 * the earlier context is gone, so read the getters inside each event.
	 */
	@Override
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem) {
		this.targetSubMainType = targetSubMainType;
		this.opType = opType;
		this.currLinkSetItem = linkSetItem;
	}

	@Override
	public void beforeTrack(BeforeTrackEventArgs e) {

	}

	@Override
	public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {

	}

	@Override
	public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {

	}

	@Override
	public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {

	}

	@Override
	public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {

	}

	@Override
	public void afterReadSourceBill(AfterReadSourceBillEventArgs e) {

	}

	@Override
	public void afterCommitAmount(AfterCommitAmountEventArgs e) {

	}

	@Override
	public void beforeExcessCheck(BeforeExcessCheckEventArgs e) {

	}

	@Override
	public void afterExcessCheck(AfterExcessCheckEventArgs e) {

	}

	@Override
	public void beforeCloseRow(BeforeCloseRowEventArgs e) {

	}

	@Override
	public void afterCloseRow(AfterCloseRowEventArgs e) {

	}

	@Override
	public void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {

	}

	@Override
	public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {

	}

	/**
	 * Empty like the other hooks. The interface documents it as the save-failed event, so a
	 * subclass that changes state in earlier hooks can override it to undo that work.
	 */
	@Override
	public void rollbackSave(RollbackSaveEventArgs e) {

	}
	
	@Override
	public void finishWriteBack(FinishWriteBackEventArgs e) {
		
	}

}
