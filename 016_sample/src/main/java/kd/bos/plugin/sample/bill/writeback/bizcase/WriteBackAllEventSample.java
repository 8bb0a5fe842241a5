/*
 * Write-back plugin that overrides sixteen write-back events of AbstractWriteBackPlugIn and hands
 * each one straight to the base implementation. The overrides are laid out as before/after pairs
 * around each stage: tracking, rule execution, reading the source bill, excess checks, row closing
 * and saving the source bill. The file ends with rollbackSave and finishWriteBack. Only
 * beforeTrack does extra work, calling the context getters. No state is kept between the events.
 */
package kd.bos.plugin.sample.bill.writeback.bizcase;

import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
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

/**
 * 
 * 反写插件所有事件示例
 *
 */
public class WriteBackAllEventSample extends AbstractWriteBackPlugIn {
    
    @Override
    public void preparePropertys(PreparePropertysEventArgs e) {
        // Each override calls super, which keeps the base class behaviour. Removing that call from
        // any hook replaces the base handling with an empty one.
        super.preparePropertys(e);
    }
    
    @Override
    public void beforeTrack(BeforeTrackEventArgs e) {
        // These calls reach the current link-set item, the target sub-main type and the operation
        // type. Their results are not stored, so the calls only show which context is available
        // before tracking starts.
        this.getCurrLinkSetItem();
        this.getTargetSubMainType();
        this.getOpType();
        super.beforeTrack(e);
    }
    
    @Override
    public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
        super.beforeCreateArticulationRow(e);
    }
    
    @Override
    public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
        super.beforeExecWriteBackRule(e);
    }
    
    /**
     * Runs after a write value has been calculated, which is the point to inspect or adjust a
     * computed amount before it is committed.
     */
    @Override
    public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
        super.afterCalcWriteValue(e);
    }
    
    @Override
    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
        super.beforeReadSourceBill(e);
    }
    
    @Override
    public void afterReadSourceBill(AfterReadSourceBillEventArgs e) {
        super.afterReadSourceBill(e);
    }
    
    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
    }
    
    /**
     * The excess-check pair surrounds the check of written-back amounts against limits. Both hooks
     * just delegate.
     */
    @Override
    public void beforeExcessCheck(BeforeExcessCheckEventArgs e) {
        super.beforeExcessCheck(e);
    }
    
    @Override
    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
        super.afterExcessCheck(e);
    }
    
    /**
     * The row-close pair brackets closing source rows. Work done in before and undone in after
     * must stay symmetric.
     */
    @Override
    public void beforeCloseRow(BeforeCloseRowEventArgs e) {
        super.beforeCloseRow(e);
    }
    
    @Override
    public void afterCloseRow(AfterCloseRowEventArgs e) {
        super.afterCloseRow(e);
    }
    
    /**
     * The save hooks pair with rollbackSave below, so any side effect added in
     * beforeSaveSourceBill needs a matching undo there.
     */
    @Override
    public void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
        super.beforeSaveSourceBill(e);
    }
    
    @Override
    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
        super.afterSaveSourceBill(e);
    }
    
    @Override
    public void rollbackSave(RollbackSaveEventArgs e) {
        super.rollbackSave(e);
    }
    
    @Override
    public void finishWriteBack(FinishWriteBackEventArgs e) {
        super.finishWriteBack(e);
    }
    
}
