package kd.bos.entity.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Import template list: opens, as a dialog, the list of the import templates (bos_importtemplate)
 * of the bill, those whose business object is the bill's, as the list export looks them up.
 */
public class ImportTemplateList extends ImportTemplate {

	@Override
	protected OperationResult invokeBillOperation() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setCaption(String.format(ResManager.loadKDString("%s引入模板", "ImportTemplateList_0",
				BOS_ENTITY_BUSINESS, new Object[0]), getView().getFormShowParameter().getCaption()));
		parameter.setFormId("bos_list");
		parameter.setBillFormId("bos_importtemplate");
		ListFilterParameter filter = new ListFilterParameter();
		filter.setQFilter(new QFilter("bizobject.number", "=", getBillFormId()).toSerializedString());
		parameter.setListFilterParameter(filter);
		return showDialog(parameter);
	}
}
