package kd.bos.service.earlywarn.engine.action;

import kd.bos.entity.earlywarn.EarlyWarnContext;

/**
 * One step of a run of an early warning schedule (such as writing the warned rows out).
 */
public interface IEarlyWarnAction {

	void execute(EarlyWarnContext context, EngineLog log);
}
