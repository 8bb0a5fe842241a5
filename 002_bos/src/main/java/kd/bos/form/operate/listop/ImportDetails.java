package kd.bos.form.operate.listop;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * The import log operation of a list: opens, as a dialog, the list of the current user's import
 * logs (bos_importlog); the log pages read the list's bill form (MainEntityId) and entity
 * (ParentEntityId) from it.
 */
public class ImportDetails extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setCaption(String.format(ResManager.loadKDString("%s引入结果", "ImportDetails_0",
				"bos-form-business", new Object[0]), getView().getFormShowParameter().getCaption()));
		showParameter.setFormId("bos_list");
		showParameter.setBillFormId("bos_importlog");
		ListFilterParameter filter = new ListFilterParameter();
		filter.setQFilter(new QFilter("creator", "=", Long.parseLong(RequestContext.get().getUserId()))
				.toSerializedString());
		showParameter.setListFilterParameter(filter);
		if (getView() instanceof IListView) {
			showParameter.setCustomParam("MainEntityId", ((IListView) getView()).getBillFormId());
		}
		showParameter.setCustomParam("ParentEntityId", getEntityId());
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
		return new OperationResult();
	}
}
