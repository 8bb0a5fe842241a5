package kd.bos.form;

import java.util.Map;

import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;

/**
 * What the analysis (Qing) tool keeps of a list page to open it again: the form's, with the bill
 * form listed, its filter scheme, its organisation isolation and its filter.
 */
public class QingCachedListFormParameter extends QingCachedFormParameter {

	private static final long serialVersionUID = 1L;

	private String billFormId;

	private String filterSchemeId;

	private boolean isolationOrg;

	private QingCachedFilterParameter qingCachedFilterParameter;

	private QingCachedFilterHolder qingCachedFilterHolder;

	public QingCachedListFormParameter(String billFormId, String formId, String appId, String caption,
			Map<String, Object> customParams) {
		super(formId, appId, caption, customParams);
		this.billFormId = billFormId;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public String getFilterSchemeId() {
		return filterSchemeId;
	}

	public void setFilterSchemeId(String filterSchemeId) {
		this.filterSchemeId = filterSchemeId;
	}

	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	/** The filter values of the list page's filter controls. */
	public QingCachedFilterHolder getQingCachedFilterHolder() {
		return qingCachedFilterHolder;
	}

	public void setQingCachedFilterHolder(QingCachedFilterHolder qingCachedFilterHolder) {
		this.qingCachedFilterHolder = qingCachedFilterHolder;
	}

	public QingCachedFilterParameter getQingCachedFilterParameter() {
		return qingCachedFilterParameter;
	}

	public void setQingCachedFilterParameter(QingCachedFilterParameter qingCachedFilterParameter) {
		this.qingCachedFilterParameter = qingCachedFilterParameter;
	}

	/**
	 * The parameters that open the list again, with its filter.
	 */
	@Override
	public FormShowParameter createFormShowParameter() {
		ListShowParameter parameter = new ListShowParameter();
		fill(parameter);
		parameter.setBillFormId(billFormId);
		parameter.setFilterSchemeId(filterSchemeId);
		parameter.setIsolationOrg(isolationOrg);
		if (qingCachedFilterParameter != null) {
			ListFilterParameter filter = new ListFilterParameter(qingCachedFilterParameter.getQFilters(),
					qingCachedFilterParameter.getOrderBy());
			filter.setSelectFields(qingCachedFilterParameter.getSelectFields());
			filter.setSelectEntity(qingCachedFilterParameter.getSelectEntity());
			parameter.setListFilterParameter(filter);
		}
		return parameter;
	}
}
