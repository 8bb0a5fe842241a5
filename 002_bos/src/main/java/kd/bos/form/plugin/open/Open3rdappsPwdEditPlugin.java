/*
 * Dialog that returns the text typed in textfield to its parent form on OK and just closes on
 * cancel.
 */
package kd.bos.form.plugin.open;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Open3rdappsPwdEditPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e){
        addClickListeners(new String[]{"btnok","btncancel"});
    }

    @Override
    public void click(EventObject evt) {
        Button btn =(Button) evt.getSource();
        // Button keys are lowercased, so btnok and btncancel match in any case; any other button
        // does nothing.
        switch (btn.getKey().toLowerCase()){
            case "btnok":
                String syspwd =(String)this.getModel().getValue("textfield");
                this.getView().returnDataToParent(syspwd);
                this.getView().close();
                break;
            case "btncancel":
                this.getView().close();
                break;
        }
    }
}
