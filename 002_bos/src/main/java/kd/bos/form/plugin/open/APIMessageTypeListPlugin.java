/*
 * Replaces the list's "new" operation by opening the message type guide as a modal form.
 */
package kd.bos.form.plugin.open;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;

public class APIMessageTypeListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        AbstractOperate operate = (AbstractOperate)evt.getSource();
        if ("new".equals(operate.getOperateKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("open_messagetype_guide");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
            // Cancelling stops the standard new-record form from opening as well. Every other
            // operation passes through untouched.
            evt.setCancel(true);
        }

    }
}
