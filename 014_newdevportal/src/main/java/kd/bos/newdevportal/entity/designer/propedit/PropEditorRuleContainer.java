/*
 * Declares a package-private class with a raise method that takes a list of property editors and a
 * form view.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.List;

import kd.bos.form.IFormView;

class PropEditorRuleContainer {
	
	
	public void raise(List<IPropEditor> editors,IFormView formview) {
		
	}
}
