// Stand-in for the platform's FormRuleActionType: one kind of business-rule action: its editor form, metadata class, the services and events it serves.
package kd.bos.metadata.form.rule;

public class FormRuleActionType {

	private String id;
	private String name;
	private String desc;
	private String formid;
	private int controlType;
	private int raiseEventType;
	private int serviceTypes;
	private String metaType;
	private String metaClass;
	private boolean supportFieldChanged;
	private boolean supportInitialized;
	private boolean supportItemAdded;
	private boolean supportItemRemoved;
	private boolean supportItemReset;
	private boolean supportReset;
	private boolean supportSelectRowChanged;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/** The form that edits the action's settings. */
	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	/** The events the action runs on by default, as a mask of RaiseEventType values. */
	public int getRaiseEventType() {
		return raiseEventType;
	}

	public void setRaiseEventType(int raiseEventType) {
		this.raiseEventType = raiseEventType;
	}

	/** The services that offer the action, as a bit mask. */
	public int getServiceTypes() {
		return serviceTypes;
	}

	public void setServiceTypes(int serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

	/** The kind of metadata the action belongs to, such as "entitymeta". */
	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	/** The metadata class the action's settings are saved as. */
	public String getMetaClass() {
		return metaClass;
	}

	public void setMetaClass(String metaClass) {
		this.metaClass = metaClass;
	}

	public boolean isSupportFieldChanged() {
		return supportFieldChanged;
	}

	public void setSupportFieldChanged(boolean supportFieldChanged) {
		this.supportFieldChanged = supportFieldChanged;
	}

	public boolean isSupportInitialized() {
		return supportInitialized;
	}

	public void setSupportInitialized(boolean supportInitialized) {
		this.supportInitialized = supportInitialized;
	}

	public boolean isSupportItemAdded() {
		return supportItemAdded;
	}

	public void setSupportItemAdded(boolean supportItemAdded) {
		this.supportItemAdded = supportItemAdded;
	}

	public boolean isSupportItemRemoved() {
		return supportItemRemoved;
	}

	public void setSupportItemRemoved(boolean supportItemRemoved) {
		this.supportItemRemoved = supportItemRemoved;
	}

	public boolean isSupportItemReset() {
		return supportItemReset;
	}

	public void setSupportItemReset(boolean supportItemReset) {
		this.supportItemReset = supportItemReset;
	}

	public boolean isSupportReset() {
		return supportReset;
	}

	public void setSupportReset(boolean supportReset) {
		this.supportReset = supportReset;
	}

	public boolean isSupportSelectRowChanged() {
		return supportSelectRowChanged;
	}

	public void setSupportSelectRowChanged(boolean supportSelectRowChanged) {
		this.supportSelectRowChanged = supportSelectRowChanged;
	}
}
