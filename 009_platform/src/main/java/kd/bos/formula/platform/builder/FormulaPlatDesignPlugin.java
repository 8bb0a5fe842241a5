/*
 * Backs a formula designer form in which the user edits a script in an alias (display) form and
 * converts it to and from the stored script form through DesignerFormUtils. The caller's
 * FormulaDesignerParameter arrives as JSON in a custom parameter and seeds a variable grid, a
 * function tree and an optional entity tree. Operator buttons, tree double-clicks and the variable
 * toolbar insert text into the alias field. The variable table, function tree model and entity
 * tree model live in the page cache as JSON and are read back lazily, so every change to them is
 * followed by a cache write. OK converts the alias text and returns both forms to the parent.
 */
package kd.bos.formula.platform.builder;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.platform.api.BizEnumInfo;
import kd.bos.formula.platform.api.FuncInfo;
import kd.bos.formula.platform.api.IFormulaVarInfos;
import kd.bos.formula.platform.api.VarInfo;
import kd.bos.kscript.ParserException;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

/**
 * 公式设计器
 */
public class FormulaPlatDesignPlugin extends AbstractFormPlugin
        implements TreeNodeClickListener, TreeNodeQueryListener, TabSelectListener {
    /**
     * Form ids of this designer and of the modal parameter form that opens for functions declaring
     * a parameter form.
     */
    public static final String FormId_FormulaPlatDesign = "bos_formulaplatdesign";
    public static final String FormId_FormulaPlatFuncParam = "bos_formulaplatfuncparam";

    /**
     * Custom parameter key under which the opener passes the FormulaDesignerParameter as JSON; the
     * key is read in getParameter.
     */
    public static final String CustParam_FormulaDesignerParameter = "formuladisignerparameter";
    /**
     * Page cache keys; each is paired with a lazy getter and a cache method that share the same
     * key.
     */
    private static final String CACHEKEY_TABLEMODELVAR = "tablemodelvar";
    private static final String CACHEKEY_TREEMODELENTITY = "treemodelentity";
    private static final String CACHEKEY_TREEMODELFUNC = "treemodelfunc";
    private static final String CACHEKEY_TABLEMODELENUM = "tablemodelenum";
    /**
     * Action id given to the function parameter form's close callback, so closedCallBack only
     * reacts to that form.
     */
    private static final String CLOSECALLBACKACTIONID_FUNC = "funccallback";

    private static final String KEY_TAB_SCRIPT = "tabscript";
    private static final String Key_TabPage_Alias = "tabpage_alias";
    private static final String KEY_TABPAGE_SCRIPT = "tabpage_script";
    private static final String KEY_FLD_FORMULAALIAS = "aliastext";
    private static final String KEY_FLD_FORMULASCRIPT = "scripttext";
    private static final String KEY_TAB_TREE = "tabtree";
    private static final String KEY_TABPAGE_ENTITY = "tabpage_entity";
    private static final String KEY_TABPAGE_FUNC = "tabpage_func";
    private static final String KEY_TREE_ENTITY = "entitytree";
    private static final String KEY_TREE_FUNC = "functree";
    private static final String KEY_FLD_ELENENTDESC = "elementdesc";

    private static final String KEY_ENTITY_VAR = "varentity";
    private static final String KEY_TOOLBAR_VARENTRY = "varentrytoolbar";
    private static final String KEY_BARITEM_ADDVAR = "bar_addvar";
    private static final String KEY_BARITEM_DELVAR = "bar_delvar";
    private static final String KEY_BARITEM_INSERTVAR = "bar_insertvar";
    private static final String KEY_FLD_VARNAME = "varname";
    private static final String KEY_FLD_VARALIAS = "varalias";
    private static final String KEY_FLD_VARTYPE = "vartype";
    private static final String KEY_FLD_VARINITVALUE = "varinitvalue";
    private static final String KEY_FLD_VARSCOPE = "varscope";
    private static final String KEY_FLD_VARDESC = "vardesc";

    private static final String KEY_BUTTON_IF = "btn_if";
    private static final String KEY_BUTTON_IFELSE = "btn_ifelse";
    private static final String KEY_BUTTON_IFELSEIF = "btn_ifelseif";

    private static final String KEY_BUTTON_DAYU = "btn_dayu";
    private static final String KEY_BUTTON_DENGYU = "btn_dengyu";
    private static final String KEY_BUTTON_SHUANGSHUXIAN = "btn_shuangshuxian";
    private static final String KEY_BUTTON_XIAOYU = "btn_xiaoyu";
    private static final String KEY_BUTTON_BUDENGYU = "btn_budengyu";
    private static final String KEY_BUTTON_DAYUDENGYU = "btn_dayudengyu";
    private static final String KEY_BUTTON_XIAODENGYU = "btn_xiaoyudengyu";
    private static final String KEY_BUTTON_AND = "btn_and";
    private static final String KEY_BUTTON_OR = "btn_or";
    private static final String KEY_BUTTON_IS = "btn_is";
    private static final String KEY_BUTTON_NOT = "btn_not";

    private static final String KEY_BUTTON_JIA = "btn_jia";
    private static final String KEY_BUTTON_JIAN = "btn_jian";
    private static final String KEY_BUTTON_CHENG = "btn_cheng";
    private static final String KEY_BUTTON_CHU = "btn_chu";

    private static final String KEY_BUTTON_FUZHI = "btn_fuzhi";
    private static final String KEY_BUTTON_XIAOKUOHAO = "btn_xiaokuohao";
    private static final String KEY_BUTTON_ZHONGKUOHAO = "btn_zhongkuohao";
    private static final String KEY_BUTTON_DAKUOHAO = "btn_dakuohao";

    private static final String KEY_BUTTON_FX = "btn_fx";
    private static final String KEY_BUTTON_FIND = "btn_find";
    private static final String KEY_BUTTON_TRANS = "btn_trans";
    private static final String KEY_BUTTON_OK = "btn_ok";
    private static final String KEY_BUTTON_CANCEL = "btn_cancel";

    /**
     * Maps each operator or template button key to the literal text inserted at the cursor of the
     * alias field; click looks the pressed key up here, so adding a button needs both an entry
     * here and a listener registration.
     */
    private static Map<String, String> opExpValues = new HashMap<>();

    static {
        // The if templates use the script's own keywords (if / else if / else) with placeholder
        // conditions and empty blocks for the user to fill in.
        opExpValues.put(KEY_BUTTON_IF, "如果(...) { \n \n } \n");
        opExpValues.put(KEY_BUTTON_IFELSE, "如果(...) { \n \n } \n 否则 { \n \n } \n");
        opExpValues.put(KEY_BUTTON_IFELSEIF, "如果(...) { \n \n } \n 否则如果(...) { \n \n } \n 否则 { \n \n } \n");

        opExpValues.put(KEY_BUTTON_DAYU, ">");
        opExpValues.put(KEY_BUTTON_XIAOYU, "<");
        opExpValues.put(KEY_BUTTON_DENGYU, "==");
        opExpValues.put(KEY_BUTTON_BUDENGYU, "!=");
        opExpValues.put(KEY_BUTTON_DAYUDENGYU, ">=");
        opExpValues.put(KEY_BUTTON_XIAODENGYU, "<=");
        opExpValues.put(KEY_BUTTON_SHUANGSHUXIAN, "||");
        opExpValues.put(KEY_BUTTON_AND, "且");
        opExpValues.put(KEY_BUTTON_OR, "或");
        opExpValues.put(KEY_BUTTON_IS, "是");
        opExpValues.put(KEY_BUTTON_NOT, "不等于");

        opExpValues.put(KEY_BUTTON_JIA, "+");
        opExpValues.put(KEY_BUTTON_JIAN, "-");
        opExpValues.put(KEY_BUTTON_CHENG, "*");
        opExpValues.put(KEY_BUTTON_CHU, "/");

        opExpValues.put(KEY_BUTTON_FUZHI, "=");
        opExpValues.put(KEY_BUTTON_XIAOKUOHAO, "(......)");
        opExpValues.put(KEY_BUTTON_ZHONGKUOHAO, "[......]");
        opExpValues.put(KEY_BUTTON_DAKUOHAO, "{......}");
    }

    /**
     * Cached parse of the custom parameter; filled on first call to getParameter.
     */
    private FormulaDesignerParameter parameter;
    /**
     * Variable table whose rows are kept index-aligned with the rows of the variable grid;
     * restored from the page cache when null.
     */
    private TableModelVar modelVars;
    private TreeModelBOSEntities modelEntities;
    private TreeModelFuncs modelFuncs;
    /**
     * Enum conversion data passed to every transform call; read only from the page cache.
     */
    private Vector<BizEnumInfo> enumInfos; // 枚举的转换

    public FormulaPlatDesignPlugin() {
        super();
    }

    /**
     * Loads variables first because both conversions below take the variable table. The stored
     * formula is reverse-transformed into alias form, then transformed back so the script field
     * shows the normalised result.
     */
    public void afterCreateNewData(EventObject e) {
        FormulaDesignerParameter parameter = getParameter();
        this.initVarEntry(parameter);
        this.initEnumInfos(parameter);

        String formulaAliasStr = parameter.getFormulaStr();
        String formulaStr = parameter.getFormulaStr();

        // Both strings start as the raw formula, so if a parse step throws the fields still get
        // usable text instead of null.
        try {
            formulaAliasStr = DesignerFormUtils.reverseTransform(parameter.getFormulaStr(), parameter, getModelVars(), getEnumInfos());
            formulaStr = DesignerFormUtils.transform(formulaAliasStr, parameter, getModelVars(), getEnumInfos());
            formulaStr = IFormulaVarInfos.get().getDisplayString(formulaStr); // 将数据库变量名转为显示名，仅用于显示
        } catch (ParserException exp) {
            String msg = String.format("源脚本有语法错误：%s", exp.getMessage());
            getView().showErrMessage(msg, "公式解析出错");
            // If either transform throws, formulaStr is still the raw formula, so both fields then
            // show the original text.
            formulaAliasStr = formulaStr;
        }

        getModel().setValue(KEY_FLD_FORMULAALIAS, formulaAliasStr);
        getModel().setValue(KEY_FLD_FORMULASCRIPT, formulaStr);
    }

    /**
     * Runs after data binding because the trees and view status need the bound view; a
     * non-editable parameter puts the whole form into view mode.
     */
    @Override
    public void afterBindData(EventObject e) {
        FormulaDesignerParameter parameter = getParameter();
        if (!parameter.isEditable())
            getView().setStatus(OperationStatus.VIEW);
        this.initEntityTree(parameter);
        this.initFuncTree(parameter);
    }

    /**
     * Registers listeners for every operator button in the opExpValues map, the action buttons,
     * the variable toolbar, both trees (query and click) and the script tab.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BUTTON_IF, KEY_BUTTON_IFELSE, KEY_BUTTON_IFELSEIF,
                KEY_BUTTON_DAYU, KEY_BUTTON_DENGYU, KEY_BUTTON_SHUANGSHUXIAN, KEY_BUTTON_XIAOYU, KEY_BUTTON_BUDENGYU, KEY_BUTTON_DAYUDENGYU, KEY_BUTTON_XIAODENGYU,
                KEY_BUTTON_AND, KEY_BUTTON_OR, KEY_BUTTON_IS, KEY_BUTTON_NOT,
                KEY_BUTTON_JIA, KEY_BUTTON_JIAN, KEY_BUTTON_CHENG, KEY_BUTTON_CHU, KEY_BUTTON_FUZHI,
                KEY_BUTTON_XIAOKUOHAO, KEY_BUTTON_ZHONGKUOHAO, KEY_BUTTON_DAKUOHAO);
        // FX, find and trans are registered but click handles only OK and cancel among them.
        this.addClickListeners(KEY_BUTTON_FX, KEY_BUTTON_FIND, KEY_BUTTON_TRANS, KEY_BUTTON_OK, KEY_BUTTON_CANCEL);

        this.addItemClickListeners(KEY_TOOLBAR_VARENTRY);

        TreeView entityTree = (TreeView) getView().getControl(KEY_TREE_ENTITY);
        entityTree.addTreeNodeQueryListener(this);
        entityTree.addTreeNodeClickListener(this);

        TreeView funcTree = (TreeView) getView().getControl(KEY_TREE_FUNC);
        funcTree.addTreeNodeQueryListener(this);
        funcTree.addTreeNodeClickListener(this);

        Tab tabScript = (Tab) getView().getControl(KEY_TAB_SCRIPT);
        tabScript.addTabSelectListener(this);
    }

    /**
     * Operator keys are checked first, so a key present in opExpValues never reaches the OK or
     * cancel branches.
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control source = (Control) e.getSource();
        if (opExpValues.containsKey(source.getKey())) {
            String opExpValue = opExpValues.get(source.getKey());
            DesignerFormUtils.insertExpression(getView(), source.getKey(), KEY_FLD_FORMULAALIAS, opExpValue);
        } else if (StringUtils.equals(source.getKey(), KEY_BUTTON_OK)) {
            // The form closes only when conversion succeeded; on a parse error it stays open with
            // the error shown.
            if (returnDesignResult())
                getView().close();
        } else if (StringUtils.equals(source.getKey(), KEY_BUTTON_CANCEL)) {
            getView().close();
        }
    }

    /**
     * Dispatches the three variable toolbar items by item key; other items are ignored.
     */
    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        if (StringUtils.equals(KEY_BARITEM_ADDVAR, e.getItemKey()))
            this.onAddVarClick();
        else if (StringUtils.equals(KEY_BARITEM_DELVAR, e.getItemKey()))
            this.onDelVarClick();
        else if (StringUtils.equals(KEY_BARITEM_INSERTVAR, e.getItemKey()))
            this.onInsertVarClick();
    }

    /**
     * Children are not loaded lazily; both trees are fully built in afterBindData.
     */
    @Override
    public void queryTreeNodeChildren(TreeNodeEvent e) {
    }

    /**
     * A single click on a function node shows its description; an unknown node id clears the
     * description field. Entity tree clicks are ignored.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        Control source = (Control) e.getSource();
        if (StringUtils.equals(source.getKey(), KEY_TREE_FUNC)) {
            String funcName = (String) e.getNodeId();
            FuncInfo funcInfo = this.getModelFuncs().findFunc(funcName);
            if (funcInfo == null)
                this.getModel().setValue(KEY_FLD_ELENENTDESC, "");
            else
                this.getModel().setValue(KEY_FLD_ELENENTDESC, funcInfo.getFuncDesc());
        }

    }

    /**
     * Node ids carry a function name in the function tree and a full property name in the entity
     * tree; the source key picks which lookup to use.
     */
    @Override
    public void treeNodeDoubleClick(TreeNodeEvent e) {
        Control source = (Control) e.getSource();
        if (StringUtils.equals(source.getKey(), KEY_TREE_FUNC)) {
            String funcName = (String) e.getNodeId();
            this.onDoubleClickFuncNode(funcName);
        } else if (StringUtils.equals(source.getKey(), KEY_TREE_ENTITY)) {
            String fullPropName = (String) e.getNodeId();
            this.onDoubleClickEntityNode(fullPropName);
        }
    }

    /**
     * The script field is regenerated from the alias text only when the script page is selected.
     * On a parse error the message is shown and the script field keeps its previous text.
     */
    @Override
    public void tabSelected(TabSelectEvent e) {
        if (StringUtils.equals(e.getTabKey(), KEY_TABPAGE_SCRIPT)) {
            String formulaAliasStr = (String) this.getModel().getValue(KEY_FLD_FORMULAALIAS);
            try {
                String formulaStr = DesignerFormUtils.transform(formulaAliasStr, this.getParameter(), this.getModelVars(), this.getEnumInfos());
                // Converts database variable names to display names, for display only.
                formulaStr = IFormulaVarInfos.get().getDisplayString(formulaStr); // 将数据库变量名转为显示名，仅用于显示
                this.getModel().setValue(KEY_FLD_FORMULASCRIPT, formulaStr);
            } catch (ParserException exp) {
                String msg = String.format("源脚本有语法错误：%s", exp.getMessage());
                this.getView().showErrMessage(msg, "公式解析出错");
            }
        }
    }

    /**
     * Copies edited grid cells back into the variable table by row index, relying on the grid and
     * table rows sharing the same order. Each branch re-reads the value from the model per changed
     * row and then writes the table back to the page cache, so the next event sees the edit.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Name and alias share one if/else chain; type, initial value and description are checked
        // as separate ifs, though a single event names only one property.
        if (StringUtils.equals(e.getProperty().getName(), KEY_FLD_VARNAME)) {
            TableModelVar modelVars = this.getModelVars();
            for (ChangeData data : e.getChangeSet()) {
                int rowIndex = data.getRowIndex();
                TableVarInfo varInfo = modelVars.getRow(rowIndex);
                varInfo.setVarName((String) this.getModel().getValue(KEY_FLD_VARNAME, rowIndex));
            }
            this.cacheModelVars();
        } else if (StringUtils.equals(e.getProperty().getName(), KEY_FLD_VARALIAS)) {
            TableModelVar modelVars = this.getModelVars();
            for (ChangeData data : e.getChangeSet()) {
                int rowIndex = data.getRowIndex();
                TableVarInfo varInfo = modelVars.getRow(rowIndex);
                varInfo.setVarAlias((String) this.getModel().getValue(KEY_FLD_VARALIAS, rowIndex));
            }
            this.cacheModelVars();
        }

        if (StringUtils.equals(e.getProperty().getName(), KEY_FLD_VARTYPE)) {
            TableModelVar modelVars = this.getModelVars();
            for (ChangeData data : e.getChangeSet()) {
                int rowIndex = data.getRowIndex();
                TableVarInfo varInfo = modelVars.getRow(rowIndex);
                varInfo.setVarType((String) this.getModel().getValue(KEY_FLD_VARTYPE, rowIndex));
            }
            this.cacheModelVars();
        }

        if (StringUtils.equals(e.getProperty().getName(), KEY_FLD_VARINITVALUE)) {
            TableModelVar modelVars = this.getModelVars();
            for (ChangeData data : e.getChangeSet()) {
                int rowIndex = data.getRowIndex();
                TableVarInfo varInfo = modelVars.getRow(rowIndex);
                varInfo.setVarInitval((String) this.getModel().getValue(KEY_FLD_VARINITVALUE, rowIndex));
            }
            this.cacheModelVars();
        }

        if (StringUtils.equals(e.getProperty().getName(), KEY_FLD_VARDESC)) {
            TableModelVar modelVars = this.getModelVars();
            for (ChangeData data : e.getChangeSet()) {
                int rowIndex = data.getRowIndex();
                TableVarInfo varInfo = modelVars.getRow(rowIndex);
                varInfo.setVarDesc((String) this.getModel().getValue(KEY_FLD_VARDESC, rowIndex));
            }
            this.cacheModelVars();
        }
    }

    /**
     * Only the function parameter form's callback with non-blank return data inserts text; the
     * returned string is the finished function call.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (StringUtils.equals(e.getActionId(), CLOSECALLBACKACTIONID_FUNC) && StringUtils.isNotBlank(e.getReturnData()))
            DesignerFormUtils.insertExpression(getView(), KEY_TREE_FUNC, KEY_FLD_FORMULAALIAS, (String) e.getReturnData());
    }

    /**
     * Parses the custom parameter once per plugin instance; a blank or absent parameter yields a
     * default FormulaDesignerParameter rather than null.
     */
    private FormulaDesignerParameter getParameter() {
        if (this.parameter == null) {
            String parameterStr = (String) this.getView().getFormShowParameter().getCustomParams().get(CustParam_FormulaDesignerParameter);
            if (StringUtils.isBlank(parameterStr))
                parameter = new FormulaDesignerParameter();
            else
                parameter = SerializationUtils.fromJsonString(parameterStr, FormulaDesignerParameter.class);
        }
        return parameter;
    }

    /**
     * Lazy getter: when the field is null it is rebuilt from the JSON cached under
     * CACHEKEY_TABLEMODELVAR; with nothing cached it returns null.
     */
    private TableModelVar getModelVars() {
        if (this.modelVars == null) {
            String json = this.getPageCache().get(CACHEKEY_TABLEMODELVAR);
            if (StringUtils.isNotBlank(json))
                this.modelVars = SerializationUtils.fromJsonString(json, TableModelVar.class);
        }
        return this.modelVars;
    }

    /**
     * Must follow every change to modelVars, otherwise later events read the older cached copy.
     */
    private void cacheModelVars() {
        if (this.modelVars == null)
            return;
        String json = SerializationUtils.toJsonString(modelVars);
        this.getPageCache().put(CACHEKEY_TABLEMODELVAR, json);
    }

    /**
     * Builds a fresh variable table, adds the caller's variables, then lets dealVarDefs work over
     * the formula text; grid rows are created only after that so their count matches the final
     * table.
     */
    private void initVarEntry(FormulaDesignerParameter parameter) {
        modelVars = new TableModelVar();
        modelVars.init();
        if (parameter.getVarInfos() != null && !parameter.getVarInfos().isEmpty()) {
            for (VarInfo varInfo : parameter.getVarInfos()) {
                if (varInfo instanceof TableVarInfo)
                    modelVars.addVar((TableVarInfo) varInfo);
                else {
                    TableVarInfo tableVarInfo = new TableVarInfo(varInfo);
                    tableVarInfo.setCreatedWay(3);// 通过默认参数传入的
                    modelVars.addVar(tableVarInfo);
                }
            }
        }

        modelVars.dealVarDefs(parameter.getFormulaStr(), parameter);

        // Rows are created in bulk and then filled in getVars order, which sets the row index
        // alignment that propertyChanged and the delete and insert handlers rely on.
        this.getModel().batchCreateNewEntryRow(KEY_ENTITY_VAR, modelVars.getRowCount());
        int rowIndex = 0;
        for (TableVarInfo varInfo : modelVars.getVars()) {
            this.setVarRow(varInfo, rowIndex);
            rowIndex++;
        }

        this.cacheModelVars();
    }

    /**
     * Adds a local variable with default name and alias. A grid row is created only when addVar
     * hands back an entry equal to the one passed in; any other result leaves grid and cache
     * unchanged.
     */
    private void onAddVarClick() {
        TableModelVar modelVars = this.getModelVars();
        TableVarInfo varInfo = new TableVarInfo("varName", "自定义变量", "", "", "local", "自定义变量", 5);
        TableVarInfo addedVarInfo = modelVars.addVar(varInfo);
        if (varInfo.equals(addedVarInfo)) {
            int rowIndex = this.getModel().createNewEntryRow(KEY_ENTITY_VAR);
            this.setVarRow(addedVarInfo, rowIndex);
            this.cacheModelVars();
        }
    }

    /**
     * Uses the grid's focus row as the table index. The table is asked first, and the grid row is
     * deleted only when removeVar reports success, keeping both aligned; otherwise a tip says only
     * local variables may be deleted.
     */
    private void onDelVarClick() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl(KEY_ENTITY_VAR);
        int rowIndex = entryGrid.getEntryState().getFocusRow();

        TableModelVar modelVars = this.getModelVars();
        if (modelVars.removeVar(rowIndex)) {
            this.getModel().deleteEntryRow(KEY_ENTITY_VAR, rowIndex);
            this.cacheModelVars();
        } else {
            getView().showTipNotification("只允许删除本地变量");
        }
    }

    /**
     * Inserts the focused variable's alias, not its name, because the alias field holds display
     * text that transform converts back; a negative focus row means no selection.
     */
    private void onInsertVarClick() {
        EntryGrid entryGrid = (EntryGrid) getView().getControl(KEY_ENTITY_VAR);
        int rowIndex = entryGrid.getEntryState().getFocusRow();
        if (rowIndex < 0) {
            getView().showTipNotification("请先选择需要插入的变量");
            return;
        }
        TableModelVar modelVars = this.getModelVars();
        TableVarInfo varInfo = modelVars.getRow(rowIndex);
        if (varInfo != null) {
            DesignerFormUtils.insertExpression(getView(), KEY_TOOLBAR_VARENTRY, KEY_FLD_FORMULAALIAS, varInfo.getVarAlias());
        }
    }

    /**
     * Writes all six columns of one grid row from a table entry; used both at initial load and
     * when a variable is added.
     */
    private void setVarRow(TableVarInfo varInfo, int rowIndex) {
        this.getModel().setValue(KEY_FLD_VARNAME, varInfo.getVarName(), rowIndex);
        this.getModel().setValue(KEY_FLD_VARALIAS, varInfo.getVarAlias(), rowIndex);
        this.getModel().setValue(KEY_FLD_VARTYPE, varInfo.getVarType(), rowIndex);
        this.getModel().setValue(KEY_FLD_VARINITVALUE, varInfo.getVarInitval(), rowIndex);
        this.getModel().setValue(KEY_FLD_VARSCOPE, varInfo.getVarScope(), rowIndex);
        this.getModel().setValue(KEY_FLD_VARDESC, varInfo.getVarDesc(), rowIndex);
    }

    /**
     * Same lazy page cache restore as the other getters; returns null when nothing is cached under
     * CACHEKEY_TABLEMODELENUM.
     */
    private Vector<BizEnumInfo> getEnumInfos() {
        if (this.enumInfos == null) {
            String json = this.getPageCache().get(CACHEKEY_TABLEMODELENUM);
            if (StringUtils.isNotBlank(json))
                this.enumInfos = SerializationUtils.fromJsonString(json, Vector.class);
        }
        return this.enumInfos;
    }

    private void cacheEnumInfos() {
        if (this.enumInfos == null)
            return;
        String json = SerializationUtils.toJsonString(enumInfos);
        this.getPageCache().put(CACHEKEY_TABLEMODELENUM, json);
    }

    private void initEnumInfos(FormulaDesignerParameter parameter) {
    }

    /**
     * Lazy getter for the function tree model, restored from the page cache; treeNodeClick and the
     * double-click handler call findFunc on its result.
     */
    public TreeModelFuncs getModelFuncs() {
        if (this.modelFuncs == null) {
            String json = this.getPageCache().get(CACHEKEY_TREEMODELFUNC);
            if (StringUtils.isNotBlank(json))
                this.modelFuncs = SerializationUtils.fromJsonString(json, TreeModelFuncs.class);
        }
        return this.modelFuncs;
    }

    private void cacheModelFuncs() {
        if (this.modelFuncs == null)
            return;
        String json = SerializationUtils.toJsonString(modelFuncs);
        this.getPageCache().put(CACHEKEY_TREEMODELFUNC, json);
    }

    /**
     * Builds the function model from the parameter's function infos, adds its root node to the
     * tree control and caches the model for later click events.
     */
    private void initFuncTree(FormulaDesignerParameter parameter) {
        modelFuncs = new TreeModelFuncs();
        modelFuncs.initFormulaFuncs(parameter.getFuncInfos());
        TreeNode rootNode = modelFuncs.buildFuncTree();
        TreeView treeFuncs = (TreeView) getView().getControl(KEY_TREE_FUNC);
        treeFuncs.addNode(rootNode);
        this.cacheModelFuncs();
    }

    /**
     * Functions without a parameter form are inserted directly: the stored formula, or the
     * function name followed by empty parentheses when that is blank. Otherwise a modal parameter
     * form opens with the function info as JSON, and its result comes back through closedCallBack.
     */
    private void onDoubleClickFuncNode(String funcName) {
        TreeModelFuncs modelFuncs = this.getModelFuncs();
        FuncInfo funcInfo = modelFuncs.findFunc(funcName);
        if (funcInfo == null)
            return;

        if (StringUtils.isBlank(funcInfo.getParaFormId())) { // 无参数面板，直接插入公式
            String funcFormula = funcInfo.getFuncFormula();
            if (StringUtils.isBlank(funcFormula))
                funcFormula = funcInfo.getFuncName() + "( )";

            DesignerFormUtils.insertExpression(getView(), KEY_TREE_FUNC, KEY_FLD_FORMULAALIAS, funcFormula);
        } else { // 打开参数面板
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FormId_FormulaPlatFuncParam);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLBACKACTIONID_FUNC);
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.getCustomParams().put("funcinfo", SerializationUtils.toJsonString(funcInfo));
            getView().showForm(showParameter);
        }

    }

    /**
     * Lazy getter for the entity tree model, restored from the page cache.
     */
    private TreeModelBOSEntities getModelEntities() {
        if (this.modelEntities == null) {
            String json = this.getPageCache().get(CACHEKEY_TREEMODELENTITY);
            if (StringUtils.isNotBlank(json))
                this.modelEntities = SerializationUtils.fromJsonString(json, TreeModelBOSEntities.class);
        }
        return this.modelEntities;
    }

    private void cacheModelEntities() {
        if (this.modelEntities == null)
            return;
        String json = SerializationUtils.toJsonString(modelEntities);
        this.getPageCache().put(CACHEKEY_TREEMODELENTITY, json);
    }

    /**
     * With no entities the entity page is hidden and the function page is made active, and no
     * entity model is built or cached. Otherwise each entity key and its build option are added
     * before the tree is built.
     */
    private void initEntityTree(FormulaDesignerParameter parameter) {
        if (parameter.getEntities().isEmpty()) {
            this.getView().setVisible(false, KEY_TABPAGE_ENTITY);
            Tab tab = (Tab) this.getView().getControl(KEY_TAB_TREE);
            tab.activeTab(KEY_TABPAGE_FUNC);
            return;
        }

        modelEntities = new TreeModelBOSEntities();
        for (Map.Entry<String, PropTreeBuildOption> entry : parameter.getEntities().entrySet()) {
            modelEntities.addEntity(entry.getKey(), entry.getValue());
        }

        TreeNode rootNode = modelEntities.build();
        TreeView treeEntity = (TreeView) this.getView().getControl(KEY_TREE_ENTITY);
        treeEntity.addNode(rootNode);
        this.cacheModelEntities();
    }

    /**
     * Unknown or virtual properties are ignored; otherwise the property's full caption, not its
     * name, goes into the alias text.
     */
    private void onDoubleClickEntityNode(String fullPropName) {
        TreeModelBOSEntities modelEntities = this.getModelEntities();
        EntityPropInfo propInfo = modelEntities.findEntityProp(fullPropName);
        if (propInfo == null || propInfo.isVirtualProp())
            return;

        DesignerFormUtils.insertExpression(getView(), KEY_TREE_ENTITY, KEY_FLD_FORMULAALIAS, propInfo.getFullPropCaption());
    }

    /**
     * Converts the alias text to script form; on a parse error it shows the message and returns
     * false so the caller keeps the form open. On success both strings are sent to the parent as
     * JSON. Unlike the script field, the returned script is not passed through getDisplayString.
     */
    public boolean returnDesignResult() {
        String formulaAliasStr = (String) this.getModel().getValue(KEY_FLD_FORMULAALIAS);

        String formulaStr = null;
        try {
            formulaStr = DesignerFormUtils.transform(formulaAliasStr, this.getParameter(), this.getModelVars(), this.getEnumInfos());
        } catch (ParserException exp) {
            String msg = "源脚本有语法错误：\r\n%s";
            msg = String.format(msg, exp.getMessage());
            getView().showErrMessage(msg, "");
            return false;
        }

        FormulaDesignerResult designerResult = new FormulaDesignerResult();
        designerResult.setFormulaStr(formulaStr);
        designerResult.setFormulaAliasStr(formulaAliasStr);

        String returnStr = SerializationUtils.toJsonString(designerResult);
        getView().returnDataToParent(returnStr);
        return true;
    }

}
