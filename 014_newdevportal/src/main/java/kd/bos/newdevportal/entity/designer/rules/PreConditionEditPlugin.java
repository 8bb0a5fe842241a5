/*
 * Backs a dialog for editing a precondition formula: afterCreateNewData builds a field tree from
 * the metadata passed in the show parameters, then the user builds the text in the text area from
 * operator buttons, leaf-node clicks in the tree, and a function-picker dialog. The built tree is
 * kept as JSON in the page cache under "fieldTree", and the tree click, function picker and OK
 * handlers read it back from there. When an "InContainer" parameter is present, the OK/cancel
 * controls are hidden and the expression leaves as an {"Expression": text} map, through
 * beforeClosed or through checkConfig and getOutConfig. Otherwise the OK button returns a rule map
 * with Id, _Type_, RuleDescription and RuleCondition.
 */
package kd.bos.newdevportal.entity.designer.rules;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.designer.property.clientrules.RuleTriggerContainer;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.func.FuncSettingHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.rule.IBizRuleEditor;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.servicehelper.DBServiceHelper;

public class PreConditionEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, IBizRuleEditor {

    /**
     * Maps each operator button key to the text it inserts into the expression. The same keys are
     * used as control keys in initialize, so each key needs a matching button on the form. The
     * values "CLR" and "Backspace" are handled as commands by operation and are not inserted as
     * text.
     */
    final static Map<String, String> operationCharacter = new HashMap<String, String>() {

        private static final long serialVersionUID = -6264470238648123248L;

        {
            this.put("plus", "+");
            this.put("subtract", "-");
            this.put("multiple", "*");
            this.put("divide", "/");
            this.put("equal", "=");
            this.put("less", "<");
            this.put("lessequal", "<=");
            this.put("leftparentheses", "(");
            this.put("greater", ">");
            this.put("greaterequal", ">=");
            this.put("squarebrackets", "<>");
            this.put("rightparentheses", ")");
            this.put("and", "and");
            this.put("in", "IN");
            this.put("notin", "NOTIN");
            this.put("not", "NOT");
            this.put("like", "LIKE");
            this.put("notlike", "NOT LIKE");
            this.put("or", "or");
            this.put("clr", "CLR");
            this.put("backspace", "Backspace");
        }

    };

    static final String Key_ExpressionText = "textareafield";
    static final String Key_btnFunction = "btnfunction";

    @Override
    public void initialize() {

        Button btn = null;
        // Each map key is fetched as a Button, so a key without a matching button control leaves
        // btn null and the listener call fails.
        for (Map.Entry<String, String> entry : operationCharacter.entrySet()) {
            String key = entry.getKey().toLowerCase();
            btn = getControl(key);
            btn.addClickListener(this);
        }
        // The function, OK and cancel buttons are not in the operator map, so they are registered
        // here by key.
        this.addClickListeners(new String[]{"btnfunction", "btnok", "btncancel"});
        TreeView tree = getView().getControl("TreeViewAp");
        tree.addTreeNodeClickListener(this);

    }

    /**
     * Any key other than OK, cancel or function is treated as an operator key, so it has to be
     * present in operationCharacter for operation to find its text.
     */
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();
        if ("btnok".equalsIgnoreCase(key))
            closeAndReturn();
        else if ("btncancel".equalsIgnoreCase(key)) {
            getView().close();
        } else if ("btnfunction".equalsIgnoreCase(key)) {
            showFuncSetting();
        } else if (key != null) {
            operation(key);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The action id matches the CloseCallBack built in showFuncSetting with Key_btnFunction.
        // Blank return data, such as a dialog closed without a choice, leaves the expression
        // unchanged.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "btnfunction")) {
            if (StringUtils.isBlank(closedCallBackEvent.getReturnData()))
                return;
            receiveFuncSetting((String) closedCallBackEvent.getReturnData());
        }
    }

    public void operation(String operationKey) {
        // For example, "lessequal" gives "<=", which is inserted at the cursor in the text area.
        // "clr" gives "CLR" and "backspace" gives "Backspace", and these are caught by the
        // case-insensitive checks below.
        String character = operationCharacter.get(operationKey);

        //清空表达式
        if (character.equalsIgnoreCase("clr")) {
            getModel().setValue(Key_ExpressionText, "");
            // After clearing, the cursor is moved back to position 0 so that later inserts start
            // at the beginning of the empty text.
            FormulaEditHelper.setCursorIndex(getView(), Key_ExpressionText, 0);
        } else if ("backspace".equalsIgnoreCase(character)) {
            FormulaEditHelper.backSpaceExpression(getView(), operationKey, Key_ExpressionText);
        } else
            FormulaEditHelper.insertExpression(getView(), operationKey, Key_ExpressionText, character);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent close) {
        // Only container mode returns data on close. The expression is parsed first; on a parse
        // error the tip shows the parser's message and nothing is returned to the parent. A null
        // field value also throws inside the try and is reported the same way.
        String inContainer = (String) this.getView().getFormShowParameter().getCustomParams().get("InContainer");
        if (inContainer != null) {
            Map<String, Object> expField = new HashMap<String, Object>();
            String expression;
            try {
                expression = this.getModel().getValue("TextAreaField").toString();
                FormulaEngine.parseFormula(expression);
            } catch (Exception e) {
                getView().showTipNotification(
                        ResManager.loadKDString("\u8868\u8fbe\u5f0f\u6709\u8bef:", "PreConditionEditPlugin_0", "bos-devportal-new-plugin")
                                + e.getMessage());
                return;
            }
            expField.put("Expression", expression);
            getView().returnDataToParent(expField);
        }
    }

    /**
     * The outcome depends on two fields. If both the description and the expression are set, the
     * rule is returned and the dialog closes. If only the expression is set, a tip asks for the
     * description. If only the description is set, a tip asks for the expression. If neither is
     * set, the dialog closes without returning anything.
     */
    private void closeAndReturn() {
        Map<String, Object> textMap = new HashMap<>();
        String textAreaField = null;
        String conditionDescript = null;
        // 如果是容器
        if (this.getView().getFormShowParameter().getCustomParams().get("InContainer") != null) {

            // In container mode the OK button does nothing, because data is returned through
            // beforeClosed and getOutConfig instead.
            return;
        }

        if (getModel().getValue("ConditionDescript") != null) {
            if (getModel().getValue("TextAreaField") != null) {
                // Whitespace is normalised before checking and saving: runs of spaces collapse to
                // one and newlines are dropped. For example, "a  >   1\n and b" becomes "a > 1 and
                // b".
                textAreaField = getModel().getValue("TextAreaField").toString().replaceAll(" +", " ").replaceAll("\n",
                        "");
                if (StringUtils.isBlank(textAreaField)) {
                    getView().showTipNotification(ResManager.loadKDString("\u8868\u8fbe\u5f0f\u4e0d\u80fd\u4e3a\u7a7a", "PreConditionEditPlugin_1",
                            "bos-devportal-new-plugin"));
                    return;
                } else {
                    // The tree is cached only at the end of afterCreateNewData. If the dialog
                    // opened without Items, the cache is empty and this tip is shown instead.
                    Object fieldTree = getPageCache().get("fieldTree");
                    if (fieldTree == null) {
                        getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6dfb\u52a0\u5b57\u6bb5", "PreConditionEditPlugin_2",
                                "bos-devportal-new-plugin"));
                        return;
                    }
                    TreeNode root = SerializationUtils.fromJsonString((String) fieldTree, TreeNode.class);
                    root.getId();
                    conditionDescript = getModel().getValue("ConditionDescript").toString();
                    // A new string id is generated on every OK, so reopening and confirming an
                    // existing rule returns a different Id.
                    textMap.put("Id", DBServiceHelper.genStringId());
                    textMap.put("_Type_", "PreCondition");
                    // A blank description falls back to the normalised expression text.
                    if (StringUtils.isBlank(conditionDescript)) {
                        conditionDescript = textAreaField;
                    }
                    textMap.put("RuleDescription", conditionDescript);
                    textMap.put("RuleCondition", textAreaField);
                    getView().returnDataToParent(textMap);
                    getView().close();
                }
            } else {
                getView().showTipNotification(ResManager.loadKDString("\u8868\u8fbe\u5f0f\u4e0d\u80fd\u4e3a\u7a7a", "PreConditionEditPlugin_3",
                        "bos-devportal-new-plugin"));
            }
        } else {
            if (getModel().getValue("TextAreaField") == null)
                getView().close();
            else
                getView().showTipNotification(ResManager.loadKDString("\u6761\u4ef6\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a", "PreConditionEditPlugin_4",
                        "bos-devportal-new-plugin"));
        }
    }

    public void afterCreateNewData(EventObject e) {
        // The "metaDataJson" custom parameter must be present, because it is dereferenced without
        // a null check.
        Map<String, Object> params = (Map<String, Object>) getView().getFormShowParameter()
                .getCustomParam("metaDataJson");

        Object triggerContainer = params.get("triggerContainer");

        // Without Items the method stops before the tree is built and cached.
        if (params.get("Items") == null) {
            getView().showTipNotification(
                    ResManager.loadKDString("\u6570\u636e\u4e3a\u7a7a,\u8bf7\u91cd\u8bd5", "PreConditionEditPlugin_5", "bos-devportal-new-plugin"));
            return;
        }

        // The container flag is read from metaDataJson here, while beforeClosed and closeAndReturn
        // read "InContainer" from the form's own custom parameters.
        boolean isInContainer = (String) params.get("InContainer") != null;

        if (isInContainer) {
            // In container mode the confirm/cancel buttons, the description field and a panel are
            // hidden.
            this.getView().setVisible(false, new String[]{"btnok", "btncancel", "conditiondescript", "flexpanelap11"});
        }

        List<Map<String, Object>> context = null;
        String metaType = (String) getView().getFormShowParameter().getCustomParam("metaType");
        boolean isOnlyHeader = true;
        boolean buildByForm = false;
        TreeNode root = new TreeNode();
        PropertyEditHelper propertyEditHelper = new PropertyEditHelper();
        // 构建树:如果是表单则根据是否单据体来判断
        EntityFieldTreeBuildOption entityOption = new EntityFieldTreeBuildOption();
        // Multilingual text fields and properties and base-data property fields are excluded from
        // both the entity tree and the form tree.
        entityOption.addInvalidClassTypes(MuliLangTextField.class);
        entityOption.addInvalidClassTypes(MuliLangTextProp.class);
        entityOption.addInvalidClassTypes(BasedataPropField.class);
        FormFieldTreeBuildOption formOption = new FormFieldTreeBuildOption();
        formOption.addInvalidClassTypes(MuliLangTextField.class);
        formOption.addInvalidClassTypes(MuliLangTextProp.class);
        formOption.addInvalidClassTypes(BasedataPropField.class);
        if ("formmeta".equalsIgnoreCase(metaType)) {
            // For form metadata, Items is a list of lists. With one element the first one is used
            // as context, otherwise the second. An optional third list describes the selected
            // control, and its first entry's _Type_ decides the scope.
            List<List<Map<String, Object>>> contextList = (List<List<Map<String, Object>>>) params.get("Items");
            if (contextList.size() == 1) {
                context = contextList.get(0);
            } else {
                context = contextList.get(1);
            }
            if (contextList.size() > 2 && contextList.get(2) != null) {
                String apType = (String) contextList.get(2).get(0).get("_Type_");
                // For example, an "EntryAp" type sets isOnlyHeader false and buildByForm true, and
                // the next check resets buildByForm so the entity tree is used. A "CardRow..."
                // type keeps buildByForm true. A third list whose type matches none of these
                // leaves the tree limited to header fields.
                if (StringUtils.isNotBlank(apType) && (apType.contains("EntryAp") || apType.contains("Mobile")
                        || apType.startsWith("CardRow") || apType.startsWith("CardEntryRow")
                        || apType.contains("ReportListAp") || apType.contains("ListGridViewAp"))) {
                    isOnlyHeader = false;
                    buildByForm = true;
                }
                if (StringUtils.isNotBlank(apType) && (apType.contains("EntryAp"))) {
                    buildByForm = false;
                }
            } else {
                // With no third list, entry fields are included.
                isOnlyHeader = false;
            }
        } else {
            // For entity metadata, container mode always includes entry fields. Otherwise entry
            // fields are included only when the first item's _Type_ ends with "EntryEntity".
            if (isInContainer) {
                List<Map<String, Object>> contextEntitymeata = (List<Map<String, Object>>) params.get("Items");
                context = contextEntitymeata;
                isOnlyHeader = false;
            } else {
                context = (List<Map<String, Object>>) params.get("Items");
                String entryType = (String) context.get(0).get("_Type_");
                if (StringUtils.isNotBlank(entryType) && entryType.endsWith("EntryEntity")) {
                    isOnlyHeader = false;
                }
            }
            //如果是报表表单
            if (Boolean.TRUE.equals(params.get("isReportForm"))) {
                isOnlyHeader = true;
            }
        }

        // When entry fields are included and a designer view is available, the tree is centred on
        // the selected item's entity.
        if (!isOnlyHeader && propertyEditHelper.getDesignFormView(getView()) != null) {
            // 是单据体 获取选择的字段的ID
            String itemId = propertyEditHelper.getItemId(getView());
            // 如果选择的是单据体，则itemId就是entryEntityId
            if ("formmeta".equalsIgnoreCase(metaType)) {
                List<Map<String, Object>> form = propertyEditHelper.getFormMeta(getView());
                if (form != null) {
                    FormMetadata formMeta = FormTreeBuilder.deserialzeFormMetadata(form);
                    List<ControlAp<?>> aps = formMeta.getItems();
                    for (ControlAp<?> ap : aps) {
                        // When the selected control is an EntryAp, its entry id replaces the
                        // control id, so the tree is scoped to the entry entity rather than to the
                        // control.
                        if (ap.getId().equals(itemId)) {
                            // 字段选择的是分录字段
                            if (ap instanceof EntryAp) {
                                itemId = ((EntryAp) ap).getEntryId();
                            }
                            break;
                        }
                    }
                }
            }
            entityOption.setCurrentEntity(itemId);
            // 不要关联子实体字段
            entityOption.setIncludeChildEntity(false);
            // 要父实体字段
            entityOption.setIncludeParentEntity(true);
            formOption.setCurrentEntityId(itemId);
            formOption.setIncludeChildEntity(false);
            formOption.setIncludeParentEntity(true);
        }
        // Header-only scope is applied to both options whether or not the entity scoping above
        // ran.
        entityOption.setOnlyBillHead(isOnlyHeader);
        formOption.setOnlyBillHead(isOnlyHeader);

        // 如果是表单
        if ("formmeta".equalsIgnoreCase(metaType)) {
            List<Map<String, Object>> formMetas = propertyEditHelper.getFormMeta(getView());
            List<Map<String, Object>> entityMetas = propertyEditHelper
                    .getEntityMeta(getView());
            TreeNode otherNode = null;
            // The form-field tree is used when the selected control called for it or when no
            // entity metadata exists. Otherwise the tree is built from the context items.
            if (buildByForm || entityMetas == null) {
                otherNode = FormTreeBuilder.buildFormFieldTree(formMetas, entityMetas, formOption);
            } else {
                otherNode = FormTreeBuilder.buildEntityFieldsTree(context, entityOption);
            }
            // For the List trigger container, the entity tree becomes the root and the other
            // tree's top-level children are appended under it.
            if (RuleTriggerContainer.List.toString().equals(triggerContainer)) {
                root = FormTreeBuilder.buildEntityFieldsTree(context, entityOption);
                root.getChildren().addAll(otherNode.getChildren());
            } else {
                root = otherNode;
            }

        } else {
            // 如果是实体则根据实体设计器构建树
            root = FormTreeBuilder.buildEntityFieldsTree(context, entityOption);
        }
        TreeView tree = getView().getControl("TreeViewAp");
        root.setIsOpened(true);
        tree.addNode(root);

        // In container mode "value" is a JSON string holding "Expression". Otherwise it is a map
        // with the same RuleDescription and RuleCondition keys that closeAndReturn produces, so a
        // returned rule can be reopened here.
        Object valueOb = getView().getFormShowParameter().getCustomParam("value");
        if (valueOb != null) {
            String expre = "";
            if (params.get("InContainer") != null) {
                Map<String, Object> value = SerializationUtils.fromJsonString((String) valueOb, Map.class);
                if (value.containsKey("Expression")) {
                    String aString = (String) value.get("Expression");
                    expre = aString;
                }
            } else {
                Map<String, Object> value = (Map<String, Object>) valueOb;
                getModel().setValue("ConditionDescript", value.get("RuleDescription"));
                expre = (String) value.get("RuleCondition");
            }
            getModel().setValue("TextAreaField", expre);
        }
        // Caching the tree last makes it available to tree clicks, the function picker and the OK
        // check.
        getPageCache().put("fieldTree", SerializationUtils.toJsonString(root));
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent e) {

    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // The tree is rebuilt from the page cache because the plugin keeps no fields between
        // requests.
        TreeNode root = SerializationUtils.fromJsonString(getPageCache().get("fieldTree"), TreeNode.class);
        String ruleFormId = (String) this.getView().getFormShowParameter().getCustomParam("ruleFormId");
        // 寻找已选中的字段并插入到表达式
        if (e.getNodeId() != null && !"".equals(e.getNodeId().toString().trim())) {
            TreeNode node = root.getTreeNode((String) e.getNodeId(), 16);
            // Only leaf nodes, those without children, insert text. Clicking a parent node does
            // nothing.
            if (StringUtils.isBlank(node.getChildren())) {
                String character = e.getNodeId().toString();
                if ("ide_listclientrules".equals(ruleFormId)) {
                    // 列表客户端规则中将“.”替换为“_”
                    character = character.replaceAll("\\.", "_");
                }
                FormulaEditHelper.insertExpression(getView(), "treeviewap", Key_ExpressionText, character);
            }
        }
    }

    /**
     * Uses the same parse check as beforeClosed. A null or unparsable expression shows the error
     * tip and returns false.
     */
    public boolean checkConfig() {
        try {
            String expression = this.getModel().getValue("TextAreaField").toString();
            FormulaEngine.parseFormula(expression);
            return true;
        } catch (Exception e) {
            getView().showTipNotification(
                    ResManager.loadKDString("\u8868\u8fbe\u5f0f\u6709\u8bef:", "PreConditionEditPlugin_6", "bos-devportal-new-plugin")
                            + e.getMessage());
            return false;
        }
    }

    /**
     * Does not parse the expression or catch errors, so a null field value throws here.
     */
    public String getOutConfig() {
        Map<String, Object> expField = new HashMap<String, Object>();
        String expression = this.getModel().getValue("TextAreaField").toString();
        expField.put("Expression", expression);
        return SerializationUtils.toJsonString(expField);
    }

    /**
     * The picker receives the cached field tree and the design items. Its result comes back
     * through closedCallBack under the Key_btnFunction action id.
     */
    private void showFuncSetting() {
        FunctionTypes functionTypes = FunctionTypes.get();
        String jsonNode = getPageCache().get("fieldTree");
        TreeNode root = SerializationUtils.fromJsonString(jsonNode, TreeNode.class);
        List<Map<String, Object>> entityItems = getDesignItems();
        CloseCallBack closeCallBack = new CloseCallBack(this, Key_btnFunction);

        FuncSettingHelper.show(functionTypes, entityItems, root, null, getView(), closeCallBack);
    }

    private void receiveFuncSetting(String funcSetting) {
        // The text returned by the function picker is inserted at the current cursor position,
        // like operator and field inserts.
        FormulaEditHelper.insertExpression(getView(), Key_btnFunction, Key_ExpressionText, funcSetting);
    }

    /**
     * Prefers the entity metadata from the designer view and falls back to the "context" custom
     * parameter. The result can still be null if neither is present.
     */
    private List<Map<String, Object>> getDesignItems() {
        PropertyEditHelper helper = new PropertyEditHelper();
        List<Map<String, Object>> items = helper.getEntityMeta(getView());
        if (items == null) {
            items = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParams().get("context");
        }
        return items;
    }

}
