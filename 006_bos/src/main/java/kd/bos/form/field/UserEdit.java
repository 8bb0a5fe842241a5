/*
 * Opens user pickers for a form field and writes a picked user back into the data model. On
 * desktop views, click hands off to the parent base-data control, and createShowListForm adds an
 * isIncludeAllSub flag to the list it opens. On mobile views, click and showDataSelect build a
 * floating picker with createShowMobilePara, which chooses a mobile bos_user list when the F7
 * style is 2 and the bos_mobileuserlist form otherwise. Listeners registered on the control can
 * change that picker or cancel it before it is shown. endSelect maps a returned openID to a user
 * ID and stores it in the field.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.basedata.query.UserQuery;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.DataSelectEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

@KSObject
public class UserEdit extends BasedataEdit {
    /**
     * The value "isMulti" is the same literal key that createShowMobilePara sets, so
     * showDataSelect overwrites that earlier value with the event's isMultiple().
     */
    private static final String KEY_LIST_MULTI = "isMulti";
    private static final String KEY_LIST_SELECTED = "selected";
    /**
     * Defaults to false and feeds both the isMulti custom param and setMultiSelect on the mobile
     * list.
     */
    private boolean userF7MultipleSelect;
    /**
     * In the code shown, only createShowListForm reads this flag, which makes it a desktop-only
     * custom param.
     */
    private boolean isIncludeAllSub = false;

    /**
     * Each control instance keeps its own listener lists. Listeners run in the order they were
     * added, and adding the same listener twice makes it run twice.
     */
    List<Consumer<EndSelectEvent>> endSelectEventListeners = new ArrayList<>();
    List<Consumer<DataSelectEvent>> dataSelectEventListeners = new ArrayList<>();

    public void addEndSelectEventListener(Consumer<EndSelectEvent> endSelectEventListener) {
        endSelectEventListeners.add(endSelectEventListener);
    }

    public void addDataSelectEventListener(Consumer<DataSelectEvent> dataSelectEventListener) {
        dataSelectEventListeners.add(dataSelectEventListener);
    }

    /**
     * 是否含有下级直接负责组织用户
     */
    @SimplePropertyAttribute
    public boolean getIsIncludeAllSub() {
        return isIncludeAllSub;
    }

    /**
     * 设置是否含有下级直接负责组织用户
     */
    public void setIsIncludeAllSub(Boolean isIncludeAllSub) {
        this.isIncludeAllSub = isIncludeAllSub;
    }

    /**
     * Listeners run before any parameter is built, so they can set the multi flag, the preselected
     * values and a close callback on the event. If no callback is set, a default one keyed by this
     * control's key routes the close result back here.
     */
    public void showDataSelect() {
        if(!(getView() instanceof IMobileView)) {
            return;
        }
        DataSelectEvent dataSelectEvent = new DataSelectEvent(this);
        for(Consumer<DataSelectEvent> dataSelectEventListener : dataSelectEventListeners) {
            dataSelectEventListener.accept(dataSelectEvent);
        }

        BasedataProp prop = (BasedataProp) getProperty();
        // When the property is null, nothing is shown, although the listeners have already run.
        if (prop != null) {
            FormShowParameter para = createShowMobilePara(prop);
            para.setCustomParam(KEY_LIST_MULTI, dataSelectEvent.isMultiple());
            para.setCustomParam(KEY_LIST_SELECTED, dataSelectEvent.getSelectedValues());
            CloseCallBack callBack = dataSelectEvent.getCloseCallBack();
            if(callBack == null) {
                callBack = new CloseCallBack();
                callBack.setControlKey(getKey());
            }
            para.setCloseCallBack(callBack);
            view.showForm(para);
        }
    }

    @Override
    protected List<QFilter> getOtherFilters() {
        // Data-permission filters for the base entity are appended in place to the parent's list.
        // Null entries are then removed, so callers only ever receive real QFilter objects.
        List<QFilter> otherFilters = super.getOtherFilters();
        otherFilters.addAll(FilterUtil.buildDataPermissionFilter(getBaseEntityId(), isShowUsed(), true));
        otherFilters.removeIf(Objects::isNull);
        return otherFilters;
    }

    private FormShowParameter createShowMobilePara(BasedataProp prop) {
        // The property must be a UserProp at runtime, otherwise this cast throws
        // ClassCastException.
        int f7Style = ((UserProp)(Object) prop).getF7Style();
        // 列表样式时打开移动列表
        if(2 == f7Style) {
            return createMobileListShowParameter();
        }
        // Any F7 style other than 2 opens the user-list form, which receives the style as
        // _F7Style_ so the form can react to it.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("bos_mobileuserlist");
        para.getOpenStyle().setShowType(ShowType.Floating);
        para.setCustomParam("islookup", true);
        para.setCustomParam("entityId", prop.getBaseEntityId());
        para.setCustomParam("isMulti", isUserF7MultipleSelect());
        para.setCustomParam("_F7Style_",f7Style);
        para.setCustomParam("_otherFilters_", getOtherFilters());
        return para;
    }


    private FormShowParameter createMobileListShowParameter() {
        MobileListShowParameter para = new MobileListShowParameter();
        String formId = "bos_user";
        // The cached mobile list config of bos_user supplies the caption and an optional F7 list
        // form. If that form ID is blank, the default form ID of the parameter is kept.
        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(formId);
        para.setCaption(formConfig.getCaption().toString());
        para.setLookUp(true);
        para.setBillFormId(formId);
        para.getOpenStyle().setShowType(ShowType.Floating);
        para.setMultiSelect(isUserF7MultipleSelect());
        String f7ListFormId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(f7ListFormId)) {
            para.setFormId(f7ListFormId);
        }
        ListFilterParameter listFilterParameter = para.getListFilterParameter();
        // Filters are appended to an existing filter parameter; otherwise a new one is created
        // that holds the same filters.
        if (null != listFilterParameter) {
            listFilterParameter.getQFilters().addAll(getOtherFilters());
        }else {
            ListFilterParameter filterParameter = new ListFilterParameter();
            filterParameter.setQFilters(getOtherFilters());
            para.setListFilterParameter(filterParameter);
        }
        return para;
    }

    @Override
    protected ListShowParameter createShowListForm(BasedataProp prop) {
        // The entry-property flag and the F7 style are passed to ShowFormHelper to choose the list
        // form, and addFilter then adds the control's standard filters.
        ListShowParameter para = ShowFormHelper.createShowListForm(getBaseEntityId(), isEntryProperty(getProperty()),((UserProp)(Object) prop).getF7Style());
        addFilter(para);
        para.setCustomParam("isIncludeAllSub", isIncludeAllSub);
        return para;
    }

    @Override
    public void click() {
        if(!(getView() instanceof IMobileView)) {
            super.click();
            return;
        }
        BasedataProp prop = (BasedataProp) getProperty();
        if (prop != null) {
            FormShowParameter para = createShowMobilePara(prop);
            // The field's current primary keys are sent as the preselection.
            para.setCustomParam("selected", getPkIds());
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(getKey());
            para.setCloseCallBack(closeCallBack);
            int row = getView().getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
            BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, row, getModel().getValue(key));
            // Listeners receive the live show parameter and may edit it before it is shown. Cancel
            // is checked only after every listener has run, and only when a listener list exists.
            evt.setFormShowParameter(para);
            if(this.beforeF7SelectListeners != null) {
                for(BeforeF7SelectListener l : this.beforeF7SelectListeners) {
                    l.beforeF7Select(evt);
                }

                if(evt.isCancel()) {
                    return;
                }
            }
            view.showForm(para);
        }
    }

    /**
     * 3D+云之家结合过滤人员
     * @param filter
     */
    public void setYzjFilter(String filter) {
        // Pushes a single "filter" entry into this control's metadata on the view.
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("filter", filter);
        view.updateControlMetadata(this.getKey(), prop);
    }

    /**
     * Listeners see the raw params first and can cancel. Only a non-empty ArrayList is then used,
     * and only its first element's toString() is treated as the openID. For example, a list of two
     * IDs writes the first one; a String or an empty list writes nothing.
     */
    public void endSelect(Object params) {
        //结束选择时，根据选择的openID反写用户

        EndSelectEvent endSelectEvent = new EndSelectEvent(this);
        endSelectEvent.setData(params);
        for(Consumer<EndSelectEvent> endSelectEventListener : endSelectEventListeners) {
            endSelectEventListener.accept(endSelectEvent);
        }
        if (endSelectEvent.isCancel()) {
            return;
        }
        if(params instanceof ArrayList && !((ArrayList) params).isEmpty()) {
            String openID = ((ArrayList) params).get(0).toString();
            String userId = UserQuery.getUserID(openID);
            // If no user matches the openID, a tip is shown and the field keeps its old value.
            if (StringUtils.isBlank(userId)) {
                this.getView().showTipNotification(ResManager.loadKDString("用户在当前组织不存在！","UserEdit_0","bos-form-core",new Object[0]));
                return;
            }
            IDataModel model = this.view.getService(IDataModel.class);
            // The value is written under the lower-cased field key through the model service of
            // the view.
            model.setValue(this.getFieldKey().toLowerCase(), userId);
        }
    }

    public boolean isUserF7MultipleSelect() {
        return userF7MultipleSelect;
    }

    public void setUserF7MultipleSelect(boolean userF7MultipleSelect) {
        this.userF7MultipleSelect = userF7MultipleSelect;
    }
}
