/*
 * Dialog for picking one app and handing its id and name back to the form that opened it.
 * afterCreateNewData fills the "appid" field from the custom parameter the opener passed in.
 * Clicking OK, or answering Yes to the "continue_save" confirmation, runs returnDataAndClose.
 */
package kd.bos.designer.productmodel;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 *
 * @Description:应用编辑界面
 * 
 */
public class AppBlackListEditPlugin extends AbstractFormPlugin{

	private static final String APPID = "appid";
	private static final String BTNOK = "btnok";
	
	@Override
	public void initialize(){
		// btncancel is registered too, but click reacts only to btnok, so cancel does nothing in
		// this plugin.
		addClickListeners(new String[]{BTNOK,"btncancel"});
	}
	
	@Override
	public void afterCreateNewData(EventObject e){
		super.afterCreateNewData(e);
		String appId = (String)getView().getFormShowParameter().getCustomParam(APPID);
		getModel().setValue(APPID, appId);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
        if (BTNOK.equals(key)) {
            this.returnDataAndClose();
        }
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if ("continue_save".equals(callBackId)
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			this.returnDataAndClose();
        }
	}

	private void returnDataAndClose() {
        Map<String, Object> para = new HashMap<>(16);
        // The field was set from a string id but is read back as a DynamicObject. If it is empty,
        // an error is shown and the dialog stays open.
        DynamicObject app  = (DynamicObject)(this.getModel().getValue(APPID));
        if(app == null){
        	getView().showErrorNotification("云不能为空");
        	return;
        } 
        String appId = app.getPkValue().toString();
        String appName = app.getString("name");
        // The parent receives a map with exactly the keys "appid" and "appname", taken from the
        // chosen app's primary key and name.
        para.put(APPID, appId);
        para.put("appname", appName);
        this.getView().returnDataToParent(para);
        this.getView().close();
    }
	
}
