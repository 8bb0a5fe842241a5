// Stand-in for the platform's CodeRuleInfo: one numbering rule of an entity.
package kd.bos.coderule.api;

public class CodeRuleInfo {

	private String bizObjectId;

	public String getBizObjectId() {
		return bizObjectId;
	}

	public void setBizObjectId(String bizObjectId) {
		this.bizObjectId = bizObjectId;
	}
}
