/*
 * Works as a text editor whose control, after the base text setup, is locked in the new, edit and
 * view states.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.metadata.form.ControlAp;

public class ReadOnlyPropEditor extends TextPropEditor {

    
    @Override
    protected void fillControlProp(ControlAp fieldAp) {
       super.fillControlProp(fieldAp);
       fieldAp.setLock("new,edit,view");

    }

}
