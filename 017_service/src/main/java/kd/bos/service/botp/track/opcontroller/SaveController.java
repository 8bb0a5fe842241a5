package kd.bos.service.botp.track.opcontroller;

import kd.bos.entity.botp.WriteBackOpType;
import kd.bos.entity.botp.WriteBackRuleElement;

/**
 * A save records the links of its rows and writes back by the rules that write on save.
 */
class SaveController extends AbstractOpController {

	@Override
	public boolean isOpValidRule(WriteBackRuleElement rule) {
		return rule.getOpType() == WriteBackOpType.Save;
	}
}
