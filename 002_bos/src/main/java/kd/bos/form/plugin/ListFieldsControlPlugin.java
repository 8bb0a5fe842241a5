/*
 * Drives a dialog where a user arranges the columns of a list and picks summary fields, then hands
 * the choices back to the opening form. Column rows are built from the listColumns custom
 * parameter, or from factorySetColumns after a reset, and summary rows from decimal properties
 * that have an alias; names in the product field filter are left out of both. Toolbar actions and
 * the property-change and move callbacks keep the frozen rows as an unbroken block at the top, and
 * keep the paired show/hide and freeze/unfreeze buttons in step with the data. The option tab
 * loads a parameter form once, on first selection. On OK that form is saved and serialized, column
 * and summary choices are stored as user settings, and all of it goes to the parent in one map,
 * with the page cache carrying the reset flag, option page id and option tab status between calls.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.operate.SetEntryBottom;
import kd.bos.form.operate.SetEntryTop;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.ViewCommonUtil;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ListFieldsControlPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static final String KEY_BUTTON_RESET = "reset";
    private static final String KEY_BUTTON_ALL_ACTIVE = "btnallactive";
    private static final String KEY_BUTTON_ALL_FIXED = "btnallfiexd";
    private static final String KEY_BUTTON_ALL_SHOW = "btnallshow";
    private static final String KEY_BUTTON_ALL_HIDE = "btnallhide";
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_BUTTON_MOVE_UP = "btnmoveup";
    private static final String KEY_BUTTON_MOVE_DOWN = "btnmovedown";
    private static final String KEY_BUTTON_ONLY_SHOW_HEADER = "btonlyshowheader";
    private static final String KEY_CONTROL_TAB = "tabap";
    /**
     * Name of the per-row freeze flag; the propertyChanged and move handlers keep rows with it
     * true as a contiguous block starting at row 0.
     */
    private static final String KEY_FREEZE = "ffixed";
    /**
     * The move handlers read the row property at this index and treat it as the freeze flag, so it
     * must match where ffixed sits in the row's property list.
     */
    private static final int KEY_FREEZE_COL_INDEX = 5;
    // 列表选项控制TabKey
    private static final String OPTIONTAB = "optiontab";
    private static final String ENTITYID = "entityId";
    /**
     * Page-cache key holding the page id of the option form, written in tabSelected and read again
     * on OK to find that view.
     */
    private static final String LISTOPTIONPAGEID = "listOptionPageId";
    /**
     * Row flag that addListColumn reads as hidden: true means the column is hidden, which is why
     * the hide-all action sets it to true on every row.
     */
    private static final String FVISIBLE = "fvisible";
    /**
     * Page-cache flag: "true" makes the next column fill use factorySetColumns; initGridControl
     * sets it back to "false" when it finishes.
     */
    private static final String ISRESET = "isReset";
    private static final String ENTRYENTITY = "entryEntity";
    private static final String SUMFIELDSENTRY = "sumfieldsentry";
    private static final String ISLOOKUP = "isLookup";
    private static final String LISTFIELDKEY = "listFieldKey";
    private static final String FWIDTH = "fwidth";
    private static final String WIDTH ="width";
    private static final String FVISIBLEVALUE ="fvisiblevalue";
    private static final String VISIBLE = "visible";
    private static final String CHECKED = "checked";
    private static final String KEY_BUTTON_SET_TOP = "btnsettop" ;
    private static final String KEY_BUTTON_SET_BOTTOM = "btnsetbottom";

    @Override
    public void registerListener(EventObject e) {
        // Toolbar items reach itemClick, the OK and cancel buttons reach click, and tab switches
        // reach tabSelected.
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("btnok");
        this.addClickListeners("btncancel");
        Tab tab = this.getControl(KEY_CONTROL_TAB);
        tab.addTabSelectListener(this);
        super.registerListener(e);
    }
    private boolean isOptionTabInitComplete() {
       // The cache stores the flag as a string; a missing entry becomes "null", which parses to
       // false.
       Object result= this.getPageCache().get("optiontabinit");
       return Boolean.parseBoolean(String.valueOf(result));
    }
    private void updateOpTabInitStatus(boolean status){
        this.getPageCache().put("optiontabinit", String.valueOf(status));
    }
    @Override
    public void tabSelected(TabSelectEvent paramTabSelectEvent) {
        // The option form is loaded lazily on the first selection of the option tab; the init flag
        // is set only when the form is actually shown, so a form with no list user option, or one
        // that is not a list, is checked again on each later selection.
        if (OPTIONTAB.equals(paramTabSelectEvent.getTabKey())) {
            // 如果已经初始化过一次，不需要重复初始化
            if (isOptionTabInitComplete()) {
                return;
            }
            String option = null;
            String formId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
            FormConfig listConfig = FormMetadataCache.getListFormConfig(formId);
             if (listConfig != null) {
                 option = listConfig.getListUserOption();
             }
            if (StringUtils.isNotBlank(option) && isList()) {
                ParameterShowParameter parameter = new ParameterShowParameter();
                // The option form opens inside this page's "option" container and learns which
                // list form it configures through bindformid; its page id is cached so OK can find
                // the view later.
                parameter.getOpenStyle().setShowType(ShowType.InContainer);
                parameter.setFormId(option);
                parameter.setCustomParam("bindformid", formId);
                parameter.getOpenStyle().setTargetKey("option");
                this.getPageCache().put(LISTOPTIONPAGEID, parameter.getPageId());
                this.getView().showForm(parameter);
                updateOpTabInitStatus(true);
            }
        }
    }
    @Override
	public void afterCreateNewData(EventObject e) {
        //非列表时隐藏列表选项Tab
        if(!isList()) {
        	this.getView().setVisible(false, OPTIONTAB);
        }
		initGridControl();
        super.afterCreateNewData(e);
		// Filling the grids writes through setValue, so the model is marked unchanged afterwards;
		// otherwise the freshly built data would count as a user edit.
		this.getModel().setDataChanged(false);
	}
    @Override
    public void afterBindData(EventObject e) {
        //检查列表选项是否为空
        String option = null;
        String formId = String.valueOf(this.getView().getFormShowParameter().getCustomParams().get(ENTITYID));
        FormConfig listConfig = FormMetadataCache.getListFormConfig(formId);
        if (listConfig != null) {
            option = listConfig.getListUserOption();
        }
        // The option tab stays visible only for a list whose list form config names a user option
        // form, the same test that gates loading in tabSelected.
        if (StringUtils.isBlank(option)||!isList()) {
            this.getView().setVisible(Boolean.FALSE, OPTIONTAB);
        }
        // Sets the paired toolbar buttons from the data just bound.
        showItemBar();
    }
    private String getEntityId() {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
        // The entityId parameter is a form id; its form config maps it to the entity type id used
        // for metadata and the product field filter.
        entityId = FormMetadataCache.getFormConfig(entityId).getEntityTypeId();
        return entityId;
    }
	/**
	 * Each pair of toolbar buttons acts as one toggle: if any row is frozen only unfreeze-all
	 * shows, otherwise only freeze-all; likewise any hidden row shows only show-all, otherwise
	 * only hide-all.
	 */
	private void showItemBar() {
        if(isExistValueInCol(KEY_FREEZE, Boolean.TRUE) ) {
           this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_ACTIVE);
           this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_FIXED);
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_ACTIVE);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_FIXED);
        }
        if(isExistValueInCol(FVISIBLE, Boolean.TRUE) ) {
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
        }
        }
	 /**
	  * Linear scan of the column rows using Objects.equals, so a null cell never matches
	  * Boolean.TRUE; an empty grid gives false.
	  */
	 private boolean isExistValueInCol(String key, Object value) {
		 DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
		 for (DynamicObject dynamicObject : dynamicObjectCollection) {
			if (Objects.equals(value, dynamicObject.get(key))) {
				return true;
			}
		 }
		 return false;
	 }
    @Override
    public void click(EventObject evt) {
       String key = ((Control) evt.getSource()).getKey();
       switch(key.toLowerCase()) {
         case "btnok":
             boolean isContainOption = false;
             // The option form exists only once its tab has been loaded; its parametersave
             // operation runs before this dialog's data is returned, and the option data is
             // included only when the view was found.
             if (isOptionTabInitComplete()) {
                 String listOptionPageId = this.getPageCache().get(LISTOPTIONPAGEID);
                 IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
                 if (listOptionView != null) {
                     listOptionView.invokeOperation("parametersave");
                     isContainOption = true;
                 }

             }
             closeAndreturnData(isContainOption);
             break;
         // Cancel closes the dialog without storing any setting or returning data to the parent.
         case "btncancel":
            this.getView().close();
            break;
         default:

       }
    }

    /**
     * Serializes the option form's data entity into a plain map, including non-database properties
     * and default values but leaving out complex properties. It is reached only when the option
     * view was found, which needs the tab loaded and so isList true; the empty map is the
     * not-a-list fallback.
     */
    private Map<String, Object> getOption() {
        String listOptionPageId = this.getPageCache().get(LISTOPTIONPAGEID);
        IFormView listOptionView = this.getView().getViewNoPlugin(listOptionPageId);
        Map<String, Object> map = null;
        if (isList()) {
            IDataModel optionModel = listOptionView.getService(IDataModel.class);
            DynamicObject dataEntity = optionModel.getDataEntity();
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer serializer = new DcJsonSerializer(binder);
            serializer.setSerializeComplexProperty(false);
            map = (Map) serializer.serializeToMap(dataEntity, null);
        } else {
            map = new HashMap<>();
        }
        return map;
    }



    @SuppressWarnings("unchecked")
	@Override
    public void itemClick(ItemClickEvent evt) {
      String key = evt.getItemKey();

      switch(key.toLowerCase()) {
        case "btnallhide":
            // Since fvisible true means hidden, after hiding every column the offered button
            // becomes show-all.
            toggleButton(FVISIBLE, true);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
            break;
        case "btnallshow":
            toggleButton(FVISIBLE, false);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
            break;

        case "btnallfiexd":
            // 启动初始化防止属性改变事件频繁触发
            this.getModel().beginInit();
            // toggleButton writes every row and refreshes the grid; updateViewAndRecoverSelectRows
            // then redraws the whole view while keeping the user's selection.
            toggleButton(KEY_FREEZE, true);
            this.getModel().endInit();
           // 更新并重新选中原来选中行
            updateViewAndRecoverSelectRows();
            break;

        case "btnallactive":
            // 启动初始化防止属性改变事件频繁触发
            this.getModel().beginInit();
            toggleButton(KEY_FREEZE, false);
            this.getModel().endInit();
            // 更新并重新选中原来选中行
             updateViewAndRecoverSelectRows();
            break;

        case "reset":
            // The flag makes initGridControl rebuild from factorySetColumns instead of the user's
            // columns; the user's stored setting under the entity id is cleared before the
            // rebuild.
            this.getPageCache().put(ISRESET, "true");
            String entityId = (String) this.getView().getFormShowParameter().getCustomParams().get(ENTITYID);
            UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), entityId);
            initGridControl();
            break;

        case KEY_BUTTON_ONLY_SHOW_HEADER:
        	 // Header rows end with fvisible false (shown) and every other row with true (hidden);
        	 // the cache and grid are refreshed because the rows are set directly rather than
        	 // through setValue.
        	 DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
 			for (DynamicObject dynamicObject : dynamicObjectCollection) {
 				// 只显示表头，仅仅是将隐藏状态改成true
 				if ( (boolean) dynamicObject.get("fisheader")) {
 					dynamicObject.set(FVISIBLE, false);
 				} else {
 					dynamicObject.set(FVISIBLE, true);
 				}
 			}
 			this.getModel().updateEntryCache(dynamicObjectCollection);
 			this.getView().updateView(ENTRYENTITY);
             break;
        case KEY_BUTTON_SET_BOTTOM:
            setButtom();
            break;

        case KEY_BUTTON_SET_TOP:
            setTop();
           break;
        // The move buttons do nothing in this switch; like every other key they still reach
        // super.itemClick.
        case KEY_BUTTON_MOVE_UP:
        case KEY_BUTTON_MOVE_DOWN:
        default:
            break;
      }
      super.itemClick(evt);
    }
    private void setTop() {
        SetEntryTop setEntryTop = new SetEntryTop(ENTRYENTITY,this.getView());
        setEntryTop.invokeOperation();
    }
    private void setButtom() {
        SetEntryBottom setEntryBottom = new SetEntryBottom(ENTRYENTITY,this.getView());
        setEntryBottom.invokeOperation();
    }
    /**
     * 拆分冻结行和解冻行，使解冻行始终排在冻结行之后
     */
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        //  根据标记确定解冻行起始点和冻结行结束点
        DynamicObjectCollection doc = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        if (doc == null || doc.isEmpty()) {
            return;
        }
        // After a row moves up, every row down to the last frozen one is frozen. Example: flags
        // [T,F,T,F] give lastIndex 2, so rows 0 to 2 become frozen, giving [T,T,T,F]; with no
        // frozen row lastIndex stays -1 and both loops are skipped.
        int lastIndex = -1;
        for (int i = 0; i < doc.size(); i ++) {
            DynamicObject obj = doc.get(i);
            if (Boolean.TRUE.equals(obj.get(KEY_FREEZE_COL_INDEX))){
            	lastIndex = i;
            }
        }
        // Writes happen inside beginInit/endInit so the freeze branch of propertyChanged does not
        // fire per row; the touched cells are then redrawn one by one.
        this.getModel().beginInit();
        // 应该使entry[0,lastIndex]的都是冻结行
        for (int i = 0; i <= lastIndex; i ++) {
        	if (Boolean.FALSE.equals(this.getModel().getValue(KEY_FREEZE, i))) {
        		this.getModel().setValue(KEY_FREEZE, Boolean.TRUE, i);
        	}
        }
        this.getModel().endInit();
        for (int i = 0; i <= lastIndex; i ++) {
        	this.getView().updateView(KEY_FREEZE, i);
        }
    }
    /**
     * 拆分冻结行和解冻行，使解冻行始终排在冻结行之后
     */
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        //  根据标记确定解冻行起始点和冻结行结束点
    	DynamicObjectCollection doc = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        if (doc == null || doc.isEmpty()) {
            return;
        }
        // After a row moves down, every row after the first unfrozen one is unfrozen. Example:
        // flags [T,F,T,F] give firstIndex 1, so rows 2 and 3 become unfrozen, giving [T,F,F,F].
        int firstIndex = doc.size();
        int size = doc.size();
        // Scanning from the end and overwriting on each match leaves firstIndex at the smallest
        // unfrozen index. It stays at the row count when every row is frozen, so nothing changes.
        for (int i = size - 1; i >= 0; i --) {
            DynamicObject obj = doc.get(i);
            if (Boolean.FALSE.equals(obj.get(KEY_FREEZE_COL_INDEX))){
                firstIndex = i;
            }
        }
        this.getModel().beginInit();
        // 应该使entry[firstIndex, size - 1]之后的都是解冻行
        for (int i = size - 1; i > firstIndex; i --) {
            if (Boolean.TRUE.equals(this.getModel().getValue(KEY_FREEZE, i))) {
                this.getModel().setValue(KEY_FREEZE, Boolean.FALSE, i);
            }
        }
        this.getModel().endInit();
        // The redraw range also includes firstIndex itself, although only later rows were written.
        for (int i = size - 1; i >= firstIndex; i --) {
        	this.getView().updateView(KEY_FREEZE, i);
        }
    }
    public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
        // Setting a row to the bottom is repaired the same way as a move down, and setting one to
        // the top like a move up.
        this.afterMoveEntryDown(e);
    }
    public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
        this.afterMoveEntryUp(e);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (KEY_FREEZE.equals(e.getProperty().getName())) {
            // Only the first change entry is read, and the rows to adjust are counted from the
            // grid's current row rather than from the change entry.
            ChangeData changeData = e.getChangeSet()[0];
            Boolean newValue = (Boolean) changeData.getNewValue();
            // 启动初始化防止属性改变事件频繁触发
            this.getModel().beginInit();
            int curIdx = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            // Freezing a row freezes every row with a lower index, and unfreezing one unfreezes
            // every row with a higher index, so frozen rows stay a prefix. Example: with 5 rows,
            // unfreezing row 2 sets rows 3 and 4 to false; freezing row 2 sets rows 1 and 0 to
            // true.
            if (newValue) {
                // 将所有序号小于curIdx设为冻结
                for (int i = curIdx - 1; i >= 0; i--) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            } else {
                // 将所有序号大于curIdx设为未冻结
                for (int i = curIdx + 1; i < this.getModel().getEntryRowCount(KEY_ENTRYENTITY); i++) {
                    this.getModel().setValue(KEY_FREEZE, newValue, i);
                }
            }
            this.getModel().endInit();
            // 更新并重新选中原来选中行
            updateViewAndRecoverSelectRows();
        } else if (isExistValueInCol(FVISIBLE, Boolean.TRUE)) {
            this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_HIDE);
            int curIdx = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            // A visibility change on the current row also unfreezes that row; this setValue is not
            // wrapped in beginInit, so it can run the freeze branch above, which then unfreezes
            // every later row too.
            if (FVISIBLE.equals(e.getProperty().getName())) {
                this.getModel().setValue(KEY_FREEZE, Boolean.FALSE, curIdx);
            }
        } else {
        	this.getView().setVisible(Boolean.FALSE, KEY_BUTTON_ALL_SHOW);
        	this.getView().setVisible(Boolean.TRUE, KEY_BUTTON_ALL_HIDE);
        }
    }
    /**
     * Sets one field on every column row directly on the entities, so updateEntryCache and
     * updateView follow to bring the model cache and grid in line.
     */
    private void toggleButton(String fieldName, boolean isOpen) {
    	DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            dynamicObject.set(fieldName, isOpen);
        }
        this.getModel().updateEntryCache(dynamicObjectCollection);
        this.getView().updateView(ENTRYENTITY);
    }
    private void updateViewAndRecoverSelectRows() {
        // updateView redraws the whole view, so the selected row indexes are captured first and
        // reapplied afterwards, passing the first selected row as the second argument; with no
        // selection nothing is reselected.
        EntryGrid grid = (EntryGrid) this.getView().getControl(ENTRYENTITY);
        int[] selectRows = grid.getSelectRows();
        this.getView().updateView();
        if (selectRows != null && selectRows.length > 0) {
            grid.selectRows(selectRows, selectRows[0]);
        }
    }
    private boolean isList() {
    	// Reads the isList custom parameter as text: absent means false, and any text other than
    	// "true", ignoring case, also means false.
    	return this.getView().getFormShowParameter().getCustomParams().get("isList") == null ? false : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get("isList").toString());
    }
   private void closeAndreturnData(boolean isContainOption) {
       // Column and summary settings are stored for the user first; the same lists then go to the
       // parent under listFieldControl and userSummaryFields, with listOption added only when the
       // option form was saved.
       List<Map<String, Object>> saveUserListColumnsSetting = saveUserListColumnsSetting();
       List<String> saveUserSummaryFieldsSetting = saveUserSummaryFieldsSetting();
       Map<String, Object> listConfig = new HashMap<>();
       listConfig.put("listFieldControl", saveUserListColumnsSetting);
       listConfig.put("userSummaryFields", saveUserSummaryFieldsSetting);
       if (isContainOption) {
            listConfig.put("listOption", this.getOption());
       }
       this.getView().returnDataToParent(listConfig);
       this.getView().close();
   }
    private List<String> saveUserSummaryFieldsSetting() {
        List<String> fieldNames = new ArrayList<>();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(SUMFIELDSENTRY);
         for (DynamicObject dynamicObject : dynamicObjectCollection) {
             String fieldname = dynamicObject.getString("fieldname");
             if (dynamicObject.getBoolean(CHECKED)) {
                 fieldNames.add(fieldname);
             }
         }
         String userSummaryFieldsKey = getUserSummaryFieldsKey();
         // Checked summary rows are collected in grid order; an empty result clears the stored
         // setting instead of saving an empty list.
         if (fieldNames.isEmpty()){
             UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), userSummaryFieldsKey);
         } else {
         UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), userSummaryFieldsKey,
                 SerializationUtils.toJsonString(fieldNames));
         }
         return fieldNames;
    }
   private List<Map<String, Object>> saveUserListColumnsSetting() {
       List<Map<String, Object>> listColumns = new ArrayList<>();
       // isLookup uses the same absent-means-false parsing as isList.
       boolean isLookup = this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP) == null ? false : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP).toString());
       boolean isList = isList();
       DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(ENTRYENTITY);
       int i = 0;
       for (DynamicObject dynamicObject : dynamicObjectCollection) {
           // seq is 1-based: the counter is incremented before each row is written, so the first
           // row gets 1.
           i++; 
           addListColumn(listColumns, isLookup, isList, i, dynamicObject);
       }
       String listFieldsControlKey = getListFieldsControlKey();
       // An empty grid clears the user's setting rather than storing an empty JSON array.
       if (listColumns.isEmpty()){
           UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), listFieldsControlKey);
       } else {
       UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), listFieldsControlKey,
               SerializationUtils.toJsonString(listColumns));
       }
       return listColumns;
    }
    @SuppressWarnings("unchecked")
	private void addListColumn(List<Map<String, Object>> listColumns, boolean isLookup, boolean isList, int i,

			DynamicObject dynamicObject) {
		Map<String, Object> listColumn = new HashMap<>();
       listColumn.put("class", dynamicObject.get("fclass").toString());
       listColumn.put("caption", dynamicObject.getString("ffieldname"));
       listColumn.put(LISTFIELDKEY, dynamicObject.get("ffieldkey").toString());
       listColumn.put("textAlign", dynamicObject.get("falign").toString());
    // A width of "0" is written as an empty string; any other value is passed through unchanged.
    if(!Objects.equals(dynamicObject.getString(FWIDTH), "0")) {
    	   listColumn.put(WIDTH, dynamicObject.getString(FWIDTH));
       } else {
    	   listColumn.put(WIDTH, "");
       }
       // fvisible holds the hidden state, so true here means the column is hidden.
       boolean isHide = Boolean.parseBoolean(dynamicObject.get(FVISIBLE).toString());
       setVisible(isLookup, isList, dynamicObject, listColumn, isHide);
       // The freeze flag is passed as a Boolean parsed from its text form.
       listColumn.put("fixed", Boolean.valueOf(dynamicObject.get(KEY_FREEZE).toString()));
       listColumn.put("seq", i);
       listColumns.add(listColumn);
}
	private void setVisible(boolean isLookup, boolean isList, DynamicObject dynamicObject, Map<String, Object> listColumn,

			boolean isHide) {
		int vi;
		// The visible value is a bit mask. For lists 8 (1 << 3) is added whenever the computed
		// bits are non-zero, so a fully cleared value stays 0. Outside lists a shown column gets
		// 1|2|4|8|16|32 = 63 and a hidden one 0, since the ternary binds after the ORs.
		if(isList) {
			if(isLookup) {
				vi = getLookUpVi(dynamicObject, isHide);
				listColumn.put(VISIBLE,(vi == 0 ? 0 : 1 << 3) | vi);
			} else {
				vi = getNotLookUpVi(dynamicObject, isHide);
				listColumn.put(VISIBLE,(vi == 0 ? 0 : 1 << 3) | vi);
			}
		} else {
			   listColumn.put(VISIBLE, isHide ? 0 : 1 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 5);
		}
	}
	private int getNotLookUpVi(DynamicObject dynamicObject, boolean isHide) {
		int vi;
		// Parsed as (2 & fvisiblevalue) | (shown ? 1 : 0): bit 2 is kept from the stored value and
		// bit 1 follows the shown state. Example: stored 11 and shown gives 3, so visible 11;
		// hidden gives 2, so visible 10; stored 0 and hidden stays 0.
		vi = 1 << 1 & Integer.parseInt(dynamicObject.get(FVISIBLEVALUE).toString())| (isHide ? 0 : 1);
		return vi;
	}
	private int getLookUpVi(DynamicObject dynamicObject, boolean isHide) {
		int vi;
		// Parsed as (2 & (shown ? 2 : 0)) | (1 & fvisiblevalue): here bit 2 follows the shown
		// state and bit 1 is kept from the stored value. Example: stored 11 and shown gives 3, so
		// visible 11; hidden gives 1, so visible 9.
		vi =  1 << 1 & (isHide ? 0 : 1 << 1) | 1 & Integer.parseInt(dynamicObject.get(FVISIBLEVALUE).toString());
		return vi;
	}
    private String getListFieldsControlKey() {
        // Key under which the column layout is stored for the user; the custom parameter is
        // expected to be present.
        return this.getView().getFormShowParameter().getCustomParams().get("ListFieldsControlKey").toString();
    }
    private String getUserSummaryFieldsKey() {
        return this.getView().getFormShowParameter().getCustomParams().get("UserSummaryFieldsKey").toString();
    }
    private String getSummaryFieldId() {
        Object summaryFieldId = this.getView().getFormShowParameter().getCustomParams().get("SummaryFieldId");
        // A missing SummaryFieldId becomes an empty string, which createSumFieldsEntry treats as
        // no default summary field.
        return summaryFieldId == null ? "" : this.getView().getFormShowParameter().getCustomParams().get("SummaryFieldId").toString();
    }
   @SuppressWarnings("unchecked")
   private void createEntryRow(MainEntityType mainEntityType, Map<String, Object> listColumn, List<String> productFilterFields, boolean head, boolean isLookup, int i) {
        // Only the part before the first dot is checked against the product filter, so "org.name"
        // is dropped when "org" is listed.
        String listColumnName = String.valueOf(listColumn.get(LISTFIELDKEY));
        String fieldKey = listColumnName.split("\\.")[0];
        if (!productFilterFields.isEmpty() && productFilterFields.contains(fieldKey)) {
        	return;
        }
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        int modeType = service.getModeType();
        // In license mode type 1, columns whose filter field needs the organization hidden are
        // skipped. Any skipped row is left blank, with fclass null, and createListColumnsSetEntry
        // removes it later.
        if (1 == modeType) {
            // 该运营模式下按需隐藏组织字段
            FilterField filterField = FilterField.create(mainEntityType, listColumnName);
            if(filterField != null){
                if (SingleOrgContextHelper.isNeedHideOrg(filterField)) {
                    return;
                }
            }
        }
        this.getModel().setValue("ffieldkey", listColumn.get("listFieldKey"), i);
        this.getModel().setValue("ffieldname", listColumn.get("caption").toString(), i);
        this.getModel().setValue(FWIDTH, listColumn.get(WIDTH) != null ? listColumn.get(WIDTH).toString() : "", i);
        this.getModel().setValue("falign", listColumn.get("textAlign"), i);
        this.getModel().setValue("fvisiblevalue", listColumn.get("visible"), i);
        int visibleValue = Integer.parseInt(listColumn.get(VISIBLE).toString());
        boolean listColumnVisible = ViewCommonUtil.getListColumnVisible(head, isLookup, visibleValue);
        // fvisible receives 0 when the column is shown and 1 when it is hidden.
        this.getModel().setValue(FVISIBLE, listColumnVisible ? 0 : 1, i);
        this.getModel().setValue(KEY_FREEZE, listColumn.get("fixed"), i);
        this.getModel().setValue("fclass", listColumn.get("class"), i);
        this.getModel().setValue("fisheader", listColumn.get("isHeaderField"), i);
    }
    private void initGridControl() {
        // The column grid is built first; summary candidates are then decimal properties with a
        // non-blank alias whose names are not in the product filter list.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(getEntityId());
        createListColumnsSetEntry(mainEntityType);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        Collection<IDataEntityProperty> properties = allFields.values();
        Collection<IDataEntityProperty> filterProperties = new ArrayList<>();

        Set<String> blackFieldSet = new HashSet<>(getProductFilterField());
        // 过滤除非amount类型外的所有字段
        // 排除不显示的字段
        for (IDataEntityProperty entityProperty : properties) {
            if (!(entityProperty instanceof DecimalProp) || StringUtils.isBlank(entityProperty.getAlias())) {
                continue;
            }
            // 引入产品精简
            if (blackFieldSet.isEmpty() || !blackFieldSet.contains(entityProperty.getName())) {
                filterProperties.add(entityProperty);
            }
        }
        if (!filterProperties.isEmpty()) {
            createSumFieldsEntry(filterProperties);
        } else {
            // With no candidate summary field the summary tab is hidden and its entry is left
            // untouched.
            this.getView().setVisible(false, "sumfieldstab");
        }
        // Clears the reset flag so a later rebuild uses the user's columns again.
        this.getPageCache().put(ISRESET, "false");
    }
    @SuppressWarnings("unchecked")
	private void createListColumnsSetEntry(MainEntityType mainEntityType) {
        List<Map<String, Object>> listColumns = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("listColumns");
        // After a reset the factory columns replace the user's columns.
        if ("true".equals(this.getPageCache().get(ISRESET))) {
            listColumns = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("factorySetColumns");
        }

        // Existing rows are removed so every fill, including a reset, starts from an empty grid.
        this.getModel().deleteEntryData(ENTRYENTITY);
        boolean isLookup = this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP) == null ? false : Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get(ISLOOKUP).toString());
        boolean isList = isList();
        List<String> filterFields = this.getProductFilterField();
        // Rows are pre-created in one batch, one per column that has a listFieldKey; columns
        // without one are skipped in both passes so row indexes line up. With no such column the
        // grid stays empty.
        int batchsize = 0;
        for (Map<String, Object> listColumn : listColumns) {
            if (listColumn.get(LISTFIELDKEY) != null) {
                batchsize++;
            }
        }
        if (batchsize == 0) {
            return;
        }
        this.getModel().batchCreateNewEntryRow(ENTRYENTITY, batchsize);
        boolean isAllHeadField = true;
        int rowindex = 0;
        for (Map<String, Object> listColumn : listColumns) {
            if (listColumn.get(LISTFIELDKEY) != null) {
                // Tracks whether every column is a header field; if so the only-show-header button
                // is hidden below.
                if (isAllHeadField && !Boolean.parseBoolean(listColumn.get("isHeaderField").toString())) {
                    isAllHeadField = false;
                }
                // isList is passed as the head argument of createEntryRow, and rowindex advances
                // even when createEntryRow skips a column.
                createEntryRow(mainEntityType, listColumn, filterFields, isList, isLookup, rowindex++);
            }
        }
        // Skipped columns leave rows whose fclass is null; these are deleted from the end so
        // earlier indexes do not shift mid-loop. Example: three columns with the middle one
        // filtered fill rows 0 and 2, and row 1 is then deleted.
        for (int j = this.getModel().getEntryRowCount(ENTRYENTITY) - 1; j >= 0; j--) {
            if (this.getModel().getValue("fclass", j) == null) {
                this.getModel().deleteEntryRow(ENTRYENTITY, j);
            }
        }
        if (isAllHeadField) {
            this.getView().setVisible(false, KEY_BUTTON_ONLY_SHOW_HEADER);
        }
    }
    @SuppressWarnings("unchecked")
    private void createSumFieldsEntry(Collection<IDataEntityProperty> properties) {
        List<String> userSummaryFields = new ArrayList<>();
        // Saved summary fields are a JSON list of field names; a blank setting leaves the list
        // empty.
        String setting = this.getModel().getCurrUserSetting(getUserSummaryFieldsKey());
        if (StringUtils.isNotBlank(setting)) {
           userSummaryFields = (List<String>) SerializationUtils.fromJsonStringToList(setting, String.class);
        }
        String summaryFieldId = this.getSummaryFieldId();
        this.getModel().deleteEntryData(SUMFIELDSENTRY);
        // One row per candidate property is created up front and then filled in order.
        this.getModel().batchCreateNewEntryRow(SUMFIELDSENTRY, properties.size());
        // 过滤差异性配置不显示的统计字段

        List<String> filterFields = getProductFilterField();
        int rowIndex = 0;
        for (IDataEntityProperty entityProperty : properties) {
            if (filterFields.contains(entityProperty.getName())) {
                continue;
            }
            this.getModel().setValue("fieldname", entityProperty.getName(), rowIndex);
            this.getModel().setValue("fieldcaption", entityProperty.getDisplayName().toString(), rowIndex);
            // Saved choices win; only when none are saved and SummaryFieldId is set is that single
            // field checked. Example: no saved setting and SummaryFieldId "amount" checks only the
            // amount row.
            if (userSummaryFields.isEmpty() &&  !StringUtils.isEmpty(summaryFieldId)) {
                this.getModel().setValue(CHECKED, summaryFieldId.equals(entityProperty.getName()), rowIndex);
            } else {
                this.getModel().setValue(CHECKED, userSummaryFields.contains(entityProperty.getName()), rowIndex);
            }
            rowIndex++;
        }
   }
   @SuppressWarnings("deprecation")
   private List<String> getProductFilterField() {
         // Returns the field names of this entity that both the column grid and the summary grid
         // exclude.
         ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        return service.getFormDisVisitField(this.getEntityId());
        
   }



}
