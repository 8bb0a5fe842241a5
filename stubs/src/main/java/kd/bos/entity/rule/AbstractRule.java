// Stand-in for the platform's AbstractRule: the common settings of a runtime business rule (source entity, condition, order, events).
package kd.bos.entity.rule;

public abstract class AbstractRule {

	private String source;
	private String preCondition;
	private String preDescription;
	private String description;
	private boolean enabled = true;
	private int seq;
	private int raiseEventType;
	private String depFldKeys;

	/** Key of the entity whose rows the rule runs on. */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public String getPreDescription() {
		return preDescription;
	}

	public void setPreDescription(String preDescription) {
		this.preDescription = preDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	/** The events that raise the rule. */
	public int getRET() {
		return raiseEventType;
	}

	public void setRET(int raiseEventType) {
		this.raiseEventType = raiseEventType;
	}

	/** Keys of the fields whose change raises the rule, comma separated. */
	public String getDepFldKeys() {
		return depFldKeys;
	}

	public void setDepFldKeys(String depFldKeys) {
		this.depFldKeys = depFldKeys;
	}
}
