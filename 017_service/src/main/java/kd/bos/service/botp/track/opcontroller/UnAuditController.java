package kd.bos.service.botp.track.opcontroller;

import kd.bos.entity.botp.WriteBackOpType;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.helper.WRuleCompiler;

/**
 * An unaudit undoes what the rules that write on audit wrote; what was written on save stays.
 */
class UnAuditController extends AbstractOpController {

	@Override
	public void calcRealAmount(WRule wrule) {
		WRuleCompiler rule = trackerContext.getRules().get(wrule.getRuleVerId());
		if (rule != null && rule.getRule().getOpType() == WriteBackOpType.Audit) {
			wrule.getResultSourceRows().clear();
		}
	}
}
