/*
 * Carries the keys of an entity's standard operations (save, submit, unsubmit, audit, unaudit,
 * status conversion, delete) as plain strings. Each key is read and written only through its own
 * getter and setter, with no checks.
 */
package kd.bos.entity.operate;

/**
 * The keys of an entity's standard operations (the first operation of each standard type), as the
 * runtime metadata stores them.
 */
public class Operations {

	/**
	 * Each key is null until its setter is called; nothing in this class fills them in.
	 */
	private String save;
	private String submit;
	private String unSubmit;
	private String audit;
	private String unAudit;
	private String statusConvert;
	private String delete;

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public String getUnSubmit() {
		return unSubmit;
	}

	public void setUnSubmit(String unSubmit) {
		this.unSubmit = unSubmit;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getUnAudit() {
		return unAudit;
	}

	public void setUnAudit(String unAudit) {
		this.unAudit = unAudit;
	}

	public String getStatusConvert() {
		return statusConvert;
	}

	public void setStatusConvert(String statusConvert) {
		this.statusConvert = statusConvert;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}
}
