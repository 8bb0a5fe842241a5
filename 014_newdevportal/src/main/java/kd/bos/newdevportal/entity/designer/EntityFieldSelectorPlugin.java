/*
 * Fills a side-panel picker with field types and hands the chosen one back to the form that opened
 * it. After new data is created, the left listbox gets two fixed categories, and the first one is
 * shown by default. Clicking a category rebuilds the right-hand card entry from the domain model's
 * element types in that category. Each row carries a JSON payload of the category id and the
 * element type id, and the OK button returns the focused row's payload to the parent under the key
 * "data". The model type comes from the "modelType" custom parameter and defaults to
 * BillFormModel.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

/**
 *     侧面栏上选择基础字段的插件
 */
public class EntityFieldSelectorPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener, TabSelectListener, 
	SearchEnterListener,ListboxClickListener {
	
	/**
	 * Card entry key. Each of its rows holds a "name" and a JSON "data" field, which
	 * showPictureGrid fills and which click and entryRowDoubleClick read back.
	 */
	private static final String SHOW_ENTRYKEY = "showentry";	//右面显示字段的区域值
	private static final String FIELD_LISTBOX = "fieldlistboxap";	// 左面字段分类列表
	private static final String TAB_KEY = "tabap";
	private static final String KEY_SEARCH = "btnsearch";
	
	@Override
	public void initialize() {//初始化插件时触发。
		// Both buttons route to click, which tells them apart by key.
		addClickListeners(new String[]{"btnok", "btncancel"});
		
		Listbox picListbox = getView().getControl(FIELD_LISTBOX);
		picListbox.addListboxClickListener(this);
		
		Search search = this.getView().getControl(KEY_SEARCH);
		search.addEnterListener(this);
		
		// Row clicks on the card entry reach entryRowDoubleClick, which caches the chosen row's
		// payload.
		AbstractGrid showGrid = this.getView().getControl(SHOW_ENTRYKEY);
		showGrid.addRowClickListener(this);
		
		Tab tab = this.getView().getControl(TAB_KEY);
		tab.addTabSelectListener(this);
		
	}
	
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		Listbox picListbox = getView().getControl(FIELD_LISTBOX);
		List<ListboxItem> picListboxItems = getCategoryNodes();	//列表框字段分类节点项
		picListbox.addItems(picListboxItems);
		
		// 默认
		if (picListboxItems != null && picListboxItems.size() > 0) {
			// getCategoryNodes always returns two items, so "CommonField" is the category shown
			// first, and its id is also kept in the page cache.
			ListboxItem firstItem = picListboxItems.get(0);
			getPageCache().put("fielditemIdCache", firstItem.getId());
			
			showPictureGrid(firstItem.getId());
		}
	}

	/**
	 * Refills the card entry for the clicked category, replacing whatever rows were shown before.
	 */
	public void listboxClick(ListboxEvent evt) {
		// 左边列表点击事件
		String itemId = evt.getItemId();	// 点击的字段分类的id
		// Stored under "itemId", a different cache key from the default selection in
		// afterCreateNewData.
		this.getPageCache().put("itemId", itemId);
		
		showPictureGrid(itemId);
	}
	
	@Override
	public void click(EventObject evt) {
		
		AbstractGrid grid = this.getView().getControl(SHOW_ENTRYKEY);
		
		// Returns -1 when no row has focus, and the OK branch treats that as nothing chosen.
		int rowIndex = grid.getEntryState().getFocusRow();
		
		Button btn = (Button) evt.getSource();
		
		// The key is lowercased, so the case used in the form design does not matter; any other
		// button falls to default and does nothing.
		switch(btn.getKey().toLowerCase()) {
		case "btnok": if(rowIndex > -1) {
						Object newValue = getModel().getValue("data", rowIndex);
						// The value is the JSON string written by showPictureGrid, of the form
						// {"categoryId":"CommonField","elementTypeId":...}.
						returnData(newValue);
					} else {
						getView().close();
					}
					break;
		case "btncancel":getView().close();
				break;
		default: break;
		}
		
	}
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		 // 暂时不处理
	}
	
	/**
	 * Reads the same focused-row value that the OK button uses, but only caches it.
	 */
	public void entryRowDoubleClick(RowClickEvent evt) {
		// 双击
		CardEntry cad = (CardEntry) evt.getSource();
		AbstractGrid grid = this.getView().getControl(cad.getKey());
		int rowIndex = grid.getEntryState().getFocusRow();
		
		// The form stays open and nothing goes to the parent until OK is pressed.
		String data = (String)getModel().getValue("data", rowIndex);
		this.getPageCache().put("selected", data);
	}

	public void tabSelected(TabSelectEvent tabselectevent) {
	}
	
	/**
	 * <p>将数据返回给调用插件的入口</p>
	 * @param value
	 */
	private void returnData(Object value) {
		// Wraps the value in a map, so the parent's closed callback reads it back under "data".
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("data", value);
		// The data is handed to the parent before the view closes.
		getView().returnDataToParent(para);
		getView().close();
	}
	/**
	 * <p>获取当前的模型类型值</p>
	 * @return 当前的模型类型值，若没有指定，则使用默认的值：BillFormModel
	 */
	private String getModelType() {
		// A supplied parameter is returned as it is; only a missing value yields the default.
		String modelType = (String) getView().getFormShowParameter().getCustomParam("modelType");
		// 定义默认的modelType
		return modelType == null ? "BillFormModel" : modelType;
	}
	/**
	 * <p>获取当前的属性的父容器值</p>
	 * @return 当前的属性的父容器值，若没有指定，则为null
	 */
	private String getParentContainer() {
		return (String) getView().getFormShowParameter().getCustomParam("parentItemType");
	}
	/**
	 * <p>在右面的卡片中显示标准的模型字段</p>
	 * @param categoryId 模型字段分类的标识
	 */
	private void showPictureGrid(String categoryId) {
		
		IDataModel model = getModel();
		
		// The rows are rewritten between beginInit and endInit, so the bulk writes happen in the
		// model's initialization mode rather than as ordinary edits.
		model.beginInit();
		
		
		// 清空所有的字段
		model.deleteEntryData(SHOW_ENTRYKEY);
		// 获取数据包
		model.getDataEntity(true);
		
		// The domain model type is looked up on each call, so the current "modelType" parameter is
		// used on every refresh.
		DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(getModelType(), true);
		
		
		for (Category category : domainModelType.getCategories()) {
			// Category ids match ignoring case. If none matches, the grid stays empty after the
			// delete above.
			if(!StringUtils.equalsIgnoreCase(categoryId, category.getId())) {
				continue;
			}
			int i = 0;
			// All rows are created first and then filled by index i. For example, a category with
			// 3 element types gives rows 0 to 2, each with its name and payload.
			getModel().batchCreateNewEntryRow(SHOW_ENTRYKEY, category.getElementTypes().size());
			for(ElementType elementType : category.getElementTypes()) {
				getModel().setValue("name", elementType.getName().toString(), i);
				Map<String, Object> data = new HashMap<>(3);
				data.put("categoryId", categoryId);
				data.put("elementTypeId", elementType.getId());
				getModel().setValue("data", SerializationUtils.toJsonString(data), i);
				i++;
			}
			// Only the first matching category is used.
			break;
		}
		model.endInit();
		// Refreshes just the card entry on the client after the model change.
		getView().updateView(SHOW_ENTRYKEY);
	}
	
	/**
	 * <p>获取类型节点</p>
	 * @return  类型字段
	 */
	private List<ListboxItem> getCategoryNodes(){
		// These ids must match the ids of Category objects in the domain model, or showPictureGrid
		// finds nothing to show.
		List<ListboxItem> nodes = new ArrayList<ListboxItem>();
		ListboxItem commonField = new ListboxItem();
		commonField.setId("CommonField");
		commonField.setContent("通用字段");
		// 通用字段
		nodes.add(commonField);
		
		ListboxItem businessField = new ListboxItem();
		businessField.setId("BusinessField");
		businessField.setContent("业务字段");
		//业务字段
		nodes.add(businessField);
		return nodes;
	}

	@Override
	public void search(SearchEnterEvent evt) {
		// 搜索
		getView().showTipNotification("未实现");
	}
	

}
