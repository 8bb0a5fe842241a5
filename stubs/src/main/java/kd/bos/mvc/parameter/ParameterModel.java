// Stand-in for the platform's ParameterModel: the data model of a parameter page, which knows the form and bill type its parameters are saved for.
package kd.bos.mvc.parameter;

import java.util.Map;

import kd.bos.mvc.form.FormDataModel;

public class ParameterModel extends FormDataModel {

	private String bindFormId;

	private Long bindBillTypeId;

	public ParameterModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		super(entityName, pageId, services);
	}

	public String getBindFormId() {
		return bindFormId;
	}

	public void setBindFormId(String bindFormId) {
		this.bindFormId = bindFormId;
	}

	public Long getBindBillTypeId() {
		return bindBillTypeId;
	}

	public void setBindBillTypeId(Long bindBillTypeId) {
		this.bindBillTypeId = bindBillTypeId;
	}
}
