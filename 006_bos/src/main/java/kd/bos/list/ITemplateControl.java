package kd.bos.list;

/**
 * A control placed on a list or form page that works on the entity of a bill form given at run
 * time: the filter panel, the mobile filter and the mobile search.
 */
public interface ITemplateControl {

	void setBillFormId(String billFormId);

	void setEntityId(String entityId);

	String getEntityId();
}
