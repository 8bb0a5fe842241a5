/*
 * Drives a dialog that edits one business-rule service: the user picks a service type from a
 * combo, edits its description and ticks the events that trigger it, while an editor form for that
 * type is embedded in the "formrulepanel" container. The service types come from
 * FormRuleActionTypeCache, filtered by the caller's serviceType bit mask, and changing the type
 * swaps the embedded editor and resets the description and event boxes. The embedded form's page
 * id is kept in the page cache under "formrulepanel_pageid" so that OK and later type changes can
 * reach it, and checked tree nodes of field, control and display-format editors are cached per
 * family across swaps. On OK the embedded editor's configuration, or the data it returned on
 * close, is checked, reshaped and sent back to the parent together with the event bit mask.
 */
package kd.bos.newdevportal.entity.designer.rules;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.service.botp.convert.bizrule.FillQtyAction;
import kd.bos.metadata.entity.rule.IBizRuleEditor;
import kd.bos.metadata.exception.CheckResultInfo;
import kd.bos.metadata.form.rule.FormRuleActionType;
import kd.bos.metadata.form.rule.FormRuleActionTypeCache;
import kd.bos.mvc.SessionManager;

public class RulesServiceEditPlugin extends AbstractFormPlugin{

    /**
     * Keys of the seven event check boxes; initRaiseEventValue and getRaiseEventValue pair each
     * one with one RaiseEventType flag.
     */
    private static final String Key_RaiseEventType_FieldChanged = "fieldchanged";
    private static final String Key_RaiseEventType_Initialized = "load";
    private static final String Key_RaiseEventType_ItemAdded = "add";
    private static final String Key_RaiseEventType_ItemReset = "itemreset";
    private static final String Key_RaiseEventType_ItemRemoved = "remove";
    private static final String Key_RaiseEventType_Reset = "reset";
    private static final String Key_RaiseEventType_SelectRowChanged = "selectedrowchange";

    private static final String Key_RuleType = "servicetype";
    private static final String Key_RuleDescription = "servicedescription";
    private static final String Key_Expression = "expression";

    /**
     * Mask with the low eight bits set, used as the all-events value. ANDed with each flag it
     * checks every supported box, and getRaiseEventValue subtracts from it the flag of each
     * unchecked event.
     */
    private static final int AllRaiseEventType = 0x00FF;

    @Override
    public void initialize(){
    	final Object formulaType= this.getView().getFormShowParameter().getCustomParams().get("formulaType");
    	// In formula-column mode the event panel and the type combo are hidden, so the type chosen
    	// in afterCreateNewData cannot be changed.
    	if("formulaColumn".equals(formulaType)) {
    	    this.getView().setVisible(false, "eventpanel", Key_RuleType);
    	}
        this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e){
        String ruleId=null;
        String expression=null;
        String metaType = "entitymeta";// 默认是单据
        Map<String,Object> customParams = getView().getFormShowParameter().getCustomParams();
        // A missing serviceType gives 0, which matches no action type in initServiceTypeItems, so
        // the method returns at the empty-list check with nothing filled in.
        int serviceType = (customParams.get("serviceType") == null) ? 0 : Integer.parseInt(customParams.get("serviceType").toString());
        //初始化参数
        Map<String, Object> ruleMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParams().get("value");
        // An existing rule arrives as a map under "value". An empty map leaves ruleId and
        // expression null, like a new rule.
        if(ruleMap != null && ruleMap.size() > 0){
            ruleId = ruleMap.get("RuleId").toString();
            expression = ruleMap.get("Expression").toString();
        }

        List<FormRuleActionType> currentFormTypes = initServiceTypeItems(metaType,serviceType);
        if(currentFormTypes.isEmpty()){
        	return;
        }
        FormRuleActionType selectedMetaData=null;
        for(FormRuleActionType type:currentFormTypes){
            // A new rule, or a rule id not offered for this service type, falls back to the first
            // listed type.
            if(StringUtils.equals(type.getId(), ruleId)){
                selectedMetaData=type;
                break;
            }
        }
        if(selectedMetaData==null){
            selectedMetaData=currentFormTypes.get(0);
        }

        //事件列表
        int raiseEventType = AllRaiseEventType;
        String serviceDesc;
        // For an existing rule the saved name and RET mask are used: with RET absent the mask
        // stays all-events, and with RET blank it becomes 0, which leaves every event box
        // unchecked. Only a null map takes the type's default mask and description.
        if(ruleMap != null){
            serviceDesc =  ruleMap.get("RuleName")==null?"":ruleMap.get("RuleName").toString();

            if(ruleMap.get("RET") != null){
                raiseEventType = ruleMap.get("RET") == null ? 0 : StringUtils.isEmpty(ruleMap.get("RET").toString())?0:Integer.parseInt(ruleMap.get("RET").toString());
            }
        }else{
            raiseEventType = selectedMetaData.getRaiseEventType();
            serviceDesc = selectedMetaData.getDesc();
        }
        this.getModel().setValue(Key_RuleType, selectedMetaData.getId());
        this.getModel().setValue(Key_RuleDescription, serviceDesc);

        // Boxes are checked only for events the type supports, whatever the mask holds.
        initRaiseEventValue(selectedMetaData,raiseEventType);

        // No previous type is passed, so no tree state is saved, and the saved expression is
        // handed to the embedded editor.
        showServiceForm(selectedMetaData.getFormid(),selectedMetaData.getId(),null,expression,selectedMetaData.getControlType());
    }

    @Override
    public void afterBindData(EventObject e){
        String ruleId = (String)this.getModel().getValue(Key_RuleType);
        // When no type was set, because the combo was left empty, this lookup is skipped if it
        // yields null.
        FormRuleActionType  ruleType = FormRuleActionTypeCache.geFormRuleActionType(ruleId);
        if(ruleType != null)
            initRaiseEventEnable(ruleType);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        // Only a type change is handled, and the first change-set entry gives the old and new ids.
        if(e.getProperty().getName().equalsIgnoreCase(Key_RuleType)){
            String oldValue = (String)e.getChangeSet()[0].getOldValue();
            String newValue = (String)e.getChangeSet()[0].getNewValue();
            FormRuleActionType selectedMetaData = FormRuleActionTypeCache.geFormRuleActionType(newValue);
            if(selectedMetaData!=null){
                initRaiseEventEnable(selectedMetaData);
                this.getModel().setValue(Key_RuleDescription, selectedMetaData.getDesc());
                // The old editor is closed, with its tree checks saved by family, and the new one
                // opens with no expression, so a type switch discards the previous configuration.
                // Every supported event box is then checked again.
                showServiceForm(selectedMetaData.getFormid(), newValue,oldValue,null,selectedMetaData.getControlType());
                initRaiseEventValue(selectedMetaData, AllRaiseEventType);
            }
        }
    }

    @Override
    public void click(EventObject evt){
        // Cancel closes without returning data to the parent.
        Button btn = (Button) evt.getSource();
        if ("btnok".equalsIgnoreCase(btn.getKey()))
            this.closeAndreturnData();
        else if ("btncancel".equalsIgnoreCase(btn.getKey()))
            this.getView().close();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent e){
        // Receives what the embedded editor returns when it closes, through the callback set in
        // showServiceForm. Null return data leaves any earlier cached value in place. The callback
        // id is not checked, so any closed child with data overwrites the JSON kept under
        // "expression".
        if(e.getReturnData() == null) return;
        Map<String, Object> expression;
        expression = (Map<String, Object>)e.getReturnData();
        getPageCache().put(Key_Expression, SerializationUtils.toJsonString(expression));
    }

    @SuppressWarnings("unchecked")
    private void closeAndreturnData(){

		// The embedded editor can be reached only while its page id is cached. Without one, the
		// data comes only from the cached expression.
		final String pageId = getPageCache().get("formrulepanel_pageid");
        String expStr = null;
        IBizRuleEditor ruleEditor = null;
        if (pageId != null) {
			final IFormView view = getView().getView(pageId);
            ruleEditor = this.getBizRuleEditor(view);
            if (ruleEditor != null) {
                CheckResultInfo resultInfo = ruleEditor.checkConfigAndReturn();// judge the content of services form whether is right.
                // A failed check shows its error and keeps both forms open.
                if (resultInfo != null && !resultInfo.isSuccess()) {
                    getView().showTipNotification(resultInfo.getInfo().getError());
                    return;
                }
                expStr = ruleEditor.getOutConfig();			
            }
            // A blank expression from the editor blocks saving while the child editor is still
            // open. Without one, the expression may still come back when the child closes.
            if (expStr != null && StringUtils.isBlank(expStr)) {
                getView().showTipNotification(ResManager.loadKDString("请选择字段！", "ServiceEdit_0", "bos-designer-plugin"));
                return;
            }
            // The child is closed before its page cache is read, so a message it stores under
            // "closeFailed" while closing aborts the save and this dialog stays open.
            view.close();
            IPageCache childViewPageCache = view.getService(IPageCache.class);
            String closeFailed = childViewPageCache.get("closeFailed");
            if(StringUtils.isNotBlank(closeFailed)) {
                getView().showErrorNotification(closeFailed);
                return;
            }
        }

        //保存并关闭
        String ruleType = getModel().getValue(Key_RuleType).toString();
        // If the selected id has no cached action type, nothing is returned to the parent, but the
        // dialog still closes.
        FormRuleActionType tempMetaData = FormRuleActionTypeCache.geFormRuleActionType(ruleType);
        Map<String, Object> returnData = new HashMap<String, Object>();
        if(tempMetaData != null){
            Map<String, Object> para = new HashMap<String, Object>();

            // A null out-config, or no editor at all, falls back to the expression cached by
            // closedCallBack.
            if(expStr == null){
                expStr = getPageCache().get(Key_Expression);
            }
            if(StringUtils.isBlank(expStr)){
            	getView().showTipNotification(ResManager.loadKDString("请选择字段！", "ServiceEdit_0", "bos-designer-plugin"));
            	return;
            }
            Map<String, Object> expression = (Map<String, Object>)SerializationUtils.fromJsonString(expStr,Map.class);

            // For these three types each value is stored as its string form. For every other type
            // each value must itself be a JSON array string, which is parsed into a List:
            // {"f":"[\"a\",\"b\"]"} becomes {"f":["a","b"]}.
            if ("FormulaAction".equalsIgnoreCase(ruleType) || "ClearValueAction".equalsIgnoreCase(ruleType) ||
                    FillQtyAction.class.getSimpleName().equalsIgnoreCase(ruleType)) {
                for (Map.Entry<String, Object> exp : expression.entrySet()) {
                    para.put(exp.getKey(), exp.getValue().toString());
                }
            } else {
                for (Map.Entry<String, Object> exp : expression.entrySet()) {
                    para.put(exp.getKey(), SerializationUtils.fromJsonString(exp.getValue().toString(), List.class));
                }
            }

            // These keys are put after the loop, so they replace any same-named keys from the
            // editor.
            para.put("_Type_", tempMetaData.getMetaClass());
            para.put("ActionType", tempMetaData.getId());

            // Expression goes back as a JSON string of the reshaped map, and RaiseEventType as the
            // bit mask built from the boxes.
            returnData.put("Id", tempMetaData.getId());
            returnData.put("Name", tempMetaData.getName());
            returnData.put("Description", getModel().getValue(Key_RuleDescription));
            returnData.put("RaiseEventType", getRaiseEventValue(tempMetaData));
            returnData.put("Expression", SerializationUtils.toJsonString(para));
            getView().returnDataToParent(returnData);
        }

        this.getView().close();
    }

    private void showServiceForm(String formId, String serviceTypeId,String oldserviceTypeId, String expression, int controlType){
        // Closing the previous child first keeps a single editor in the container and saves its
        // tree checks before they are read back below.
        this.closeServiceForm(oldserviceTypeId);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("formrulepanel");
        formShowParameter.setFormId(formId);
        // Formula editors get a fixed height of 360 in the container.
        if("FormulaAction".equals(serviceTypeId)){
        	StyleCss css= new StyleCss();
        	css.setHeight("360");
            formShowParameter.getOpenStyle().setInlineStyleCss(css);
        }
        formShowParameter.setParentFormId(getView().getFormShowParameter().getParentFormId());
        formShowParameter.getCustomParams().put("controlType", controlType);
        formShowParameter.getCustomParams().put("serviceTypeId", serviceTypeId);
        formShowParameter.getCustomParams().put("value", expression);
        String selectedStatus = null;
        // Restores the checked tree nodes cached for this family as JSON of node ids, or null when
        // that family was not shown before. The checks use contains, so any id containing one of
        // these names shares that family's cache.
        if(serviceTypeId.contains("FieldAction")) {
            selectedStatus = getPageCache().get("FieldAction");
        }else if (serviceTypeId.contains("ControlAction")) {
            selectedStatus = getPageCache().get("ControlAction");
        }else if (serviceTypeId.contains("FieldDisplayfmtAction")) {
            selectedStatus = getPageCache().get("FieldDisplayfmtAction");
        }
        formShowParameter.getCustomParams().put("selectedStatus", selectedStatus);
        formShowParameter.getCustomParams().put("InContainer", ShowType.InContainer);
        // Data returned when the child closes goes to closedCallBack.
        formShowParameter.setCloseCallBack(new CloseCallBack(this,"register"));
        // Context values from this dialog's own caller are forwarded unchanged, and serviceType is
        // parsed again with 0 as the default.
        Map<String, Object> customParams=this.getView().getFormShowParameter().getCustomParams();
        formShowParameter.setCustomParam("context", customParams.get("context"));
        formShowParameter.setCustomParam("isReportForm", customParams.get("isReportForm"));
        formShowParameter.setCustomParam("metaType", customParams.get("metaType"));
        formShowParameter.setCustomParam("controlId", customParams.get("controlId"));
        int serviceType = customParams.get("serviceType") == null ? 0 : Integer.parseInt(customParams.get("serviceType").toString());
        formShowParameter.setCustomParam("serviceType",serviceType);
        this.getView().showForm(formShowParameter);

        // The page id is cached only after showForm, and closeServiceForm and closeAndreturnData
        // use it to reach this child.
        getPageCache().put("formrulepanel_pageid", formShowParameter.getPageId());
    }

    private void closeServiceForm(String oldserviceTypeId){

        final String pageId = getPageCache().get("formrulepanel_pageid");
        // Does nothing when no child is open, as on the first show from afterCreateNewData.
        if (pageId != null) {
			final Map<String, Object> arg = new HashMap<>();
            arg.put("pageId", pageId);
            //储存勾选字段状态
            if(!(StringUtils.isBlank(oldserviceTypeId)) && (oldserviceTypeId.contains("FieldAction") 
            		|| oldserviceTypeId.contains("ControlAction") || oldserviceTypeId.contains("FieldDisplayfmtAction"))) {
                final IFormView settingsFormView = SessionManager.getCurrent().getView(pageId);
				// For these families the child's "treeviewap" control is read as a TreeView. Its
				// checked node ids are stored as JSON under the family key, and showServiceForm
				// passes them back as selectedStatus.
				final TreeView tree = (TreeView) settingsFormView.getControl("treeviewap");

                List<String> selectedStatus = tree.getTreeState().getCheckedNodeIds();
                if(oldserviceTypeId.contains("FieldAction")) {
                    getPageCache().put("FieldAction", SerializationUtils.toJsonString(selectedStatus));
                }else if(oldserviceTypeId.contains("ControlAction")) {
                    getPageCache().put("ControlAction", SerializationUtils.toJsonString(selectedStatus));
                }else if(oldserviceTypeId.contains("FieldDisplayfmtAction")) {
                    getPageCache().put("FieldDisplayfmtAction", SerializationUtils.toJsonString(selectedStatus));
                }
            }

            // The close is sent as a client closeWindow action for that page id. The cached id is
            // then dropped, so later calls see no open child.
            getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
            getPageCache().remove("formrulepanel_pageid");
        }
    }

    private List<FormRuleActionType> initServiceTypeItems(String metaType,int serviceType){
        List<FormRuleActionType> formRuleActionTypes = FormRuleActionTypeCache.getAllFormRuleActionTypes();
        ComboEdit comboField = (ComboEdit)(this.getControl(Key_RuleType));
        List<ComboItem> comboItems = new ArrayList<ComboItem>(10);
        List<FormRuleActionType> currentFormTypes = new ArrayList<FormRuleActionType>(10);//当前类型的所有FormMeta.
        for(FormRuleActionType metaData:formRuleActionTypes){// load comboItem
            // A type is offered when its service-type bits share at least one bit with the
            // caller's mask and its meta type matches, ignoring case. Mask 2 accepts types 2 and 3
            // but not 4, and mask 0 accepts none.
            if((serviceType & metaData.getServiceTypes())==0){
                continue;
            }
    		if(!metaType.equalsIgnoreCase(metaData.getMetaType())){
                continue;
            }
    		currentFormTypes.add(metaData);
            ComboItem comboItem = new ComboItem();
            // Captions use the type's description in the current language.
            comboItem.setCaption(new LocaleString(Lang.get().toString(), metaData.getDesc()));
            comboItem.setValue(metaData.getId());
            comboItems.add(comboItem);
        }
        // The combo gets only the matching types, in cache order, the same order as the returned
        // list, whose first entry is the default choice.
        comboField.setComboItems(comboItems);
        return currentFormTypes;
    }

    /**
     * Disables the box of each event the type does not support. initRaiseEventValue also sets
     * those boxes to false.
     */
    private void initRaiseEventEnable(FormRuleActionType type){
        this.getView().setEnable(type.isSupportFieldChanged(), Key_RaiseEventType_FieldChanged);
        this.getView().setEnable(type.isSupportInitialized(), Key_RaiseEventType_Initialized);
        this.getView().setEnable(type.isSupportItemAdded(), Key_RaiseEventType_ItemAdded);
        this.getView().setEnable(type.isSupportItemRemoved(), Key_RaiseEventType_ItemRemoved);
        this.getView().setEnable(type.isSupportItemReset(), Key_RaiseEventType_ItemReset);
        this.getView().setEnable(type.isSupportReset(), Key_RaiseEventType_Reset);
        this.getView().setEnable(type.isSupportSelectRowChanged(), Key_RaiseEventType_SelectRowChanged);
    }

    /**
     * A box is checked only when the type supports the event and the mask has that event's flag
     * bit set, so a mask of 0 unchecks all seven.
     */
    private void initRaiseEventValue(FormRuleActionType type, int raiseEventType){
        this.getModel().setValue(Key_RaiseEventType_FieldChanged, type.isSupportFieldChanged() && (raiseEventType & RaiseEventType.FieldChanged.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_Initialized, type.isSupportInitialized() && (raiseEventType & RaiseEventType.Initialized.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_ItemAdded, type.isSupportItemAdded() && (raiseEventType & RaiseEventType.ItemAdded.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_ItemRemoved, type.isSupportItemRemoved() && (raiseEventType & RaiseEventType.ItemRemoved.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_ItemReset, type.isSupportItemReset() && (raiseEventType & RaiseEventType.ItemReset.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_Reset, type.isSupportReset() && (raiseEventType & RaiseEventType.Reset.getValue())!=0);
        this.getModel().setValue(Key_RaiseEventType_SelectRowChanged, type.isSupportSelectRowChanged() && (raiseEventType & RaiseEventType.SelectRowChanged.getValue())!=0);
    }

    private int getRaiseEventValue(FormRuleActionType type){
        int raiseEventType = AllRaiseEventType;
        boolean isFieldChanged = (Boolean)this.getModel().getValue(Key_RaiseEventType_FieldChanged);
        // Reverses initRaiseEventValue: starting from the all-events mask, the flag of each event
        // that is unchecked or unsupported is subtracted. If a flag of value 4 is unchecked and
        // all others are checked, 0x00FF becomes 0x00FB.
        raiseEventType = (type.isSupportFieldChanged() && isFieldChanged) ? raiseEventType :raiseEventType - RaiseEventType.FieldChanged.getValue();

        boolean isLoad = (Boolean)this.getModel().getValue(Key_RaiseEventType_Initialized);
        raiseEventType = (type.isSupportInitialized() && isLoad) ? raiseEventType :raiseEventType - RaiseEventType.Initialized.getValue();

        boolean isAdd = (Boolean)this.getModel().getValue(Key_RaiseEventType_ItemAdded);
        raiseEventType = (type.isSupportItemAdded() && isAdd) ? raiseEventType :raiseEventType - RaiseEventType.ItemAdded.getValue();

        boolean isItemreset = (Boolean)this.getModel().getValue(Key_RaiseEventType_ItemReset);
        raiseEventType = (type.isSupportItemReset() && isItemreset) ? raiseEventType :raiseEventType - RaiseEventType.ItemReset.getValue();

        boolean isRemove = (Boolean)this.getModel().getValue(Key_RaiseEventType_ItemRemoved);
        raiseEventType = (type.isSupportItemRemoved() && isRemove) ? raiseEventType :raiseEventType - RaiseEventType.ItemRemoved.getValue();

        boolean isReset = (Boolean)this.getModel().getValue(Key_RaiseEventType_Reset);
        raiseEventType = (type.isSupportReset() && isReset) ? raiseEventType :raiseEventType - RaiseEventType.Reset.getValue();

        boolean isSelectedrowchange = (Boolean)this.getModel().getValue(Key_RaiseEventType_SelectRowChanged);
        raiseEventType = (type.isSupportSelectRowChanged() && isSelectedrowchange) ? raiseEventType :raiseEventType - RaiseEventType.SelectRowChanged.getValue();

        return raiseEventType;
    }

    private IBizRuleEditor getBizRuleEditor(IFormView editForm){
		final FormViewPluginProxy pluginProxy= editForm.getService(FormViewPluginProxy.class);
        IBizRuleEditor bizRuleEditor = null;
		// Returns the first plugin on the child view that implements IBizRuleEditor, or null when
		// none does. In that case closeAndreturnData uses the cached expression.
		for (final IFormPlugin plugin : pluginProxy.getPlugIns()) {
            if(plugin instanceof IBizRuleEditor){
                bizRuleEditor = (IBizRuleEditor)plugin;
                break;
            }
        }

        return bizRuleEditor;
    }

}
