// Stand-in for the platform's ParameterView: the view of a parameter page, a form view of its own kind.
package kd.bos.mvc.parameter;

import kd.bos.mvc.form.FormView;

public class ParameterView extends FormView {
}
