// Stand-in for the platform's ParameterShowParameter: what a parameter-setting form is opened with, shown in a parameter view.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.parameter.ParameterView";
	}
}
