package kd.bos.service.botp.track.opcontroller;

import kd.bos.entity.botp.WriteBackRuleElement;

/**
 * A draft records the links of its rows but writes nothing back.
 */
class DraftController extends AbstractOpController {

	@Override
	public boolean isOpValidRule(WriteBackRuleElement rule) {
		return false;
	}
}
