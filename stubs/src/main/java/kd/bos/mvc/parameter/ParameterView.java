// Stand-in for the platform's ParameterView: the view of a parameter page, a form view of its own kind, whose data model is a parameter model.
package kd.bos.mvc.parameter;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class ParameterView extends FormView {

	@Override
	protected IDataModel createDataModel() {
		return new ParameterModel(getEntityId(), getPageId(), services);
	}
}
