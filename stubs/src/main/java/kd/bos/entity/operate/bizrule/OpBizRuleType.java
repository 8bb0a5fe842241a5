// Stand-in for the platform's OpBizRuleType: a kind of operation business rule and the class that runs it.
package kd.bos.entity.operate.bizrule;

import kd.bos.dataentity.entity.LocaleString;

public class OpBizRuleType {

	private String id;
	private LocaleString name;
	private String runClass;
	private boolean designForbid;

	public OpBizRuleType(String id, LocaleString name, String runClass, boolean designForbid) {
		this.id = id;
		this.name = name;
		this.runClass = runClass;
		this.designForbid = designForbid;
	}

	public String getId() {
		return id;
	}

	public LocaleString getName() {
		return name;
	}

	public String getRunClass() {
		return runClass;
	}

	/** Whether the rule is not set in the designer but added to operations at run time. */
	public boolean isDesignForbid() {
		return designForbid;
	}
}
