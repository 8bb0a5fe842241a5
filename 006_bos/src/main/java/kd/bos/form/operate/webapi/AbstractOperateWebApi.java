package kd.bos.form.operate.webapi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The base of the operations the web API runs on a form: the form, the request's data and the
 * operation's number; the view of the form the operation works on is made once, as the web API
 * makes it.
 */
public abstract class AbstractOperateWebApi {

	protected String formId;

	protected Map<String, Object> requestData = new HashMap<>();

	private String operationNumber;

	private IFormView view;

	/**
	 * The form the operation runs on, and the data of the request.
	 */
	public void initialize(String formId, Map<String, Object> requestData) {
		this.formId = formId;
		this.requestData = requestData == null ? new HashMap<>() : requestData;
		this.view = null;
	}

	/**
	 * Runs the operation.
	 */
	public abstract ApiResult execute();

	public String getOperationNumber() {
		return operationNumber;
	}

	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
	}

	/**
	 * How the form is opened for the operation: as a new bill.
	 */
	protected FormShowParameter createShowParameter() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		return parameter;
	}

	/**
	 * The view of the form the operation works on.
	 */
	public IFormView getView() {
		if (view == null) {
			view = createShowParameter().createViewForWebApi();
		}
		return view;
	}
}
