// Stand-in for the platform's DataRulesInfo: the data rules of a user or role.
package kd.bos.permission.model;

import java.util.ArrayList;
import java.util.List;

public class DataRulesInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final List<DataRuleInfo> dataRules = new ArrayList<>();

	public List<DataRuleInfo> getDataRules() {
		return dataRules;
	}
}
