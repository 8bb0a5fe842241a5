/*
 * Copies the "cloudid" custom parameter into the model's cloudid field when new data is created.
 * On the OK button, or a Yes answer to a "continue_save" prompt, returnDataAndClose reads that
 * field as a cloud object. If a cloud is set, it returns the cloud's id and name to the parent and
 * closes; if the field is empty, an error notice is shown and the form stays open.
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
 * 云黑名单编辑表单插件
 */
public class CloudBlackListEditPlugin extends AbstractFormPlugin {

    private static final String CLOUDID = "cloudid";
    private static final String BTNOK = "btnok";

    @Override
    public void initialize() {
        this.addClickListeners(BTNOK, "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String cloudId = (String)this.getView().getFormShowParameter().getCustomParam(CLOUDID);
        // The parameter is a string, while returnDataAndClose reads the same field back as a
        // DynamicObject.
        this.getModel().setValue(CLOUDID, cloudId);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        // Only OK is handled here; the cancel button is registered in initialize but has no
        // branch.
        if (BTNOK.equals(key)) {
            this.returnDataAndClose();
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
        super.confirmCallBack(messageboxclosedevent);
        String callBackId = messageboxclosedevent.getCallBackId();
        if ("continue_save".equals(callBackId) && messageboxclosedevent.getResult() == MessageBoxResult.Yes) {
            this.returnDataAndClose();
        }
    }

    /**
     * Returns "cloudid" as the cloud's primary key converted to a string, and "cloudname" as its
     * name field, to the parent form.
     */
    private void returnDataAndClose() {
        Map<String, Object> para = new HashMap<>(16);
        DynamicObject cloud = (DynamicObject)this.getModel().getValue(CLOUDID);
        if (cloud == null) {
            this.getView().showErrorNotification("云不能为空");
        } else {
            String cloudId = cloud.getPkValue().toString();
            String cloudName = cloud.getString("name");
            para.put(CLOUDID, cloudId);
            para.put("cloudname", cloudName);
            this.getView().returnDataToParent(para);
            this.getView().close();
        }
    }
}
