/*
 * Routes the events of a conversion-rule designer form, relayed by its owning plugin, to handlers
 * that open modal pick forms and write the results back into the form model. Each opener passes a
 * CloseCallBack keyed by the originating control, and closedCallBack dispatches on that same key,
 * so opener and receiver keys must stay paired. Source and target entity types are looked up
 * lazily through RuleCacheHelper and cached on the instance. Receivers re-read the current entry
 * row, so a result lands on whichever row is current when the modal closes.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Each instance is bound to one view and plugin. addHyperLinkClickListener casts the plugin to
 * HyperLinkClickListener, so the plugin must implement that interface.
 */
class FieldEventHandler 
{
	/**
	 * Resource project name passed to ResManager when loading the localized tip text.
	 */
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private IFormView view;
	/**
	 * Owning plugin: it takes the click registrations and is the target of every CloseCallBack
	 * built here, so modal results come back through it to closedCallBack.
	 */
	private AbstractFormPlugin plugin;
	/**
	 * Cached source entity type. It stays null until getSrcMainType resolves a non-blank entity
	 * number, and each later call retries the lookup while it is still null.
	 */
	private MainEntityType srcMainType;
	/**
	 * Cached target entity type, filled the same way by getTgtMainType.
	 */
	private MainEntityType tgtMainType;
	
	
	
	public FieldEventHandler(IFormView view, AbstractFormPlugin plugin)
	{
		this.view = view;
		this.plugin = plugin;
	}
	
	private IFormView getView()
	{
		return this.view;
	}
	
	private IDataModel getModel()
	{
		return this.view.getModel();
	}
	
	/**
	 * Reads the source entity number from the view through RuleCacheHelper and loads its metadata
	 * once. Returns null while no source number is set; doTestBillTypeMap checks for that and
	 * returns early.
	 */
	public MainEntityType getSrcMainType()
	{
        if (this.srcMainType == null)
        {
            String srcEntityNumber = RuleCacheHelper.getSourceEntityNumber(this.view);
            if (StringUtils.isNotBlank(srcEntityNumber))
            {
                this.srcMainType = EntityMetadataCache.getDataEntityType(srcEntityNumber);
            } 
        }
        
        return this.srcMainType;
    }

    /**
     * Mirror of getSrcMainType for the target entity, cached in tgtMainType.
     */
    public MainEntityType getTgtMainType()
    {
        if (this.tgtMainType == null)
        {
            String tgtEntityNumber = RuleCacheHelper.getTargetEntityNumber(this.view);
            if (StringUtils.isNotBlank(tgtEntityNumber))
            {
                this.tgtMainType = EntityMetadataCache.getDataEntityType(tgtEntityNumber);
            } 
        }
        
        return this.tgtMainType;
    }
	
	/**
	 * Registers the controls whose clicks reach Click: the run-condition description, the source
	 * field and formula description cells, the six group-by add and delete buttons, and the
	 * business rule description.
	 */
	public void addClickListeners()
	{
		plugin.addClickListeners("frunconditiondesc");
		plugin.addClickListeners("fsourcefieldname", "ffieldformuladesc");
		plugin.addClickListeners("g_billadd","g_billdel","g_entryadd","g_entrydel","g_subentryadd","g_subentrydel");
		plugin.addClickListeners("br_bizruledesc");
		
	}
	
	public void addHyperLinkClickListener()
    {
        // The field mapping grid gets the hyperlink listener so its clear-source-field cell
        // reaches hyperLinkClick.
        EntryGrid fieldMapGrid = this.getView().getControl("fieldmappolicy");
        fieldMapGrid.addHyperClickListener((HyperLinkClickListener)this.plugin);
    }
	
	/**
	 * Dispatches model changes by property name. Changing a link entity resets its sub-entry key,
	 * a convert type change clears stale mapping values row by row, group-by combos toggle their
	 * grids, and blanking a description cell clears its hidden value.
	 */
	public void propertyChanged(PropertyChangedArgs e)
	{
		String key = e.getProperty().getName();
		if ("ftargetentrykey".equalsIgnoreCase(key))
        {
            String targetEntryKey = (String)this.getModel().getValue("ftargetentrykey");
            
            SetRuleHelper setRuleHelper = new SetRuleHelper(this.getView(), this.plugin);
            setRuleHelper.changeTgtLinkEntity(targetEntryKey);            
            
            // The sub-entry key is emptied after the target link entity changes, so no sub-entry
            // picked under the previous entry stays set.
            this.getModel().setValue("ftargetsubentrykey", "");           
        }
        else if("fsourceentrykey".equalsIgnoreCase(key)) // 改变源单分录属性
        {
            String sourceEntryKey = (String)this.getModel().getValue("fsourceentrykey");
            
            SetRuleHelper setRuleHelper = new SetRuleHelper(this.getView(), this.plugin);
            setRuleHelper.changeSrcLinkEntity(sourceEntryKey);
            
            // Same reset for the source side: the source sub-entry key is emptied once the source
            // link entity has changed.
            this.getModel().setValue("fsourcesubentrykey", "");
        }
        else if("fconverttype".equalsIgnoreCase(key))
        {            
            // A change set can hold several rows, so each changed row is handled on its own.
            for (ChangeData changeData : e.getChangeSet())
            {
                int row = changeData.getRowIndex();
                this.convertTypeChanged(row);
            }
        }
        else if(StringUtils.isNotBlank(key) && key.startsWith("g_"))
        {
        	 		// Any key with the g_ prefix goes to groupByChanged, which acts only on the
        	 		// three combo keys and ignores the rest.
        	 		groupByChanged(key);
         }
        else if("frunconditiondesc".equalsIgnoreCase(key))
        {
        	// Each description cell has a hidden value field holding JSON or a property name. The
        	// pairs are frunconditiondesc/fruncondition, fsourcefieldname/fsourcefield,
        	// ffieldformuladesc/ffieldformula and br_bizruledesc/br_bizruleitem.
        	this.doClearFieldValue("fruncondition", e.getChangeSet());
        }
    	else if("fsourcefieldname".equals(key))
    	{
    		this.doClearFieldValue("fsourcefield", e.getChangeSet());
    	}
        else if("ffieldformuladesc".equals(key))
        {
        	this.doClearFieldValue("ffieldformula", e.getChangeSet());
        }
        else if("br_bizruledesc".equalsIgnoreCase(key))
        {
        	this.doClearFieldValue("br_bizruleitem", e.getChangeSet());
        }        
	}
	
	/**
	 * Handles registered control clicks. Each branch opens a modal whose callback key equals the
	 * clicked key, except the group-by add buttons, whose callback key is groupby_ plus the grid
	 * key.
	 */
	public void Click(String sourceFldKey)
	{
		 if("frunconditiondesc".equals(sourceFldKey))
	        {
	            String conditionJson = (String)this.getModel().getValue("fruncondition");
	            
	            MainEntityType mainType = this.getSrcMainType();
	            HashSet<String> selectedEntity = new HashSet<String>();
	            // Only the source main entity is selected, so the condition form's tree holds head
	            // fields, matching the onlyheadfield flag passed as true.
	            selectedEntity.add(mainType.getName());
	             
	            BillTreeBuildParameter parameter = new BillTreeBuildParameter(mainType);
	            parameter.getSelectedEntity().addAll(selectedEntity);
	            TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
	            // The tree reaches the modal as a JSON string in its custom params.
	            String fldNodes         = SerializationUtils.toJsonString(billTreeNode);
	            
	            showConditionForm(conditionJson, mainType.getName(), true, fldNodes, sourceFldKey);
	        }
	        else if("fsourcefieldname".equals(sourceFldKey))
	        {
	            this.doClickSourceField();
	        }
	        else if("ffieldformuladesc".equals(sourceFldKey))
	        {
	            this.doClickFieldFormula();
	        }
	        else if(StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("g_"))
	        {
	        	groupByClick(sourceFldKey);
	        }
	        else if("br_bizruledesc".equalsIgnoreCase(sourceFldKey))
	        {
	        	this.doClickBizRule();
	        }
	}
	
	public void itemClick(ItemClickEvent e)
	{		
		// Toolbar items. The add and modify action buttons edit business rules, the plug buttons
		// delegate to PlugPolicyHelper, and the bill type test opens a form without a callback.
		String itemKey = e.getItemKey();
    	if(itemKey.equalsIgnoreCase("btnaddaction")){
    		this.doShowNewBizRule();
    	}else if(itemKey.equalsIgnoreCase("btnmodifyaction")){
    		this.doClickBizRule();
    	}else if(itemKey.equalsIgnoreCase("btnaddplug")){
    		PlugPolicyHelper.showAddPlugForm(view, plugin);
    	}else if(itemKey.equalsIgnoreCase("btnaddjsplug")){
    		PlugPolicyHelper.showAddJSPlugForm(view, plugin);
    	}else if(itemKey.equalsIgnoreCase("btnmodifyplug")){
    		PlugPolicyHelper.showModifyPlugForm(view, plugin);    		
    	}else if (StringUtils.equalsIgnoreCase("bar_billtype_test", itemKey))
		{
			this.doTestBillTypeMap();
		}	       
	}
	
	public void hyperLinkClick(HyperLinkClickEvent e)
	{
		String fieldKey = e.getFieldName();
        int row = e.getRowIndex();
        
        // Only the clear-source-field link is handled. SetRuleHelper clears the source field on
        // the clicked row, not on the model's current row.
        if("fclearsourcefield".equalsIgnoreCase(fieldKey))
        {
            SetRuleHelper setRuleHelper = new SetRuleHelper(this.view, this.plugin);
            setRuleHelper.clearSourceField(row);
        }
	}
	
	/**
	 * Receives modal results by callback key and writes them into the model. Unlisted keys are
	 * ignored, and each receiver in this class returns without changes when the result is blank.
	 */
	public void closedCallBack(String sourceFldKey, Object returnData)
	{
		 if("frunconditiondesc".equals(sourceFldKey))
	        {
	            String json = (String)returnData;
	            // The run condition is a header field, so an empty entry key is passed and the
	            // value is written without a row index.
	            receiveCondition(json, "", "fruncondition", "frunconditiondesc");
	        }
	        else if("fsourcefieldname".equals(sourceFldKey))
	        {
	            MainEntityType mainType = this.getSrcMainType();
	            receiveSelectField(mainType, (String)returnData, "fieldmappolicy", "fsourcefield", "fsourcefieldname");
	        }
	        else if("ffieldformuladesc".equals(sourceFldKey))
	        {
	        	// The formula description key serves two kinds of modal. The basedata F7 list
	        	// returns a ListSelectedRowCollection; the formula, condition and combo forms are
	        	// handled as a string.
	        	if(returnData instanceof ListSelectedRowCollection){
	        		this.doReceiceFieldConstant((ListSelectedRowCollection)returnData);
	        	}else{
	        		this.doReceiveFieldFormula((String)returnData);
	        	}
	            
	        }
	        else if(StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("groupby_"))
	        {
	            // groupby_ keys come from groupByClick, which appends the target grid key to that
	            // prefix.
	            groupAddRow(sourceFldKey, returnData);
	        }
	        else if("btnaddaction".equalsIgnoreCase(sourceFldKey))
	        {
	        	this.doReceiveNewBizRule((String)returnData);
	        }
	        else if("br_bizruledesc".equalsIgnoreCase(sourceFldKey))
	        {
	        	this.doReceiveBizRule((String)returnData);
	        }
	        else if("btnaddplug".equalsIgnoreCase(sourceFldKey)){
	        	PlugPolicyHelper.receiveNewPlug(view, plugin, returnData);
	        }else if("btnaddjsplug".equalsIgnoreCase(sourceFldKey)){
	        	PlugPolicyHelper.receiveNewJSPlug(view, plugin, returnData);
	        }else if("btnmodifyplug".equalsIgnoreCase(sourceFldKey)){
	        	PlugPolicyHelper.receiveModifyPlug(view, plugin, returnData);
	        }
	}
	
	/**
	 * Nulls the value field only on rows whose new description is blank, so a cleared caption does
	 * not leave its JSON or property name behind. Non-blank edits are left alone.
	 */
	private void doClearFieldValue(String key, ChangeData[] changeDatas)
    {
        for (ChangeData changeData : changeDatas)
        {
        	
            if(StringUtils.isBlank(changeData.getNewValue())){
            	this.getModel().setValue(key, null, changeData.getRowIndex());
    		}
        }
    }
	
	/**
	 * Opens the source field picker for the current mapping row. It does so only when the row's
	 * convert type is SourceField and its target field exists on the target entity; otherwise it
	 * returns without showing anything.
	 */
	private void doClickSourceField()
    {
        MainEntityType targetMainType = this.getTgtMainType();
        String entityKey        = "fieldmappolicy";
        String targetFieldKey   = "ftargetfield";
        String convertTypeFieldKey = "fconverttype";
        String sourceCtlKey     = "fsourcefieldname";
                
        int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        String convertType = (String)this.getModel().getValue(convertTypeFieldKey, row);
        // Convert types are stored as numeric strings and are compared with FieldConvertType
        // values after parsing.
        if(FieldConvertType.SourceField.getValue() != Integer.parseInt(convertType))
        {
            return;
        }
        
        String targetFieldValue = (String)this.getModel().getValue(targetFieldKey, row);        
        IDataEntityProperty targetProperty = targetMainType.findProperty(targetFieldValue);
        if(targetProperty == null)
        {
            return;
        }
        
        MainEntityType sourceMainType = this.getSrcMainType();
         
        // The target property is handed to the tree builder together with the source type. The
        // primary key field is included so it appears in the picker tree as well.
        BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType, null, targetProperty);
        parameter.setIncludePKField(true);
        TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
        
        this.showSelectFieldForm(srcBillNode, sourceCtlKey);

    }
	
	 /**
	  * Opens the modal field picker with the tree as JSON under treenodes. The chosen property
	  * name comes back to closedCallBack under sourceCtrlKey.
	  */
	 private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey)
	    {
	        FormShowParameter showParameter = new FormShowParameter();
	        showParameter.setFormId("botp_selectfield");

	        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
	        showParameter.getCustomParams().put("treenodes", nodesJson);
	        
	        showParameter.setCloseCallBack(new CloseCallBack(plugin,sourceCtrlKey));
	        showParameter.getOpenStyle().setShowType(ShowType.Modal);
	        this.getView().showForm(showParameter);
	    }
	
	/**
	 * Writes a picked property name and its full caption. A blank entityKey targets header fields;
	 * otherwise both values go to the current row of that entry. A blank name changes nothing.
	 */
	private void receiveSelectField(MainEntityType mainType, String returnPropName, String entityKey, String sourceCtrlKey, String descFldKey)
    {
        if(StringUtils.isBlank(returnPropName)) {
            return;
        }
        
        String fieldCaption = EntityParseHelper.buildPropFullCaption(mainType, returnPropName);
        if(StringUtils.isBlank(entityKey)) {
            this.getModel().setValue(sourceCtrlKey, returnPropName);
            this.getModel().setValue(descFldKey,    fieldCaption);
        }
        else {
            int row = this.getModel().getEntryCurrentRowIndex(entityKey);
            this.getModel().setValue(sourceCtrlKey, returnPropName, row); 
            this.getModel().setValue(descFldKey,    fieldCaption, row);
        }
    }
	/**
	 * Opens the business rule editor with an empty rule JSON. The result returns under
	 * btnaddaction and is appended as a new row.
	 */
	private void doShowNewBizRule()
    {
    	String bizRuleJson = "";
    	
    	FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_updatedataservice");
        showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
        showParameter.getCustomParams().put("targetentitynumber", RuleCacheHelper.getTargetEntityNumber(this.getView()));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "btnaddaction"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
	
	/**
	 * Appends the returned rule as a new bizrulepolicy row. The stored value is the returned JSON
	 * as is; only the description is taken from the parsed CRBizRuleElement.
	 */
	private void doReceiveNewBizRule(String returnData)
    {
		if(StringUtils.isBlank(returnData))
        {
            return;
        }
		
    	String bizRuleJson = returnData;
    	CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson, CRBizRuleElement.class);
    	
    	String entityKey = "bizrulepolicy";
    	this.getModel().createNewEntryRow(entityKey);
    	// The new row is taken to be the last one. For example, two rows before createNewEntryRow
    	// become three after it, so the index is 2.
    	int row = this.getModel().getEntryRowCount(entityKey) - 1;
    	this.getModel().setValue("br_bizruleitem", bizRuleJson, row);
    	this.getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
    }
	
	/**
	 * Edits the focused business rule row. When no row is focused the grid reports -1, and a
	 * localized tip is shown instead of the editor.
	 */
	private void doClickBizRule()
    {
        String entityKey = "bizrulepolicy";        
	
        AbstractGrid grid = this.getView().getControl(entityKey);
        int row = grid.getEntryState().getFocusRow();
        if(row == -1){
        	 this.getView().showTipNotification(ResManager.loadKDString( "请选中一行再进行操作。","RulesPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0] ));
             return;
        }        
        
        String bizRuleJson = (String)this.getModel().getValue("br_bizruleitem", row);
         
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_updatedataservice");
        showParameter.getCustomParams().put("crbizruleelement", bizRuleJson);
        showParameter.getCustomParams().put("targetentitynumber", RuleCacheHelper.getTargetEntityNumber(this.getView()));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "br_bizruledesc"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
	
	/**
	 * Overwrites the rule JSON and description on the current bizrulepolicy row. This reads the
	 * model's current row index, not the grid focus row used when the editor opened.
	 */
	private void doReceiveBizRule(String returnData)
    {
		if(StringUtils.isBlank(returnData))
        {
            return;
        }
    	String bizRuleJson = returnData;
    	CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson, CRBizRuleElement.class);
    	
    	String entityKey = "bizrulepolicy";
    	int row = this.getModel().getEntryCurrentRowIndex(entityKey);
    	this.getModel().setValue("br_bizruleitem", bizRuleJson, row);
    	this.getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), row);
    }
	
	/**
	 * Opens the editor that matches the current mapping row's convert type: the formula form for
	 * Formula, the value-by-condition form for ByCondition, and for CONSTANT a basedata F7 list or
	 * combo picker depending on the target property. Other types and property kinds open nothing.
	 */
	private void doClickFieldFormula()
    {
        String entityKey = "fieldmappolicy";
        String targetFld    = "ftargetfield";
        String convertTypeFld = "fconverttype";
        String formulaFld   = "ffieldformula";
        String formulaDescFld = "ffieldformuladesc";
        
        MainEntityType targetMainType = this.getTgtMainType();
         
        int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        
        String targetPropName = (String)this.getModel().getValue(targetFld, row);        
        IDataEntityProperty targetProperty = targetMainType.findProperty(targetPropName);
        if(targetProperty == null)
        {
            return;
        }
            
        // The source bill tree JSON is cached on the plugin through RuleCacheHelper. On a miss it
        // is built once with the primary key field and stored, and the stored JSON is reused for
        // later openings.
        String billNodeJson = RuleCacheHelper.getSourceBillTreeNode(this.plugin);
        if(StringUtils.isBlank(billNodeJson))
        {
            MainEntityType sourceMainType = this.getSrcMainType();
            BillTreeBuildParameter parameter = new BillTreeBuildParameter(sourceMainType);
            parameter.setIncludePKField(true);
            TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
            
            billNodeJson = RuleCacheHelper.putSourceBillTreeNode(this.plugin, billTreeNode);
        }
        
        String convertType = (String)this.getModel().getValue(convertTypeFld, row);
        if(FieldConvertType.Formula.getValue() == Integer.parseInt(convertType))
        {
            String formula = (String)this.getModel().getValue(formulaFld, row);
            // A row with no formula yet gets a serialized default CRFormula, so the editor
            // receives JSON in this branch.
            if(StringUtils.isBlank(formula))
            {
                CRFormula crFormula = new CRFormula();
                formula = SerializationUtils.toJsonString(crFormula);
            }
            this.showFormulaForm(formula, this.getSrcMainType().getName(), billNodeJson, formulaDescFld);
        }
        else if(FieldConvertType.ByCondition.getValue() == Integer.parseInt(convertType))
        {
            String formula = (String)this.getModel().getValue(formulaFld, row);
            // Same default for value-by-condition: an empty CRValByConditions is serialized when
            // the row holds nothing.
            if(StringUtils.isBlank(formula))
            {
                CRValByConditions valByConditions = new CRValByConditions();
                formula = SerializationUtils.toJsonString(valByConditions);
            }
            this.showValByConditionForm(formula, billNodeJson, formulaDescFld, targetProperty);
        }else if(FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType)){
        	// Basedata constants are picked from an F7 list, whose selection returns as a
        	// ListSelectedRowCollection under the formula description key.
        	if(targetProperty instanceof BasedataProp){
				CloseCallBack closeCallBack=new CloseCallBack(plugin,formulaDescFld);
				SelectBasedataValue.get().showF7List((BasedataProp)targetProperty, this.getView(), closeCallBack);
			}else if(targetProperty instanceof ComboProp){
				this.showComboForm((ComboProp)targetProperty, formulaDescFld);
			}
        }

    }

	/**
	 * Turns the first selected basedata row into a constant CRFormula. Its name becomes the
	 * displayed translation and its primary key, as a string, becomes the expression; further
	 * selected rows are ignored.
	 */
	private void doReceiceFieldConstant(ListSelectedRowCollection returnData)
	{
		if(StringUtils.isBlank(returnData) || returnData.size()==0)
        {
            return;
        }
		CRFormula formula = new CRFormula();
		formula.setExprTran(returnData.get(0).getName());
		formula.setExpression(returnData.get(0).getPrimaryKeyValue().toString());
		String json =  SerializationUtils.toJsonString(formula);
		String entityKey = "fieldmappolicy";
        String formulaFld = "ffieldformula";
        String formulaDescFld = "ffieldformuladesc";
        if(StringUtils.isBlank(entityKey))
        {
            this.getModel().setValue(formulaFld, json);
            this.getModel().setValue(formulaDescFld,formula.getExprTran());
        }
        else
        {
            // The JSON and the displayed name go to the current fieldmappolicy row.
            int row = this.getModel().getEntryCurrentRowIndex(entityKey);
            this.getModel().setValue(formulaFld,json,row);
            this.getModel().setValue(formulaDescFld,formula.getExprTran(),row);
        }
    
	}
	
	/**
	 * Routes a string result by the row's convert type. Formula and CONSTANT results are read as
	 * CRFormula, and any other type as CRValByConditions.
	 */
	private void doReceiveFieldFormula(String returnData)
    {
        if(StringUtils.isBlank(returnData))
        {
            return;
        }
        
        String entityKey = "fieldmappolicy";        
        String convertTypeFld = "fconverttype";
        String formulaFld   = "ffieldformula";
        String formulaDescFld = "ffieldformuladesc";
        
        
        int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        
        String convertType = (String)this.getModel().getValue(convertTypeFld, row);
        if(FieldConvertType.Formula.getValue() == Integer.parseInt(convertType) || FieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType))
        {
            this.receiveFormula(returnData, entityKey, formulaFld, formulaDescFld);
        }
        else
        {
           this.receiveValByCondition(returnData, entityKey, formulaFld, formulaDescFld);
        }
    }
	/**
     * 打开下拉列表值选择窗口
     */
    private void showComboForm(ComboProp comboProp, String sourceCtrlKey)
    {
        // Combo items are passed under comboProp in the shape built by getComboItems. The pick
        // returns under sourceCtrlKey.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_comboitemsselect");  
        
        showParameter.getCustomParams().put("comboProp", this.getComboItems(comboProp));
        
        showParameter.setCloseCallBack(new CloseCallBack(plugin,sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    
   
	/**
	 * Serializes the property's combo items by wrapping them in ComboToJsonSerializer and running
	 * DcJsonSerializer with a binder that lists ComboItemsEditPlugin.ComboJsonSerializer. It
	 * returns the serialized Items entry, or the raw item list when the map has no such key.
	 */
	private Object getComboItems(ComboProp comboProp)
	{
	    List<ValueMapItem> items = comboProp.getComboItems();
	    ComboToJsonSerializer comboJson=new ComboToJsonSerializer();
	    comboJson.setItems(items);
	    List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
	    dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
	    DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
	    Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
	    return mapCombo.containsKey("Items") ? mapCombo.get("Items") : items;
	}

	/**
	 * Carrier whose single items list is what DcJsonSerializer writes. The attribute on the getter
	 * tells the serializer that the list holds ValueMapItem objects.
	 */
	public static class ComboToJsonSerializer {

		private List<ValueMapItem> items = new ArrayList<>();

		@CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
		public List<ValueMapItem> getItems() {
			return items;
		}

		public void setItems(List<ValueMapItem> items) {
			this.items = items;
		}
	}
	
	/**
	 * Opens the formula editor with the formula JSON, the entity number, the source field tree and
	 * the function list cached through RuleCacheHelper.
	 */
	private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey)
    {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_formula");
        
        showParameter.getCustomParams().put("formula", formulaJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        
        String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        
        showParameter.setCloseCallBack(new CloseCallBack(plugin,sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
	
	/**
	 * Stores the formula JSON as given and shows its expression description. A blank
	 * entryEntityKey targets header fields, otherwise the entry's current row; blank JSON leaves
	 * everything untouched.
	 */
	private void receiveFormula(String formulaJson, String entryEntityKey, String formulaFldKey, String descFldKey)
    {
        if(StringUtils.isNotBlank(formulaJson))
        {
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            if(StringUtils.isBlank(entryEntityKey))
            {
                this.getModel().setValue(formulaFldKey, formulaJson);
                this.getModel().setValue(descFldKey,    formula.getExprDesc());
            }
            else
            {
                int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(formulaFldKey, formulaJson, row);
                this.getModel().setValue(descFldKey,    formula.getExprDesc(), row);
            }
        }
    }
	private void showValByConditionForm(String json, String fieldNodes, String sourceCtrlKey, IDataEntityProperty targetProperty)
    {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(GetValByConditionEdit.FormId_ValByCondition);
        
        showParameter.getCustomParams().put("crvalbyconditions", json);
        showParameter.getCustomParams().put("entitynumber", this.getSrcMainType().getName());
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        
        // Only a basedata target adds baseentityid to the parameters; other targets omit it.
        if(targetProperty instanceof BasedataProp){
        	 showParameter.getCustomParams().put("baseentityid", ((BasedataProp)targetProperty).getBaseEntityId());
        }
        
        String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        
        showParameter.setCloseCallBack(new CloseCallBack(plugin,sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
	
	
	/**
	 * Same pattern as receiveFormula, but it parses CRValByConditions and shows that object's
	 * description.
	 */
	private void receiveValByCondition(String json, String entryEntityKey, String formulaFldKey, String descFldKey)
    {
        if(StringUtils.isNotBlank(json))
        {
            CRValByConditions valByConditions = SerializationUtils.fromJsonString(json, CRValByConditions.class);
            if(StringUtils.isBlank(entryEntityKey))
            {
                this.getModel().setValue(formulaFldKey, json);
                this.getModel().setValue(descFldKey,    valByConditions.getDescription());
            }
            else
            {
                int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(formulaFldKey, json, row);
                this.getModel().setValue(descFldKey,    valByConditions.getDescription(), row);
            }
        }
    }
	
	private void showConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes, String sourceCtrlKey)
    {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_condition");
        
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        // onlyHeadFields is sent as the string true or false under onlyheadfield.
        showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        
        String funcsXML = RuleCacheHelper.getFuncsXML(this.plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        
        showParameter.setCloseCallBack(new CloseCallBack(plugin,sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
	

	
	/**
	 * Stores the condition JSON as given and shows the CRCondition expression description. It
	 * writes header fields when entryEntityKey is blank, else the current row; blank JSON changes
	 * nothing.
	 */
	private void receiveCondition(String conditionJson, String entryEntityKey, String conditionFldKey, String descFldKey)
    {
        if(StringUtils.isNotBlank(conditionJson))
        {
            CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
            if(StringUtils.isBlank(entryEntityKey))
            {
                this.getModel().setValue(conditionFldKey, conditionJson);
                this.getModel().setValue(descFldKey,  condition.getExprDesc());
            }
            else
            {
                int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(conditionFldKey, conditionJson, row);
                this.getModel().setValue(descFldKey,  condition.getExprDesc(), row);
            }
        }
    }
	
	/**
	 * Clears mapping values that no longer fit the new convert type. SourceField keeps the source
	 * field and drops the formula; any other type drops both pairs. A blank type changes nothing.
	 */
	private void convertTypeChanged(int row)
    {
        String convertType = (String)this.getModel().getValue("fconverttype", row);
        if(StringUtils.isBlank(convertType))
        {
            return;
        }
        
        if(FieldConvertType.SourceField.getValue() == Integer.parseInt(convertType))
        {
            this.getModel().setValue("ffieldformula", "", row);
            this.getModel().setValue("ffieldformuladesc", "", row);
        }
        else
        {
            this.getModel().setValue("fsourcefield", "", row);
            this.getModel().setValue("fsourcefieldname", "", row);
            
            this.getModel().setValue("ffieldformula", "", row);
            this.getModel().setValue("ffieldformuladesc", "", row);
        }
    }
	
	/**
	 * Enables a group-by grid and its add and delete buttons only when its combo holds the
	 * GroupByField mode, compared as a string. For example, g_entrycombo toggles g_entry,
	 * g_entryadd and g_entrydel.
	 */
	public void groupByChanged(String key)
    {	  
    	if("g_billcombo".equalsIgnoreCase(key))
        {
    		String value = (String)this.getModel().getValue(key);
    		setEnable(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value), "g_billentry", "g_billadd","g_billdel");
        }else if("g_entrycombo".equalsIgnoreCase(key))
        {
        	String value = (String)this.getModel().getValue(key);
    		setEnable(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value), "g_entry", "g_entryadd","g_entrydel");
        }else if("g_subentrycombo".equalsIgnoreCase(key))
        {
        	String value = (String)this.getModel().getValue(key);
    		setEnable(String.valueOf(GroupByMode.GroupByField.getValue()).equals(value), "g_subentry", "g_subentryadd","g_subentrydel");
        }
    }
    /**
     * Sends a client-side setEnable action carrying the flag and the control keys instead of
     * changing model state. The policy entry is sent empty.
     */
    public void setEnable(Boolean value, String... ctlKeys) {
    	Map<String,Object> enableMap = new HashMap<String,Object>();
    	enableMap.put("policy","");
    	enableMap.put("enable",value);
    	enableMap.put("keys",ctlKeys);

    	this.getView().getService(IClientViewProxy.class).addAction("setEnable",enableMap);
    }
    
    /**
     * Add buttons open the field picker over the source entities linked in the rule, primary keys
     * included, and tag the callback with groupby_ plus the grid key. Delete buttons remove the
     * selected rows of the mapped grid and do nothing when no row is selected.
     */
    public void groupByClick(String sourceFldKey)
    {
        switch(sourceFldKey)
        {
            case "g_billadd":
            case"g_entryadd":
            case"g_subentryadd":
                GetRuleHelper getRuleHelper = new GetRuleHelper(this.view, this.plugin);
                // GetRuleHelper supplies the linked source entities, and they become the selected
                // entities of the tree.
                HashSet<String> selectEntitys = getRuleHelper.getSourceLinkEntitys();
                BillTreeBuildParameter parameter = new BillTreeBuildParameter(this.getSrcMainType());
                parameter.getSelectedEntity().addAll(selectEntitys);
                parameter.setIncludePKField(true);
                TreeNode srcBillNode = EntityParseHelper.buildBillTreeNodes(parameter);
                String gEntryKey = "";
                if("g_billadd".equals(sourceFldKey))
                {
                	gEntryKey = "g_billentry";
                }else if("g_entryadd".equals(sourceFldKey)){
                	gEntryKey = "g_entry";
                }else if("g_subentryadd".equals(sourceFldKey)){
                	gEntryKey = "g_subentry";
                }
                // For g_entryadd, for example, the callback key becomes groupby_g_entry.
                showSelectFieldForm(srcBillNode, "groupby_" + gEntryKey);
            break;
            case"g_billdel":
            case"g_entrydel":
            case"g_subentrydel":
            	String key = groupByDelToEntry(sourceFldKey);
            	 EntryGrid grid = this.getView().getControl(key);
                 int[] selectRows = grid.getEntryState().getSelectedRows();
                 if(selectRows != null && selectRows.length > 0)
                 {
                     this.getModel().deleteEntryRows(key, selectRows); 
                 }
            break;
        }
    }
    
    /**
     * Maps a delete button key to its grid key, ignoring case. An unknown key yields an empty
     * string.
     */
    public String groupByDelToEntry(String delKey)
    {
    	String entryKey = "";
    	if("g_billdel".equalsIgnoreCase(delKey)){
    		entryKey = "g_billentry";
    	}
    	if("g_entrydel".equalsIgnoreCase(delKey)){
    		entryKey = "g_entry";
    	}
    	if("g_subentrydel".equalsIgnoreCase(delKey)){
    		entryKey = "g_subentry";
    	}
    	return entryKey;
    }
    
    /**
     * Strips the eight-character groupby_ prefix to get the grid key; for example,
     * groupby_g_subentry gives g_subentry. It then picks that grid's key and caption fields. A
     * blank result adds no row; otherwise one new row gets the property name and its full caption
     * from the source entity.
     */
    public void groupAddRow(String g_entryKey, Object returnData)
    {
    	String entryKey = g_entryKey.substring(8);
    	String fieldKey = "";
    	String fieldName = "";
    	MainEntityType srcMainType = this.getSrcMainType();
        if("g_billentry".equals(entryKey))
        {
        	fieldKey = "g_billentrykey";
        	fieldName = "g_billentryname";
        }else if("g_entry".equals(entryKey))
        {
        	fieldKey = "g_entrykey";
        	fieldName = "g_entryname";
        }else if("g_subentry".equals(entryKey))
        {
        	fieldKey = "g_subentrykey";
        	fieldName = "g_subentryname";
        }
        if(!StringUtils.isBlank(returnData)){
        	String fieldCaption = EntityParseHelper.buildPropFullCaption(srcMainType, (String) returnData);
        	// createNewEntryRow returns the new row's index, which is used directly for both
        	// values.
        	int row = this.getModel().createNewEntryRow(entryKey);
        	this.getModel().setValue(fieldKey, returnData, row);
        	this.getModel().setValue(fieldName, fieldCaption, row);
        }        
    	
    }

    /**
     * Opens the bill type mapping test form with the mapping policy and both entity numbers. It
     * returns early when either entity type cannot be resolved. No callback is set, so nothing is
     * written back.
     */
    public void doTestBillTypeMap()
	{
		if (this.getSrcMainType() == null)
		{
			return;
		}

		String sourceEntityNumber = this.getSrcMainType().getName();

		if (this.getTgtMainType() == null)
		{
			return;
		}

		String targetEntityNumber = this.getTgtMainType().getName();
		
		GetRuleHelper helper = new GetRuleHelper(this.getView(), this.plugin);
		ConvertRuleElement rule = new ConvertRuleElement();
		// GetRuleHelper, bound to this view, fills the bill type map policy of a fresh
		// ConvertRuleElement; only that policy is serialized.
		helper.getBillTypeMapPolicy(rule);

		String billTypeMapPolicy = SerializationUtils.toJsonString(rule.getBillTypeMapPolicy());

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_billtypemaptest");
		showParameter.getCustomParams().put("billtypemappolicy", billTypeMapPolicy);
		showParameter.getCustomParams().put("sourceentitynumber", sourceEntityNumber);
		showParameter.getCustomParams().put("targetentitynumber", targetEntityNumber);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}
}
