// Stand-in for the platform's FormRuleExecuteContext: the form view that business rules run on.
package kd.bos.form.rule;

import kd.bos.form.IFormView;

public class FormRuleExecuteContext {

	private final IFormView view;

	public FormRuleExecuteContext(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}
}
