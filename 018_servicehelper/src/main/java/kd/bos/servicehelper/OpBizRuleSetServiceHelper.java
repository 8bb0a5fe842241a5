package kd.bos.servicehelper;

import java.util.List;

import kd.bos.entity.OpBizRuleSetReader;

/**
 * The operation business rules switched on for an entity's operation outside its metadata (the rule set).
 */
public class OpBizRuleSetServiceHelper {

	public static List<String> getOpBizRuleSet(String entityNumber, String opKey) {
		return OpBizRuleSetReader.getOpBizRuleSet(entityNumber, opKey);
	}
}
