/*
 * Shows two clickable controls. Each opens the message type form as a modal, passing the clicked
 * control's key as the messagetype parameter. When that modal closes, the callback closes this
 * guide as well.
 */
package kd.bos.form.plugin.open;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class APIMessageTypeGuidePlugin extends AbstractFormPlugin implements ICloseCallBack {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These control keys are also the messagetype values handed to the next form.
        this.addClickListeners(new String[] {"bizobjecttype", "customtype"});

    }

    @Override
    public void click(EventObject evt) {
        Control image = (Control) evt.getSource();
        openAPIServicePage(image.getKey());
    }
    private void openAPIServicePage(String messagetype) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("open_messagetype");
        baseShowParameter.setCustomParam("messagetype", messagetype);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id must match the check in closedCallBack, or the guide stays open.
        CloseCallBack callBack = new CloseCallBack(this, "apiMessageTypeClose");
        baseShowParameter.setCloseCallBack(callBack);
        this.getView().showForm(baseShowParameter);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if ("apiMessageTypeClose".equals(actionId)) {
            // The guide closes whenever the modal closes, whether or not anything was saved.
            this.getView().close();
        }
    }

}
