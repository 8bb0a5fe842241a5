/*
 * Edits the business rules of one entity element in a designer dialog. Each main-grid row is a
 * rule with a precondition and descriptions, and its executed actions and optional otherwise
 * actions are kept as JSON arrays in columns of that row. On new data, rules are read from the
 * entityMetaJson custom parameter into the main grid, and the focused rule's action JSON is
 * expanded into the true and false action grids; clicking a main-grid row expands that rule's
 * actions instead. Add and update actions open modal child forms whose close callbacks write the
 * result into an action grid, then re-serialize the whole grid into the focused rule through
 * saveActions. On OK or on close, the rows are validated and returned to the parent as a Rules
 * list plus a display alias, while the false grid and the id, description, enabled and
 * falseactions columns are optional and tested for before use.
 */
package kd.bos.newdevportal.entity.designer.rules;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.rule.FormRuleActionType;
import kd.bos.metadata.form.rule.FormRuleActionTypeCache;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListCardViewAp;
import kd.bos.metadata.list.ListGridViewAp;

/**
 * 业务规则
 */
public class BusinessRulesPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener, HyperLinkClickListener {
	/** 前置条件 单据规则*/
	protected static final String entryKey = "entryentity";
	/** 执行动作 单据规则*/
	protected static final String trueEntryKey = "trueentryentity";
	/** 否则动作 单据规则*/
	static final String falseEntryKey = "falseentryentity";

	/** 服务类型，传递给动作编辑界面*/
	private int serviceType = 1;

	/**
	 * Sent as the serviceType custom parameter to both action edit forms opened by ruleAdd and
	 * ruleUpdate; it starts at 1 and can be changed with setServiceType before a form is opened.
	 */
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	
	/**
	 * 根据条件 将表格的选中事件 注册至指定表格中
	 * @param entryKey
	 */
	private void addEntryGridRowClickListener(String entryKey) {
		// The cast has no null check, so the named grid must exist on the form; isEntryGridExist
		// is used first for grids that may be absent.
		EntryGrid falseEntryGrid = (EntryGrid) getControl(entryKey);
		falseEntryGrid.addRowClickListener(this);
		// Only the main precondition grid also gets the hyperlink listener, whose handler switches
		// to the action tab.
		if("entryentity".equals(entryKey)) {
			falseEntryGrid.addHyperClickListener(this);
		}
	}
	/**
	 * 返回entryKey指定的表格是否存在 
	 * @param entryKey
	 * @return 存在  true   不存在   false
	 */
	private boolean isEntryGridExist(String entryKey) {
		EntryGrid falseEntryGrid = (EntryGrid) getControl(entryKey);
		return falseEntryGrid != null;
	}
	@Override
    public void initialize() {
		// click itself acts only on btnok, predescription and detail; the other keys are
		// dispatched by itemClick.
		this.addClickListeners("add","update","delete","up","down",
				"btnok","detail","trueadd","truedelete","trueupdate","falseadd","falsedelete"
				,"falseupdate","predescription");
		// The main and true grids are required here, while the false grid is optional and is
		// registered only when present.
		addEntryGridRowClickListener(entryKey);
		addEntryGridRowClickListener(trueEntryKey);
		
		if( isEntryGridExist(falseEntryKey) ) {
			addEntryGridRowClickListener(falseEntryKey);
		}
		
		this.addItemClickListeners("advcontoolbarap","advcontoolbarap1","advcontoolbarap2");
	}
	@Override
	public void afterCreateNewData(EventObject e) {
		// entityMetaJson is a JSON string whose first Items element holds the Rules array; its
		// Name is stored as billname on every loaded row.
		Object entityMetaJson = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		JSONObject jo = JSON.parseObject(entityMetaJson.toString());
		List<Map<String,Object>> context = (List<Map<String,Object>>) jo.get("Items");
		String id = jo.get("Name").toString();
		Object actions = null;
		// A missing Items list or a null first item ends loading, leaving the grid empty.
		try {
			actions = context.get(0).get("Rules");
		} catch (NullPointerException evt) {
			return;
		}
		// Blank or empty Rules also leave the grid empty, so the action grids are not filled.
		if(StringUtils.isBlank(actions) || ((List<Map<String,Object>>)actions).size() < 1) {
			return;
		}
		
		List<Map<String,Object>> ops = (List<Map<String,Object>>)actions; 
		// The entry row type's properties are used to test for the optional description and
		// enabled columns.
		DataEntityPropertyCollection props = this.getModel().getEntryEntity(entryKey).getDynamicObjectType().getProperties();
		for (Map<String,Object> op : ops) {
			int rowKey = this.getModel().createNewEntryRow(entryKey);
			this.getModel().setValue("billname",id,rowKey);
			// id is checked on the model, while description and enabled are checked on the entry
			// row type; in every case a column is written only when it exists.
			if (this.getModel().getProperty("id") != null) {
				this.getModel().setValue("id",op.get("Id"),rowKey);
			}
			if(props.get("description") != null) {
				this.getModel().setValue("description",op.get("Description"),rowKey);
			}
			this.getModel().setValue("precondition",op.get("PreCondition"),rowKey);
			this.getModel().setValue("predescription",op.get("PreDescription"),rowKey);
			if(props.get("enabled") != null) {
				// A rule with no Enabled flag loads as enabled, matching returnDataToParent, which
				// also defaults Enabled to true.
				this.getModel().setValue("enabled",
						op.get("Enabled") == null ? true : op.get("Enabled"),rowKey);
			}
			// Each rule keeps its actions as JSON text in its own row; a missing list becomes
			// "[]", so later parsing yields an empty list instead of failing.
			this.getModel().setValue("trueactions",
					op.get("TrueActions") == null?"[]":SerializationUtils.toJsonString(op.get("TrueActions"))  ,rowKey);
			// falseactions is written only when the model declares the false action entry.
			if(this.getModel().getDataEntityType().getProperties().get(falseEntryKey) != null) {
			this.getModel().setValue("falseactions",
						op.get("FalseActions") == null?"[]":SerializationUtils.toJsonString(op.get("FalseActions")) ,rowKey);
			}
		}
		// Only the focused rule's actions are expanded into the action grids, using row 0 when
		// focus is -1 or 0; other rules are expanded later by selRowEvent on row click.
		EntryGrid grid = (EntryGrid) this.getControl(entryKey);
		int currentRow = grid.getEntryState().getFocusRow();
		if (currentRow <= 0) {
			currentRow = 0;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		IDataModel model = this.getModel();
		map.put("TrueActions", model.getValue("trueactions", currentRow));
		if(this.getModel().getDataEntityType().getProperties().get(falseEntryKey) != null) {
			map.put("FalseActions", model.getValue("falseactions", currentRow));
		}
		
		createConditionData(map);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		// 表格默认选择第一行 当前点击行
		EntryGrid grid = (EntryGrid) this.getControl(entryKey);
		// The focus row, or row 0 when focus is -1 or 0, is selected so that the highlighted rule
		// matches the actions loaded in afterCreateNewData.
		int currentRow = grid.getEntryState().getFocusRow(); 
		if (currentRow <= 0) {
			currentRow = 0;
			int selectRow[] = { currentRow };
			grid.selectRows(selectRow, currentRow);
		}else {
			int selectRow[] = { currentRow };
			grid.selectRows(selectRow, currentRow);
		}
	}

	//附加参数
	protected void attachParameter(FormShowParameter parameter) {
		// Passes the Items list to the child form as context, and passes the first item's PkId as
		// controlId only when its _Type_ names one of the checked control classes.
		Object mtj = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		JSONObject jo = JSON.parseObject(mtj.toString());
		List<List<Map<String,Object>>> context = (List<List<Map<String,Object>>>) jo.get("Items");
		String controlId = ((Map)(Object)context.get(0)).get("PkId").toString();
		String clzName = ((Map)(Object)context.get(0)).get("_Type_").toString();
		parameter.setCustomParam("context",context);
		String prefix = null;
		// Maps the short type name to its package; any other type returns with context already set
		// but without controlId.
		switch (clzName) {
		case "EntryAp":
			prefix = "kd.bos.metadata.form.control.";break;
		case "ListGridViewAp":	
		case "CardRowPanelAp":
		case "ListCardViewAp":
			prefix = "kd.bos.metadata.list.";break;
		case "CardEntryRowAp":
		case "SubCardEntryAp":
			prefix = "kd.bos.metadata.form.cardentry.";break;
		default:
			return;
		}
		try {
			// The class is instantiated by reflection so the instanceof test can confirm its type;
			// controlId is set only for an instance of one of the five checked types.
			Class clz = Class.forName(prefix+clzName);
			Object newInst = clz.newInstance();
			if(newInst instanceof EntryAp 
					|| newInst instanceof ListCardViewAp
					|| newInst instanceof ListGridViewAp
					|| newInst instanceof CardRowPanelAp
					|| newInst instanceof CardEntryRowAp) {
				parameter.setCustomParam("controlId", controlId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.getView().showErrorNotification(
					ResManager.loadKDString("规则出现错误。", "RulesPlugin_0", "bos-designer-plugin", new Object[0]));
		}
		
	}
	
	/**
	 * 当新增规则时的规则
	 */
	private void add() {
		// Appends an empty rule and selects it, then clears the action grids, because they show
		// the selected rule's actions and the new rule has none.
		int rowKey =this.getModel().createNewEntryRow(entryKey);
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
		grid.getEntryState().selectRow(rowKey);
		this.getModel().deleteEntryData(trueEntryKey);
		if( isEntryGridExist( falseEntryKey ) ) {
			this.getModel().deleteEntryData(falseEntryKey);
		}
	} 
	/**
	 * 打开动作规则编辑界面，新增执行动作或否则动作
	 * @param key 回调标识 "trueadd" 或 "falseadd"
	 */
	protected void ruleAdd(String key) {
		// Opens the action edit form modally; the callback id is the bare key, trueadd or
		// falseadd, which closedCallBack matches exactly to append a new action row.
		Map<String,Object> para = new HashMap<String,Object>();
		//动作规则编辑单据
		para.put("formId", "bos_devpn_serviceedit");
		Object jv = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		JSONObject jo = JSON.parseObject(jv.toString());
		// metaType comes from the entity JSON's _Type_ here, whereas ruleUpdate forwards this
		// form's own metaType custom parameter.
		String metaType = jo.get("_Type_").toString();
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, key));
		showParameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
		this.attachParameter(showParameter);
		
		showParameter.setCustomParam("metaType", metaType);
		showParameter.setCustomParam("serviceType", getServiceType());
		this.getView().showForm(showParameter);
	}
	/**
	 * 执行动作规则  否则动作规则 的修改方法
	 * @param update 控件的事件KEY
	 * @param entryKey 需要操作的表格控件
	 * @param ruleName 存储 动作描述 的列内码名称
	 * @param ruleId   存储 动作ID 的 列内码名称
	 * @param expression 存储 表达式 的 列内码名称
	 * @param ret        存储 事件类型 的 列内码名称
	 */
	protected void ruleUpdate(String update,String entryKey,String ruleName,String ruleId,String expression,String ret) {
		// Sends the focused action row's name, id, expression JSON and event type to the edit form
		// under RuleName, RuleId, Expression and RET.
		Map<String,Object> currentRow = new HashMap<String,Object>();
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
		if(grid == null) {
			return;
		}
		int selectRows = grid.getEntryState().getFocusRow();
		int count = this.getModel().getEntryRowCount(entryKey);
		// Focus -1 means no row is focused; an empty grid also blocks editing, and a tip is shown
		// in both cases.
		if(selectRows <= -1 || count <= 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择规则", "RulesPlugin_1", "bos-designer-plugin", new Object[0]));
		} else {
			IDataModel rowData = this.getModel();
			if(rowData != null) {
				currentRow.put("RuleName", rowData.getValue(ruleName,selectRows));
				currentRow.put("RuleId", rowData.getValue(ruleId,selectRows));
				currentRow.put("Expression", rowData.getValue(expression,selectRows));
				currentRow.put("RET", rowData.getValue(ret,selectRows));
				
				FormShowParameter parameter = new FormShowParameter();
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				parameter.setFormId("ide_serviceedit");
				parameter.setCustomParam("value", currentRow);
				parameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
				// The callback id encodes the edited row, e.g. trueupdate&2; closedCallBack splits
				// it on & to write back to row 2, and saveActions uses it to replace entry 2 of
				// the list.
				parameter.setCloseCallBack(new CloseCallBack(this, update+"&"+selectRows));
				this.attachParameter(parameter);
				parameter.setCustomParam("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
				parameter.setCustomParam("serviceType", getServiceType());
				this.getView().showForm(parameter);
				
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("请选择规则", "RulesPlugin_1", "bos-designer-plugin", new Object[0]));	
			}
		}
		
	}
	
	/**
	 * 前置条件规则以及执行动作规则的删除 回调的是单独处理
	 */
	protected void delete() {
		// Removes the selected rules, clearing the action grids first because they show the
		// focused rule's actions, which may belong to a deleted row.
		EntryGrid grid = (EntryGrid) this.getView().getControl(entryKey);
		int selectRows[] = grid.getEntryState().getSelectedRows();
		if (selectRows != null && selectRows.length > 0) {
			this.getModel().deleteEntryData(trueEntryKey);
			if( isEntryGridExist( falseEntryKey ) ) {
				this.getModel().deleteEntryData(falseEntryKey); 
			}
			
			this.getModel().deleteEntryRows(entryKey, selectRows);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("请选择规则", "RulesPlugin_1", "bos-designer-plugin", new Object[0]));
		}
        // Whether or not anything was deleted, row 0's actions are reloaded while rules remain, so
        // the action grids follow the first rule.
        int count = this.getModel().getEntryRowCount(entryKey);
        if(count > 0) {
        	selRowEvent(0);
        }
	}
	/**
	 * 执行动作规则的删除  否则动作规则的删除
	 * @param entryKey 需要删除的表格控件
	 */
	protected void delete(String entryKey) {
		// Removes only action rows; the caller must then re-serialize the grid into the rule row,
		// which itemClick does through saveActions.
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
		int selectRows[] = grid.getEntryState().getSelectedRows();
		if (selectRows != null && selectRows.length > 0) {
			this.getModel().deleteEntryRows(entryKey, selectRows);
		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先选择规则", "RulesPlugin_2", "bos-designer-plugin", new Object[0]));
		}
	}
	/**
	 * 通用的上移方法
	 * @param entryKey 
	 */
	private void up(String entryKey) {
		// A null grid is skipped silently, and only the first selected index is checked against
		// the top boundary.
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
		if(grid == null) {
			return;
		}
		int rowsIndex[] = grid.getEntryState().getSelectedRows();
		// e.g. with rows 0 and 2 selected, the move is refused because index 0 cannot move up;
		// with row 2 alone, the model moves it to index 1.
		if (rowsIndex.length >= 1 && rowsIndex[0] >= 0) {
			if (rowsIndex.length > 0 && rowsIndex[0] == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("已经为第一行。", "RulesPlugin_4", "bos-designer-plugin", new Object[0]), 1000);
				return;
			}
			this.getModel().moveEntryRowsUp(entryKey, rowsIndex);
		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择单据体项。", "RulesPlugin_3", "bos-designer-plugin", new Object[0]));
		}
	}
	/**
	 * 通用的下移方法
	 * @param entryKey
	 */
	private void down(String entryKey) {
		// Refuses when the first selected index is already the last row: with 3 rows and row 2
		// selected, the tip shows and nothing moves.
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
		if(grid == null) {
			return;
		}
		int rowsIndex[] = grid.getEntryState().getSelectedRows();
		int rowLength = this.getModel().getEntryRowCount(entryKey);
		if (rowsIndex.length >= 1 && rowLength > 0) {
			if (rowsIndex.length > 0 && rowsIndex[0] == rowLength - 1) {
				this.getView().showTipNotification(
						ResManager.loadKDString("已经为最后一行", "RulesPlugin_6", "bos-designer-plugin", new Object[0]), 1000);
				return;
			}
			this.getModel().moveEntryRowsDown(entryKey, rowsIndex);
		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择单据体项", "RulesPlugin_5", "bos-designer-plugin", new Object[0]), 1000);
		}
	}
	/**
	 * 获得表达式操作界面的参数值信息
	 */
	protected FormShowParameter getFormShowParameter(String  condition) {
		// Builds the modal precondition editor for the focused rule, passing its predescription
		// and precondition as value and the whole entity JSON as metaDataJson.
		AbstractGrid entryGrid = (AbstractGrid) this.getView().getControl(entryKey);
		int entrySelRow = entryGrid.getEntryState().getFocusRow(); //表格当前选中行
		Map<String,Object> clientParam = this.getView().getFormShowParameter().getCustomParams();// 获取表单自定义参数
		Map<String,Object> clientParams = JSON.parseObject(clientParam.get("entityMetaJson").toString());
		
		Map<String,Object> para = new HashMap<String,Object>();//表达式界面参数
		Map<String,Object>  currentPreDate = new HashMap<String,Object>();//当前行的前置描述与前置条件
		currentPreDate.put("RuleDescription", this.getModel().getValue("predescription", entrySelRow));
		currentPreDate.put("RuleCondition", this.getModel().getValue("precondition", entrySelRow));
		para.put("formId", "bos_devpn_precondition");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para); 
		showParameter.getOpenStyle().setShowType(ShowType.Modal); 
		// The callback id is condition&row, e.g. predescription&1, which closedCallBack uses to
		// write the result into rule row 1.
		showParameter.setCloseCallBack(new CloseCallBack(this,condition+"&"+entrySelRow)); 
		showParameter.setCustomParam("metaDataJson", clientParams);
		showParameter.setCustomParam("value", currentPreDate);
		showParameter.setCustomParam("context", clientParams.get("Items"));
		showParameter.setCustomParam("metaType", clientParams.get("_Type_"));
		// ruleFormId gives the editor the id of this rules form.
		showParameter.setCustomParam("ruleFormId", this.getView().getFormShowParameter().getFormId());
		return showParameter;
	}
	/**
	 * 弹出前置条件表达式界面
	 */
	protected void ruleCondition(String condition) {
		// Clears the client-side text of TextAreaField before the precondition editor opens.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty("TextAreaField", "text", "");
		FormShowParameter showParameter = getFormShowParameter(condition);
		this.getView().showForm(showParameter);
	}
	/**
	 * 加载单据界面规则数据  加载执行动作 否则动作
	 */
	private void createConditionData(Map<String,Object> ops) {
		// Expects TrueActions, and FalseActions when the false entry exists, as non-null JSON
		// strings, since toString is called on them directly.
		if (ops != null && ops.size() > 0) {
			List<Map<String, Object>> trueList = (List<Map<String, Object>>) SerializationUtils
					.fromJsonString(ops.get("TrueActions").toString(), List.class);
			if (trueList != null && trueList.size() > 0) {
				initEntity(trueList,trueEntryKey, "trueruleid", "truerulename", 
						"trueexpression","trueraiseeventtype");
			}
			
			// The false list is read only when the model declares the false entry; otherwise
			// FalseActions is never touched.
			if( this.getModel().getDataEntityType().getProperties().get( falseEntryKey ) != null ) {
				List<Map<String, Object>> falseList = (List<Map<String, Object>>) SerializationUtils
						.fromJsonString(ops.get("FalseActions").toString(), List.class);
				if (falseList != null && falseList.size() > 0) {
					initEntity(falseList, falseEntryKey,"falseruleid", "falserulename", 
							"falseexpression","falseraiseeventtype");
				}
			}
		}
	}
	//初始化表格数据
	private void initEntity(List<Map<String, Object>> trueList ,String entityName,
			String ruleId, String ruleName, String expName,String retName) {
		// Appends one row per action; the full action map is stored as JSON in the expression
		// column so that no field is lost.
		if (! isEntryGridExist( entityName ) ) {
			return;
		}
		for (int i = 0; i < trueList.size(); i++) {
			int rowKey = this.getModel().createNewEntryRow(entityName);
			FormRuleActionType tempMetaData = FormRuleActionTypeCache
					.geFormRuleActionType(trueList.get(i).get("ActionType").toString());
			if (tempMetaData != null) {
				this.getModel().setValue(ruleId, tempMetaData.getId(), rowKey);
				this.getModel().setValue(ruleName,
						trueList.get(i).get("Description") == null ? "" : trueList.get(i).get("Description").toString(),
						rowKey);
				this.getModel().setValue(retName,
						trueList.get(i).get("RET") == null ? "" : trueList.get(i).get("RET").toString(),
						rowKey);
			}
			this.getModel().setValue(expName, SerializationUtils.toJsonString(trueList.get(i)), rowKey);
		}
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// returnDataToParent runs on close as well as on btnok.
		super.beforeClosed(e);
		returnDataToParent();
	}
	
	/**
	 * 将单据界面规则数据 封装到实体传递给 编辑界面，让编辑界面显示
	 */
	protected void returnDataToParent(){
		// Rebuilds one map per rule in grid order, parsing each stored action JSON back into a
		// list.
		List<Map<String,Object>> ruleMapList = new ArrayList<Map<String,Object>>();
		DynamicObjectCollection collection = this.getModel().getEntryEntity(entryKey);
		//前置条件表格中必填项未填写的行序号
		int mustInput = -1;
		String mustContext = ResManager.loadKDString("规则描述", "RulesPlugin_7", "bos-designer-plugin", new Object[0]);
		for(DynamicObject obj : collection) {
			Map<String,Object> map = new HashMap<String,Object>();
			Object trueactions = obj.get("trueactions");
			if(!StringUtils.isBlank(trueactions)) {
				map.put("TrueActions",
						SerializationUtils.fromJsonString(obj.get("trueactions").toString(),List.class));
			}
			if(obj.getDataEntityType().getProperties().get("falseactions") != null) {
				Object falseactions = obj.get("falseactions");
				if(!StringUtils.isBlank(falseactions)) {
				map.put("FalseActions",SerializationUtils.fromJsonString(obj.get("falseactions").toString(),List.class));
				}
			}
			 // description is required only where that column exists, while predescription is
			 // required on every row.
			 boolean descriptionBlank = obj.getDataEntityType().getProperties().get("description") != null 
					 && StringUtils.isBlank(obj.get("description"));
			 // The loop stops at the first incomplete row, so only that row is reported and
			 // nothing is returned to the parent.
			 if(descriptionBlank || StringUtils.isBlank(obj.get("predescription"))) {
				 
				 // If description is absent or filled, the blank field must be predescription, so the
				 // message names that field instead.
				 if(!descriptionBlank) {
					mustContext = ResManager.loadKDString("前置描述", "RulesPlugin_8", "bos-designer-plugin", new Object[0]);
				 }
				 // seq is the row's sequence number, and it is the value shown to the user in the
				 // tip.
				 mustInput = obj.getInt("seq");
				break;
			}
			if(obj.getDataEntityType().getProperties().get("description") != null) {
				map.put("Description",obj.get("description"));
			}
			// A row without an id gets a new Uuid16, but only in the returned map; the grid row
			// itself keeps its empty id.
			if(this.getModel().getProperty("id") != null) {
				String id = (String)obj.get("id");
				if( StringUtils.isEmpty(id) ) {
					id = Uuid16.create().toString();
				}
				
				
				map.put("Id",id);
			}
			map.put("PreCondition", obj.get("precondition"));
			map.put("PreDescription", obj.get("predescription"));
			// Enabled defaults to true both when the column is missing and when its value is null,
			// so every returned map carries Enabled for getRuleAlias to parse.
			if(obj.getDataEntityType().getProperties().get("enabled") != null) {
				map.put("Enabled", obj.get("enabled") == null ? true : obj.get("enabled"));
			}else {
				map.put("Enabled", true);
			}
			ruleMapList.add(map);
		}
		// The tip is built from localized pieces around the seq and the field name, e.g. row 3
		// with the rule description named as required.
		if(mustInput > -1) {
			this.getView().showTipNotification(
					ResManager.loadKDString("第", "RulesPlugin_9", "bos-designer-plugin", new Object[0])+mustInput+
					ResManager.loadKDString("行”", "RulesPlugin_10", "bos-designer-plugin", new Object[0])
					+mustContext+ResManager.loadKDString("“必填", "RulesPlugin_11", "bos-designer-plugin", new Object[0]),2000);
			return;
		}
		Map<String,Object> para = new HashMap<String,Object>();
		// The rules are returned as an update of the Rules property on the item whose Id appears
		// in entityMetaJson.
		Object jvValue = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		JSONObject jo = JSON.parseObject(jvValue.toString());
		String itemId = jo.get("Id").toString();
		para.put("itemId", itemId);
		para.put("metaType", "entitymeta");
		para.put("propertyName", "Rules");
		para.put("value", ruleMapList);
		// An empty alias is sent as a tab character instead of an empty string.
		para.put("alias",getRuleAlias(ruleMapList).equals("") ? "\t":getRuleAlias(ruleMapList));
		this.getView().returnDataToParent(para);
		
	}
	/**
	 * 返回规则说明：按照规则顺序，将启用规则的描述（无描述时取前置描述）以分号合并显示
	 * @return 规则描述
	 */
	protected Object getRuleAlias( List<Map<String,Object>> ruleMapList ) {
		// Joins the descriptions of enabled rules with "; ". For example, with A enabled, B
		// disabled and C enabled, the result is "A; C".
		if( ruleMapList == null || ruleMapList.isEmpty() ) {
			return "";
		}
		
		List<Map<String,Object>> ops = ruleMapList; 
		StringBuilder alias = new StringBuilder();
		for (Map<String,Object> op : ops) {
			boolean enabled = Boolean.parseBoolean(op.get("Enabled").toString());
			// Description is used when present, otherwise PreDescription; rows that passed the
			// check in returnDataToParent always have a non-blank PreDescription.
			String description =  op.get("Description") == null ? op.get("PreDescription").toString() : op.get("Description").toString();
			if(enabled) {
				// For the first enabled rule the builder is empty, so an empty prefix is appended;
				// each later rule is preceded by the separator.
				alias.append( alias.length() == 0 ? alias.toString():"; " ).append(description);
			}
		}
		return alias.toString();
	}
	
	@Override
	public void click(EventObject evt) {
		// btnok returns the rules to the parent, and predescription opens the precondition editor
		// for the focused rule.
		String key = ((Control) evt.getSource()).getKey();
		if(key.equals("btnok")) {
			returnDataToParent();
		}else if (key.equals("predescription")) {
			ruleCondition("predescription");
		}else if (key.equals("detail")) {
			this.getView().showErrorNotification("sd");
		}
	}
	/**
	 * 前置条件与动作规则编辑界面回调事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// A null return means the child form closed without data, so nothing changes.
		if(e.getReturnData() == null) {
			return;
		}
		Map<String, Object> ruleMap = (Map<String, Object>) e.getReturnData();
		if(this.getView().getControl(trueEntryKey) != null) {
			this.getView().updateView(trueEntryKey);
		}
		if( this.getView().getControl(falseEntryKey) != null) {
			this.getView().updateView(falseEntryKey);
		}
		// A predescription&row id writes the edited description and condition back into that rule
		// row.
		if (e.getActionId().startsWith("predescription") ) { 
			
		    int rowKey=Integer.parseInt(e.getActionId().split("&")[1]);
		    this.getModel().setValue("predescription", ruleMap.get("RuleDescription"),rowKey);
			this.getModel().setValue("precondition", ruleMap.get("RuleCondition"),rowKey);
		    
		}else if("trueadd".equalsIgnoreCase(e.getActionId())) {
			int rowKey = this.getModel().createNewEntryRow(trueEntryKey);
			this.getModel().setValue("truerulename", ruleMap.get("Description"), rowKey);
			this.getModel().setValue("trueruleid", ruleMap.get("Id"), rowKey);
			this.getModel().setValue("trueraiseeventtype", ruleMap.get("RaiseEventType"), rowKey);
			// The child must return a non-null Expression, since toString is called on it.
			this.getModel().setValue("trueexpression", ruleMap.get("Expression").toString(), rowKey);
			saveColumnData(ruleMap);
			saveActions(e.getActionId(),trueEntryKey,ruleMap,
					"trueactions", "truerulename","trueexpression","trueraiseeventtype");
			
		}else if("falseadd".equalsIgnoreCase(e.getActionId())) {
			int rowKey = this.getModel().createNewEntryRow(falseEntryKey);
			this.getModel().setValue("falserulename", ruleMap.get("Description"), rowKey);
			this.getModel().setValue("falseruleid", ruleMap.get("Id"), rowKey);
			this.getModel().setValue("falseraiseeventtype", ruleMap.get("RaiseEventType"), rowKey);
			this.getModel().setValue("falseexpression", ruleMap.get("Expression").toString(), rowKey);
			
			saveColumnData(ruleMap);
			saveActions(e.getActionId(),falseEntryKey,ruleMap,
					"falseactions", "falserulename","falseexpression","falseraiseeventtype");
		}else if(e.getActionId().startsWith("trueupdate")) {
			int rowKey=Integer.parseInt(e.getActionId().split("&")[1]);
			this.getModel().setValue("truerulename", ruleMap.get("Description"), rowKey);
			this.getModel().setValue("trueruleid", ruleMap.get("Id"), rowKey);
			this.getModel().setValue("trueraiseeventtype", ruleMap.get("RaiseEventType"), rowKey);
			this.getModel().setValue("trueexpression", ruleMap.get("Expression").toString(), rowKey);
			saveActions(e.getActionId(),trueEntryKey,ruleMap,
					"trueactions", "truerulename","trueexpression","trueraiseeventtype");
			
		}else if(e.getActionId().startsWith("falseupdate")) {
			int rowKey=Integer.parseInt(e.getActionId().split("&")[1]);
			this.getModel().setValue("falserulename", ruleMap.get("Description"), rowKey);
			this.getModel().setValue("falseruleid", ruleMap.get("Id"), rowKey);
			this.getModel().setValue("falseraiseeventtype", ruleMap.get("RaiseEventType"), rowKey);
			this.getModel().setValue("falseexpression", ruleMap.get("Expression").toString(), rowKey);
			saveActions(e.getActionId(),falseEntryKey,ruleMap,
					"falseactions", "falserulename","falseexpression","falseraiseeventtype");
			
		}
	}
	/**
	 * Converts a returned action into its stored form: the Expression JSON parsed to a map, with
	 * Description and RET overlaid when they are non-blank. It returns null when Expression is
	 * blank.
	 */
	private Map<String, Object> saveColumnData(Map<String, Object> ruleMap) {
		Object actions = ruleMap.get("Expression");
		Map<String,Object> actionMap = null;
		if(!StringUtils.isBlank(actions)) {
			actionMap = SerializationUtils.fromJsonString(actions.toString(), Map.class);
			if(!StringUtils.isBlank(ruleMap.get("Description"))) {
				actionMap.put("Description", ruleMap.get("Description"));
			}
			if(!StringUtils.isBlank(ruleMap.get("RaiseEventType"))) {
				actionMap.put("RET", ruleMap.get("RaiseEventType"));
			}
		}
		return actionMap;
	}
	/**
	 * Serializes every row of an action grid into a JSON list and stores it in actionKey of the
	 * focused rule, keeping the rule row in step with the grid.
	 */
	void saveActions(String key,String actionEntryKey,Map<String,Object> ruleMap
			,String actionKey,String ruleName,String expression,String ret){
		List<Map<String,Object>> actionList = new ArrayList<Map<String,Object>>();
		// The main grid's focus row decides which rule receives the list.
		EntryGrid entryGrid = (EntryGrid) getControl( entryKey ); //这里取前置条件主表格
		if ( entryGrid == null ) {
			return;
		}
		int entryIndex = entryGrid.getEntryState().getFocusRow(); //表格当前选中行
		
		int rowCount = this.getModel().getEntryRowCount(actionEntryKey);
		for (int i = 0; i < rowCount; i++) {
			DynamicObject trueObj = this.getModel().getEntryRowEntity(actionEntryKey, i);
			// With a key like trueupdate&1, row 1 is taken from ruleMap rather than read from the
			// grid; keys without &, such as add and delete, read every row from the grid.
			if(key.split("&").length > 1) {
				int rowKey = Integer.parseInt(key.split("&")[1]);
				if(i==rowKey) {
					actionList.add(saveColumnData(ruleMap));
					continue;
				}
			}
			Object trueactions = trueObj.get(expression);
			// Rows with a blank expression are left out of the list.
			if(!StringUtils.isBlank(trueactions)) {
				Map<String, Object> trueMap = SerializationUtils.fromJsonString(trueactions.toString(),
						Map.class);
				
				// Non-blank grid columns override the name and event type stored inside the
				// expression JSON.
				if(!StringUtils.isBlank(trueObj.get( ruleName))) {
					trueMap.put("Description", trueObj.get(ruleName));
				}
				if(!StringUtils.isBlank(trueObj.get(ret))) {
					trueMap.put("RET", trueObj.get(ret));
				}
				actionList.add(trueMap);
			}
		}
		this.getModel().setValue(actionKey, SerializationUtils.toJsonString(actionList),entryIndex);
	}
	/**
	 * 工具栏增删除上移下移事件监听
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		// Every item except add needs at least one rule and a focused rule, because the action
		// grids and saveActions work on the focused rule.
		String key = evt.getItemKey();
		EntryGrid entryGrid = (EntryGrid) getControl( entryKey );
		int index = entryGrid.getEntryState().getFocusRow();
		int count = this.getModel().getEntryRowCount(entryKey);
        if(!"add".equals(key)){
            if(count < 1) {
    			this.getView().showTipNotification(ResManager.loadKDString("请添加规则条件。", "RulesPlugin_12", "bos-designer-plugin", new Object[0]));
                return;
            }
            
            if(index < 0) {
    			this.getView().showTipNotification(ResManager.loadKDString("请选择规则行。", "RulesPlugin_13", "bos-designer-plugin", new Object[0]));
            	return;
            }
        }
		if ("add".equals(key)) {
			add();
		}else if ("trueadd".equals(key) || "falseadd".equals(key)) {
			ruleAdd(key);
		}else if ("delete".equals(key)) {
			delete();
		}else if ("truedelete".equals(key)) {
			delete(trueEntryKey);
			// An empty map is enough here, because the delete key has no & and saveActions only
			// re-reads the remaining rows.
			Map<String,Object> ruleMap = new HashMap<String, Object>();
			saveActions(key,trueEntryKey,ruleMap,"trueactions",
					"truerulename","trueexpression","trueraiseeventtype");
			
		}else if ("falsedelete".equals(key)) {
			delete(falseEntryKey);
			Map<String,Object> ruleMap = new HashMap<String, Object>();
			saveActions(key,falseEntryKey,ruleMap,"falseactions",
					"falserulename","falseexpression","falseraiseeventtype");
			
		}else if ("trueupdate".equalsIgnoreCase(key)) {
			ruleUpdate(key,trueEntryKey,"truerulename","trueruleid","trueexpression","trueraiseeventtype");
		}else if ("falseupdate".equalsIgnoreCase(key)){
			ruleUpdate(key,falseEntryKey,"falserulename","falseruleid",
					"falseexpression","falseraiseeventtype");
			
		}else if ("up".equals(key)) {
			// After the move, actions are loaded for the index just above the first selected row
			// as read after the move; e.g. a read index of 2 loads rule 1.
			up(entryKey);
			AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
			int rowsIndex[] = grid.getEntryState().getSelectedRows();
			if (rowsIndex.length > 0) {
				selRowEvent(rowsIndex[0]-1);
			}
		}else if ("trueup".equalsIgnoreCase(key)) {
			up(trueEntryKey);
		}else if ("falseup".equalsIgnoreCase(key)) {
			up(falseEntryKey);
		}else if ("down".equals(key)) {
			down(entryKey);
			AbstractGrid grid = (AbstractGrid) this.getView().getControl(entryKey);
			int rowsIndex[] = grid.getEntryState().getSelectedRows();
			// The check keeps the loaded index within the rule rows.
			if (rowsIndex.length > 0 && rowsIndex[0] + 1 < this.getModel().getEntryRowCount(entryKey)) {
				selRowEvent(rowsIndex[0]+1);
			}
		}else if ("truedown".equalsIgnoreCase(key)) {
			down(trueEntryKey);
		}else if ("falsedown".equalsIgnoreCase(key)) {
			down(falseEntryKey);
		}
	}
	/**
	 * 表格选中事件响应   修改面板的默认选中修改规则
	 * @param selectRows 当前选中的是哪行
	 */
	private void selRowEvent(int selectRows) {
		// Replaces both action grids' contents with the actions stored in the given rule row;
		// negative rows are ignored.
		if(selectRows < 0) {
			return;
		}
		IDataModel rowData = this.getModel();
		this.getModel().deleteEntryData(trueEntryKey);
		if( isEntryGridExist( falseEntryKey ) ) {
			this.getModel().deleteEntryData(falseEntryKey);
			Object falseactions = rowData.getValue("falseactions",selectRows);
			// Blank or null JSON is treated as an empty array, so a rule with no actions just
			// leaves the grid empty.
			if(falseactions == null || StringUtils.isBlank(falseactions)) {
				falseactions = "[]";
			}
			List<Map<String,Object>> falseList = (List<Map<String,Object>> )SerializationUtils.fromJsonString(falseactions.toString(),List.class);
			if (falseList != null && falseList.size() > 0) {
				initEntity(falseList, falseEntryKey, "falseruleid", "falserulename", "falseexpression","falseraiseeventtype");
			}
		}
		Object trueactions = rowData.getValue("trueactions",selectRows);
		if(trueactions == null || StringUtils.isBlank(trueactions)) {
			trueactions = "[]";
		}
		List<Map<String,Object>> trueList = (List<Map<String,Object>> )SerializationUtils.fromJsonString(trueactions.toString(),List.class);
		if (trueList != null && trueList.size() > 0) {
            initEntity(trueList, trueEntryKey, "trueruleid", "truerulename", "trueexpression","trueraiseeventtype");
		}
	}
	/**
	 * 表格选中事件
	 */
	@Override
	public void entryRowClick(RowClickEvent e) {
		// Only clicks on the main grid reload the action grids; clicks on action rows change
		// nothing here.
		if(e.getSource() != null) {
			EntryGrid entryGrid = (EntryGrid) e.getSource();
			if(entryKey.equals(entryGrid.getKey())) {
				selRowEvent(e.getRow());
			}
		}
	}
	/**
	 * 表格双击事件
	 */
	@Override
	public void entryRowDoubleClick(RowClickEvent e) {
		// Double-clicking an action row opens its edit form in the same way as the update items.
		if(e.getSource() != null) {
			EntryGrid entryGrid = (EntryGrid) e.getSource();
			if(entryKey.equals( entryGrid.getKey() ) ) {
				selRowEvent(e.getRow());
			}else if(trueEntryKey.equals( entryGrid.getKey() )) {
				ruleUpdate("trueupdate",trueEntryKey,"truerulename","trueruleid","trueexpression","trueraiseeventtype");
			}else if(falseEntryKey.equals( entryGrid.getKey() )) {
				ruleUpdate("falseupdate",falseEntryKey,"falserulename","falseruleid","falseexpression","falseraiseeventtype");
			}
		}
	}
	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		// A hyperlink click in the main grid switches the tabap container to the rule_action tab.
		Tab tab = (Tab) this.getView().getControl("tabap");
		tab.activeTab("rule_action");
	}
	
}
