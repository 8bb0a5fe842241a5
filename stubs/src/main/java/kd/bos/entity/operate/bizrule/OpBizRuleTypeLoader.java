// Stand-in for the platform's OpBizRuleTypeLoader: the operation business rule kinds this code base brings, and the operation tasks registered (none).
package kd.bos.entity.operate.bizrule;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class OpBizRuleTypeLoader {

	private OpBizRuleTypeLoader() {
	}

	public static OpBizRuleTypes load() {
		OpBizRuleTypes types = new OpBizRuleTypes();
		types.getRuleTypes().add(new OpBizRuleType("AutoPushOpAction", new LocaleString("自动下推并保存"),
				"kd.bos.service.operation.bizrule.AutoPushOpAction", false));
		return types;
	}

	/** The tasks run after every operation, by name: class name. */
	public static Map<String, String> loadOperationTask() {
		return new LinkedHashMap<>();
	}
}
