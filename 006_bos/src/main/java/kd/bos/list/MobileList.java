package kd.bos.list;

/**
 * The list control of a mobile page: which bill's rows it lists, with which show parameter, how
 * a row is drawn (primary, second and icon fields) and how rows are picked; each setting is also
 * sent to the client.
 */
public class MobileList extends AbstractList {

	private String billFormId;

	private ListShowParameter listShowParameter;

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
		setProperty("billFormId", billFormId);
		// AbstractList reads the bill of the rows picked in the list from the page's parameters, as it reads whether
		// several may be picked (setMulti)
		getView().getFormShowParameter().setCustomParam("entityId", billFormId);
	}

	public ListShowParameter getListShowParameter() {
		return listShowParameter;
	}

	public void setListShowParameter(ListShowParameter listShowParameter) {
		this.listShowParameter = listShowParameter;
	}

	public void setMulti(boolean multi) {
		setProperty("multi", multi);
		getView().getFormShowParameter().setCustomParam("isMulti", multi);
	}

	public void setPrimaryField(String primaryField) {
		setProperty("primaryField", primaryField);
	}

	public void setSecondField(String secondField) {
		setProperty("secondField", secondField);
	}

	public void setIconField(String iconField) {
		setProperty("iconField", iconField);
	}

	public void setShowModal(boolean showModal) {
		setProperty("showModal", showModal);
	}

	public void setPageRow(int pageRow) {
		setProperty("pageRow", pageRow);
	}

	public void setShowFrequent(boolean showFrequent) {
		setProperty("showFrequent", showFrequent);
	}

	private void setProperty(String name, Object value) {
		clientViewProxy.setFieldProperty(getKey(), name, value);
	}
}
