/*
 * One-method callback that receives a BeforeQuickAddNewEvent to cancel or adjust it.
 */
package kd.bos.form.field.events;

/**
 * 基础资料控件在快捷新增之前
 * 
 *
 */
public interface BeforeQuickAddNewListener {

	void beforeQuickAddNew(BeforeQuickAddNewEvent event);

}
