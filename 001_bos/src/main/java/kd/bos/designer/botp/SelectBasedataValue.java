/*
 * Opens a base-data list form in a form view so the user can pick a record, and the result comes
 * back through the given close callback. The overloads narrow the input in steps: a BasedataProp
 * is checked for a base entity id and a designed list form, that id is resolved to a
 * BasedataEntityType, and the last overload builds and shows the list with default filters.
 */
package kd.bos.designer.botp;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 *  选择基础资料字段的类库
 */
final class SelectBasedataValue {

    public static SelectBasedataValue get() {
        return new SelectBasedataValue();
    }

    protected void showF7List(BasedataProp bdProp, IFormView view, CloseCallBack closeCallBack) {

        // A null property fails at once; a missing base entity id or list form config only shows a
        // tip and returns without opening anything.
        Objects.requireNonNull(bdProp);
        if (bdProp.getBaseEntityId() == null) {
            view.showTipNotification(
                ResManager.loadKDString("请先选择多类别基础资料类型！", "ConvertRuleEdit_46", "bos-designer-plugin"));
            return;
        }

        if (FormMetadataCache.getListFormConfig(bdProp.getBaseEntityId()) == null) {
            view.showTipNotification(
                ResManager.loadKDString("当前基础资料未设计F7列表！", "ConvertRuleEdit_47", "bos-designer-plugin"));
            return;
        }

        showF7List(bdProp.getBaseEntityId(), view, closeCallBack);
    }

    protected void showF7List(String bdEntityNumber, IFormView view, CloseCallBack closeCallBack) {
        // The cast assumes that the number names a base-data entity; any other entity type fails
        // here with a ClassCastException.
        BasedataEntityType bdType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(bdEntityNumber);
        showF7List(bdType, view, closeCallBack);

    }

    protected void showF7List(BasedataEntityType bdType, IFormView view, CloseCallBack closeCallBack) {

        ListShowParameter para = null;
        // When no list parameter can be created, nothing is shown and the callback never fires.
        para = ShowFormHelper.createShowListForm(bdType.getName(), false);
        if (para == null) {
            return;
        }
        para.setCloseCallBack(closeCallBack);
        //默认显示条件：数据状态和启用
        QFilter filter = null;
        // The default filters keep only rows whose status field equals BillStatus.C, when the type
        // names a status field, and rows whose enable field is "1", when that property exists.
        // When both apply, the second is attached with and; when neither applies, the list is not
        // filtered.
        if (StringUtils.isNotBlank(bdType.getBillStatus())) {
            filter = new QFilter(bdType.getBillStatus(), "=", BillStatus.C);
        }
        if (bdType.getProperties().containsKey("enable")) {
            QFilter forbidFilter = new QFilter("enable", "=", "1");
            if (filter == null) {
                filter = forbidFilter;
            }
            else {
                filter.and(forbidFilter);
            }
        }
        if (filter != null) {
            para.getListFilterParameter().getQFilters().add(filter);
        }
        view.showForm(para);
    }
}
