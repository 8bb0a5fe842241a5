/*
 * Contract for write-back plugins. setContext supplies the target bill type, an operation type
 * string and the current link set item, and the three getters return them. The hooks are named for
 * the write-back stages: preparing properties, tracking, computing write values, reading, checking
 * and closing the affected bills, saving them, rollback and finishing. These have no default:
 * preparePropertys, setContext, beforeTrack, beforeCreateArticulationRow, beforeExecWriteBackRule,
 * afterCalcWriteValue, beforeReadSourceBill, afterCommitAmount, beforeExcessCheck and
 * afterExcessCheck. An implementation defines them or extends AbstractWriteBackPlugIn, which gives
 * them empty bodies; the remaining hooks default to no-ops.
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
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;

/**
 * Because abstract and default methods are mixed, adding a method without a default breaks every
 * direct implementor that does not extend AbstractWriteBackPlugIn.
 */
public interface IWriteBackPlugIn {

	// getter
	/**
	 * 获取目标单据数据。
	 * @return
	 */
	public BillEntityType getTargetSubMainType();
	
	/**
	 * A plain string rather than the ConvertOpType enum used by convert plugins, so checks on it
	 * are string comparisons.
	 */
	public String getOpType();
	
	/**
	 * The link set item the write-back is working on, as given to setContext;
	 * AbstractWriteBackPlugIn replaces it on each setContext call.
	 */
	public LinkSetItemElement getCurrLinkSetItem();
	
	/**
	 * 准备属性
	 * @param e
	 */
	public void preparePropertys(PreparePropertysEventArgs e);
	
	/**
	 * 设置上下文
	 * @param targetSubMainType
	 * @param opType
	 * @param linkSetItem
	 */
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem);
	
	/**
	 * 跟单之前
	 * @param e
	 */
	public void beforeTrack(BeforeTrackEventArgs e);
	
	/**
	 * 创建回写行条件之前
	 * @param e
	 */
	public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e);
	
	/**
	 * 执行回写规则之前
	 * @param e
	 */
	public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e);
	
	/**
	 * 计算回写字段之后
	 * @param e
	 */
	public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e);
	
	/**
	 * 读取回写影响单之前
	 * @param e
	 */
	public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e);
	
	/**
	 * 读取回写影响单之后
	 * @param e
	 */
	public default void afterReadSourceBill(AfterReadSourceBillEventArgs e) {
		
	}
	
	/**
	 * 提交回写金额之后
	 * @param e
	 */
	public void afterCommitAmount(AfterCommitAmountEventArgs e);
	
	/**
	 * 执行超额校验之前
	 * @param e
	 */
	public void beforeExcessCheck(BeforeExcessCheckEventArgs e);
	
	/**
	 * 执行超额校验之后
	 * @param e
	 */
	public void afterExcessCheck(AfterExcessCheckEventArgs e);
	
	/**
	 * 关闭行之前
	 * @param e
	 */
	public default void beforeCloseRow(BeforeCloseRowEventArgs e) {
		
	}
	
	/**
	 * 关闭行之后
	 * @param e
	 */
	public default void afterCloseRow(AfterCloseRowEventArgs e) {
		
	}
	
	
	/**
	 * 保存事务之前
	 * @param e
	 */
	public default void beforeSaveTrans(BeforeSaveTransEventArgs e) {
		
	}
	
	/**
	 * 保存影响单据之前
	 * @param e
	 */
	public default void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
		
	}
	
	/**
	 * 保存影响单据之后
	 * @param e
	 */
	public default void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
		
	}
	
	/**
	 * 保存失败
	 * @param e
	 */
	public default void rollbackSave(RollbackSaveEventArgs e) {
		
	}
	
	/**
	 * 回写处理结束
	 * @param e
	 */
	public default void finishWriteBack(FinishWriteBackEventArgs e) {

	}

}
