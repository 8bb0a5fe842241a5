package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.orm.query.QFilter;

/**
 * 下推时追加源单行过滤条件<br/>
 * 
 * 场景：不允许下推已锁定的单据
 */
public class BeforeBuildRowConditionSample extends AbstractConvertPlugIn {
	
	public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
		//setCustFilterDesc 过滤条件的描述
		//setCustFilterExpression 过滤条件表达式
		//getCustQFilters 追加QFilter过滤条件
		//是否不允许下推已锁定的单据
		boolean cannotPushLockBill = cannotPushLockBill();
		// cannotPushLockBill always returns false, so this branch does not run by default.
		if (cannotPushLockBill) {
			e.setCustFilterDesc("不允许下推已锁定的单据");
			// The description, the expression and the QFilter all state the same billstatus = 'A'
			// condition.
			e.setCustFilterExpression(" billstatus = 'A' ");
			QFilter qFilter = new QFilter("billstatus", "=", "A");
			e.getCustQFilters().add(qFilter);
		}
	}
	
	private boolean cannotPushLockBill() {
		return false;
	}
}
