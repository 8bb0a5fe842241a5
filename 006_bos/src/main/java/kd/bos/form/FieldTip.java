package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

/**
 * A tip shown beside a field on the client: its text, level and kind, whether it tells of a
 * success, and the rule by which the client drops it again.
 */
public class FieldTip {

	/**
	 * How serious the tip is.
	 */
	public enum FieldTipsLevel {
		Info, Warning, Error
	}

	/**
	 * What the tip is about.
	 */
	public enum FieldTipsTypes {
		others
	}

	private String fieldKey;

	private String tip;

	private boolean success;

	private FieldTipsLevel level = FieldTipsLevel.Info;

	private FieldTipsTypes tipsType = FieldTipsTypes.others;

	private DeleteRule deleteRule;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public FieldTipsLevel getLevel() {
		return level;
	}

	public void setLevel(FieldTipsLevel level) {
		this.level = level;
	}

	public FieldTipsTypes getTipsType() {
		return tipsType;
	}

	public void setTipsType(FieldTipsTypes tipsType) {
		this.tipsType = tipsType;
	}

	public DeleteRule getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(DeleteRule deleteRule) {
		this.deleteRule = deleteRule;
	}
}
