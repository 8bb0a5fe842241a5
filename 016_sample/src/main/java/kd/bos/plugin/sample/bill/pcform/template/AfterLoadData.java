/*
 * Bill plugin that overrides afterLoadData with an empty body, as a template for that event.
 */
package kd.bos.plugin.sample.bill.pcform.template;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 
 * 表单标准事件演示
 *
 */
public class AfterLoadData extends AbstractBillPlugIn {
	
	@Override
	public void afterLoadData(EventObject e) {
    }
}
