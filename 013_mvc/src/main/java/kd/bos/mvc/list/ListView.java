/*
 * ListView drives a list form made of a filter container control ("filtercontainerap"), an
 * optional tree list view on the "treeview" control, and the bill list grid. The grid's query
 * filters are merged from three sources: the context's fast query filters, the tree model's list
 * filter, and the tree filters cached in the list cache. setBillListFilterParameter does the
 * merging, and tree clicks, refreshTreeView and addContainNowOrLowerFilter add current-node or
 * lower-level conditions based on the "iscontainlower", "iscontainnow" and "isshowdisabled"
 * checkboxes. Control events are forwarded to the ListViewPluginProxy from getService, so plugins
 * run before the view applies its own filtering. In multi-select mode an F7SelectedList is kept in
 * step with the grid selection, and its changes are saved to the page cache.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.QingCachedFilterContainerFilterValues;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.utils.DbTypeConverter;

/**
 * 单据清单基类视图。
 */
@KSObject
public class ListView extends AbstractListView {
	/**
	 * Used both as the control key and as the model property of the "contain lower levels"
	 * checkbox. addContainNowOrLowerFilter reads it and can also hide it.
	 */
	private static final String ISCONTAINLOWER = "iscontainlower";
	/**
	 * Set to true only in updateView, when the show parameter carries a "searchValueMap". While
	 * true, setBillListFilterParameter focuses the tree root whenever fast filters exist, instead
	 * of adding the current node's filter.
	 */
	private boolean isContainFastSearchValuesOnUpdateView = false;
	/**
	 * Created lazily by initTreeListView. It stays null when the form has no "treeview" control,
	 * which is why most tree code first checks getTreeListView() or this field for null.
	 */
	ITreeListView treeListView;
	/**
	 * Keeps the single compare-types listener so that it is registered on a bill list only once.
	 */
	private ListColumnCompareTypesSetListener listColumnCompareTypesSetListener;

	@Override
	public QingCachedFilterHolder getQingCachedFilterHolder() {
		// Wraps the container's cached filter values together with its control key.
		// restoreQingFilterValues can then put the values back on the same control. Without a
		// container, the base holder is used.
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			return new QingCachedFilterHolder(new QingCachedFilterContainerFilterValues("filtercontainerap",
					filterContainer.getCachedFilterValues()));
		}
		return super.getQingCachedFilterHolder();
	}

	/**
	 * 设置单据标识。
	 * 
	 */
	@Override
	public void setBillFormId(String billFormId) {
		// The filter container is used without a null check here, so this method expects the
		// control to exist. The container gets the new id before the base class stores it.
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		filterContainer.setBillFormId(billFormId);
		super.setBillFormId(billFormId);
	}

	/**
	 * 返回绑定的树形清单视图。
	 * @return 树形清单视图
	 */
	@Override
	public ITreeListView getTreeListView() {
		// Lazy creation: the first call builds the tree view. The result is still null when the
		// form has no "treeview" control.
		if (treeListView == null) {
			initTreeListView();
		}
		return treeListView;
	}

	/**
	 * @return 返回列表视图插件代理Proxy实例。
	 */
	@Override
	protected FormViewPluginProxy createPluginProxy() {
		// The casts of getService(FormViewPluginProxy.class) to ListViewPluginProxy throughout
		// this class depend on the proxy created here being of that type.
		return new ListViewPluginProxy();
	}
	
	/**
	 * Registration happens only on the first call. Later calls add nothing, even when a different
	 * list is passed.
	 */
	private void addListColumnCompareTypesSetListener(BillList list) {
		if (listColumnCompareTypesSetListener == null) {
			// The proxy is looked up when the event fires, not when the listener is registered.
			// The event is then handed to plugins unchanged.
			listColumnCompareTypesSetListener = (ListColumnCompareTypesSetEvent listColumnCompareTypesSetEvent) -> {
				ListViewPluginProxy formViewPluginProxy =  (ListViewPluginProxy)this.getService(FormViewPluginProxy.class);
				formViewPluginProxy.fireListColumnCompareTypesSet(listColumnCompareTypesSetEvent);
			};
			list.addListColumnCompareTypesSetListener(listColumnCompareTypesSetListener);
		}
	}
	@Override
	protected void addBillListListener(BillList billList) {
		// The compare-types listener is attached before the base class adds its own bill list
		// listeners.
		addListColumnCompareTypesSetListener(billList);
		super.addBillListListener(billList);
	}
	/**
	 * 调用操作。
	 * @param operationKey 操作标识
	 * @return OperationResult 执行结果
	 */
	@Override
	@KSMethod
	public OperationResult invokeOperation(String operationKey) {
		// Builds the options that travel with the operation. The filter container's selected
		// values are serialized to Base64 under "filterSelectedValues", and only when a container
		// exists. Flags for list-view mutex and big-data async support are added, along with the
		// show parameter's app id for special data permission.
		OperateOption operateOption = OperateOption.create();
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			operateOption.setVariableValue("filterSelectedValues",
					SerializationUtils.serializeToBase64(filterContainer.getSelectedValues()));
		}
		operateOption.setVariableValue("isListViewOp4Mutex", "true");

		operateOption.setVariableValue("bos_support_bigdata_aysn", String.valueOf(true));
		operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", this.getFormShowParameter().getAppId());
		return super.invokeOperation(operationKey, operateOption);
	}
	
	/**
	 * 刷新全部。
	 */
	@Override
	public void refresh() {
		// Order matters. The tree is refreshed first so its filters are current. The filter
		// container is then refreshed and the grid filter is rebuilt from it. After that the base
		// refresh reloads data, and finally the qing and custom views are refreshed.
		if (isNeedRefreshTree()) {
			refreshTreeView();
		}

		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			filterContainer.refresh();
			// The grid filter is recomputed only when a filter container exists; otherwise the
			// base refresh keeps the existing parameter.
			if (getBillList() != null) {
				setBillListFilterParameter(getBillList());
			}
		}
		super.refresh();
		refreshQingView();
		refreshCustomView();
	}

	/**
	 * Every requested id starts mapped to an empty string, so ids that are not currently selected
	 * still appear in the result. Only selected rows whose key was requested get a real number.
	 * Example: ids [1, 2] with one selected row of key 2 and bill no "B-2" gives {1: "", 2:
	 * "B-2"}. Selected rows outside ids are ignored.
	 */
	protected HashMap<Object, Object> getNumberById(List<Object> ids) {
		ListSelectedRowCollection selectedRows = getSelectedRows();
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		for (Object id : ids) {
			map.put(id, "");
		}
		for (ListSelectedRow row : selectedRows) {
			Object key = row.getPrimaryKeyValue();
			if (map.containsKey(key)) {
				map.put(key, getNumber(row));
			}
		}
		return map;
	}
	
	/**
	 * The number depends on the list entity type. Basedata uses the row number, bills use the bill
	 * no, and any other type uses the primary key converted to a string.
	 */
	private String getNumber(ListSelectedRow row) {
		String number = "";
		EntityType et = getListModel().getDataEntityType();
		if (et instanceof BasedataEntityType) {
			number = row.getNumber();
		} else if (et instanceof BillEntityType) {
			number = row.getBillNo();
		} else {
			number = row.getPrimaryKeyValue().toString();
		}

		return number;
	}
	/**
	 * Merges the select fields of the fast query parameter and then the client query parameter.
	 * First-seen order is kept and duplicates are dropped: fast [a, b] plus client [b, c] gives
	 * [a, b, c]. A null parameter or a null field list is skipped.
	 */
	private List<String> getSelectFields() {
		FilterParameter myFastQueryFilterParameter = this.context.getFastQueryFilterParameter();
		FilterParameter myClientQueryFilterParameter = this.context.getClientQueryFilterParameter();
		List<String> selectFields = new ArrayList<>();
		if (myFastQueryFilterParameter != null && myFastQueryFilterParameter.getSelectFields() != null) {
			for (String selectField : myFastQueryFilterParameter.getSelectFields()) {
				if (!selectFields.contains(selectField)) {
					selectFields.add(selectField);
				}
			}
		}
		if (myClientQueryFilterParameter != null && myClientQueryFilterParameter.getSelectFields() != null) {
			for (String selectField : myClientQueryFilterParameter.getSelectFields()) {
				if (!selectFields.contains(selectField)) {
					selectFields.add(selectField);
				}
			}
		}
		return selectFields;
	}

	/***
	 * 树形表，过滤为根节点
	 */
	@Override
	public void focusRootNode() {
		// After focusing the root, the root list filter is cached as the tree root filter
		// parameter, which afterRefreshTreeView compares against. The grid then gets the fast
		// query filters when there are any, and otherwise the tree model's list filter, keeping
		// the merged select fields.
		if (getTreeListView() != null) {
			getTreeListView().focusRootNode();
			this.getListCache().setTreeRootListFilterParameter(
					new FilterParameter(getTreeListView().getTreeModel().getListFilter(), null));
			BillList billList = this.getControl(this.context.getBillListId());
			List<QFilter> qFilters = new ArrayList<>();
			if (!this.context.getFastQueryFilterParameter().getQFilters().isEmpty()) {
				qFilters.addAll(this.context.getFastQueryFilterParameter().getQFilters());
			} else if (getTreeListView().getTreeModel().getListFilter() != null) {
				qFilters.add(getTreeListView().getTreeModel().getListFilter());
			}
			FilterParameter filterParameter = new FilterParameter(qFilters, null);
			filterParameter.setSelectFields(getSelectFields());
			billList.setQueryFilterParameter(filterParameter);
		}
	}

	/**
	 * Uses the same choice as focusRootNode: non-empty fast filters win. Otherwise the tree list
	 * filter is used when a tree view and model exist. The filter list may end up empty, and
	 * select fields are still attached.
	 */
	@Override
	protected FilterParameter getQueryFilterParameter() {
		List<QFilter> qFilters = new ArrayList<>();
		if (!this.context.getFastQueryFilterParameter().getQFilters().isEmpty()) {
			qFilters.addAll(this.context.getFastQueryFilterParameter().getQFilters());
		} else if (getTreeListView() != null && getTreeListView().getTreeModel() != null) {
			QFilter filter = getTreeListView().getTreeModel().getListFilter();
			if (filter != null) {
				qFilters.add(filter);
			}
		}
		FilterParameter filterParameter = new FilterParameter(qFilters, null);
		filterParameter.setSelectFields(getSelectFields());
		return filterParameter;
	}
	
	/**
	 * isLoad is true when called from updateView. The init event then also runs
	 * initBillListByMetadata after the plugins have handled the event. registerFilterContainer
	 * passes false.
	 */
	private void addFilterContainerInitListener(FilterContainer filterContainer, boolean isLoad) {
		filterContainer.addFilterContainerInitListener(filterContainerInitEvent -> {
			ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this
					.getService(FormViewPluginProxy.class);
			FilterContainerInitArgs filterContainerInitArgs = new FilterContainerInitArgs(filterContainerInitEvent);
			listViewPluginProxy.fireFilterContainerInit(filterContainerInitArgs);
			if (isLoad) {
				this.initBillListByMetadata();
			}
		});

	}
	
	private void addFilterContainerSetFilter(FilterContainer filterContainer) {
		// Forwards the container's set-filter events to plugins without further handling.
		filterContainer.addSetFilterListeners(setFilterEvent -> {
			ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this
					.getService(FormViewPluginProxy.class);
			listViewPluginProxy.fireFilterColumnSetFilter(setFilterEvent);
		});

	}

	/**
	 * Returns a new list holding zero or one filter; it is empty when the tree model has no list
	 * filter. A tree view must exist.
	 */
	private List<QFilter> getTreeListFilters() {
		List<QFilter> qFilters = new ArrayList<>();
		QFilter filter = getTreeListView().getTreeModel().getListFilter();
		if (filter != null) {
			qFilters.add(filter);
		}
		return qFilters;
	}

	private void clearFastFilter() {
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			// Clears only the fast filter part of the container. This is a no-op when the form has
			// no container.
			filterContainer.clearFast();
		}
	}

	/**
	 * When the current node is found under the root and has a non-blank long number, each filter
	 * on the group property is widened. It is OR-ed with an "in" condition over the child ids that
	 * IQuery.getChildsId returns for that long number. When the node is missing or the long number
	 * is blank, the list is left untouched.
	 */
	private void buildGroupChildFilter(TreeNode root, String currentId, List<QFilter> filters) {
		ITreeModel treeListModel = this.getTreeListView().getTreeModel();

		GroupProp groupProp = treeListModel.getGroupProp();
		TreeNode currentNode = root.getTreeNode(currentId, 10);
		if (currentNode != null) {

			String longNumber = currentNode.getLongNumber();

			if (StringUtils.isNotBlank(longNumber)) {

				String groupName = groupProp.getName();

				IQuery query = QueryFactory.createQuery();

				List<String> idArrays = query.getChildsId(groupProp, longNumber);

				// The remove-then-add on the ListIterator puts the same widened filter back at its
				// old position. The next call to next() moves past it, so the loop neither
				// reorders the list nor revisits the filter.
				ListIterator<QFilter> listIterator = filters.listIterator();
				while (listIterator.hasNext()) {
					QFilter filter = listIterator.next();
					if (filter != null && filter.getProperty().equals(groupName)) {
						listIterator.remove();
						int dbType = groupProp.getDbType();

						// Child ids come back as strings and are converted to the group property's
						// db type, so the "in" values match the column type.
						List<Object> ids = idArrays.stream()
								.map(obj -> DbTypeConverter.safeConvert(dbType, obj))
								.collect(Collectors.toList());
						filter.or(new QFilter(groupName, "in", ids.toArray()));
						listIterator.add(filter);
					}

				}
			}
		}
	}

	/**
	 * "iscontainnow" defaults to true when its control is absent. The casts to ParentBasedataProp
	 * rely on the caller invoking this method only for that property type.
	 */
	private void buildTreeChildFilter(TreeNode root, String currentId, List<QFilter> filters) {
		boolean containNow = true;
		FieldEdit nowEdit = this.getControl("iscontainnow");
		if (nowEdit != null) {
			containNow = ((Boolean) nowEdit.getModel().getValue("iscontainnow")).booleanValue();
		}
		ITreeModel treeListModel = this.getTreeListView().getTreeModel();
		GroupProp groupProp = treeListModel.getGroupProp();
		TreeNode currentNode = root.getTreeNode(currentId, 10);
		if (currentNode != null) {

			String longNumber = currentNode.getLongNumber();

			if (StringUtils.isNotBlank(longNumber)) {

				// Including the current node means OR-ing id = current node onto the first
				// existing filter. This happens only when filters already exist and the property
				// shows the current tree node.
				if (!filters.isEmpty() && containNow) {

					if (((ParentBasedataProp) groupProp).isShowTreeNow()) {
						int dbType = groupProp.getDbType();
						Object id = DbTypeConverter.safeConvert(dbType, currentId);
						QFilter filter = new QFilter("id", "=", id);
						filters.get(0).or(filter);
					}
				}
				EntityType et = getListModel().getDataEntityType();
				BasedataEntityType bet = groupProp.getEntityType();
				// When the list shows the tree's own entity (matched by name), descendants are
				// found by long-number prefix. Long number "01" with delimiter "." gives like
				// "01.%", which matches children but not the node itself. Other entities fall back
				// to child ids.
				if (et.getName().equals(bet.getName())) {
					String longNumberDLM = ((ParentBasedataProp) groupProp).getLongNumberDLM();
					QFilter qFilter = new QFilter("longnumber", "like", longNumber + longNumberDLM + "%");
					// With no prior filters the prefix condition becomes the only filter.
					// Otherwise it is OR-ed onto the first filter so that descendants are added to
					// what it already matches.
					if (!filters.isEmpty())
						filters.get(0).or(qFilter);
					else
						filters.add(qFilter);

				} else {
					buildCustomTreeFilter(groupProp, longNumber, filters);
				}
			}
		}
	}

	/**
	 * Widens every filter on the group property with an "in" list of child ids for the given long
	 * number. It uses the same in-place remove-and-add iteration as buildGroupChildFilter, without
	 * the node lookup.
	 */
	private void buildCustomTreeFilter(GroupProp groupProp, String longNumber, List<QFilter> filters) {
		String groupName = groupProp.getName();

		IQuery query = QueryFactory.createQuery();

		List<String> idArrays = query.getChildsId(groupProp, longNumber);
		ListIterator<QFilter> listIterator = filters.listIterator();
		while (listIterator.hasNext()) {
			QFilter filter = listIterator.next();
			if (filter != null && filter.getProperty().equals(groupName)) {
				listIterator.remove();
				int dbType = groupProp.getDbType();
				List<Object> ids = idArrays.stream()
						.map(obj -> DbTypeConverter.safeConvert(dbType, obj))
						.collect(Collectors.toList());
				filter.or(new QFilter(groupName, "in", ids.toArray()));
				listIterator.add(filter);
			}
		}
	}

	/**
	 * The grid's show-disabled flag is synced from "isshowdisabled" (default false) before any
	 * early return, so it updates even when no node is selected. "iscontainlower" defaults to true
	 * when its control is missing.
	 */
	private void addContainNowOrLowerFilter(Object currentNodeId, List<QFilter> filters) {
		ITreeModel treeListModel = this.getTreeListView().getTreeModel();
		FieldEdit lowerEdit = this.getControl(ISCONTAINLOWER);

		boolean containLower = true;
		if (lowerEdit != null) {
			containLower = ((Boolean) lowerEdit.getModel().getValue(ISCONTAINLOWER)).booleanValue();
		}
		FieldEdit showDisabledDataEdit = this.getControl("isshowdisabled");

		boolean showDisabledData = false;
		if (showDisabledDataEdit != null) {
			showDisabledData = ((Boolean) showDisabledDataEdit.getModel()
					.getValue("isshowdisabled")).booleanValue();
		}
		BillList billList = this.getControl(this.context.getBillListId());
		billList.setShowDisabledData(showDisabledData);
		// Without a tree model or a current node, only the show-disabled flag is applied.
		if (treeListModel == null || currentNodeId == null)
			return;

		GroupProp groupProp = treeListModel.getGroupProp();
		// Node ids are treated as strings here, matching how the tree root id is compared.
		String currentId = (String) currentNodeId;
		TreeNode root = treeListModel.getRoot();
		if (root == null || groupProp == null)
			return;
		// At the root with lower levels included, nothing is added, so the tree list filter
		// already in the list decides the rows.
		if ((containLower) && (currentId.equals(root.getId())))
			return;
		// Three branches are possible. Group properties that show lower levels get child ids when
		// lower levels are included. ParentBasedataProp trees always go to buildTreeChildFilter,
		// whatever the checkbox says. Any other case either blocks the root or hides the checkbox.
		if ((containLower) && (groupProp.isShowTreeLower())
				&& !(groupProp instanceof ParentBasedataProp)) {
			buildGroupChildFilter(root, currentId, filters);
		}
		// 树形控件下级！
		else if (groupProp instanceof ParentBasedataProp) {
			buildTreeChildFilter(root, currentId, filters);
		} else {
			// Reached only for a plain group property: root selected without lower levels, or a
			// property that does not show lower levels.
			if ((!containLower) && (currentNodeId.toString().equals(root.getId()))) {
				// 为了查询不出数据
				QFilter filter = new QFilter(groupProp.getName(), "=", Integer.valueOf(0));
				filters.add(filter);
			} else if (!groupProp.isShowTreeLower()) {
				// 不包含下级隐藏“含下级”文本框
				this.setVisible(false, new String[]{ISCONTAINLOWER});
			}
		}
	}

	/**
	 * A null or empty list is replaced by a fresh list built from the tree model's list filter, so
	 * callers must use the returned list rather than their argument. When the page cache entry
	 * "isCacel" equals "true", no current or lower filters are added.
	 */
	private List<QFilter> addLowerTreeNodeFilters(Object currentNodeId, List<QFilter> filters) {
		if (filters == null || filters.isEmpty()) {
			filters = getTreeListFilters();
		}
		// 页面缓存
		String isCacel = this.getPageCache().get("isCacel");
		if (!"true".equals(isCacel)) {
			addContainNowOrLowerFilter(currentNodeId, filters);
		}
		return filters;
	}

	/**
	 * 添加树节点单击监听器。
	 */
	private void addTreeNodeClickListener(ITreeListView treeListView) {
		// Plugins see the click first. The fast filter is cleared before the cancel check, so a
		// cancelled click still clears it but leaves the grid filter unchanged.
		treeListView.addTreeNodeClickListener(new TreeNodeClickListener() {
			public void treeNodeClick(TreeNodeEvent evt) {
				// 触发插件事件
				ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) ListView.this
						.getService(FormViewPluginProxy.class);
				listViewPluginProxy.fireTreeNodeClick(evt);
				// 清空快过滤器条件
				ListView.this.clearFastFilter();
				if (evt.isCancel()) {
					return;
				}

				BillList billList = ListView.this.getControl(ListView.this.context.getBillListId());
				if (billList != null) {
					// The node's filters are cached as the tree list filter parameter.
					// setBillListFilterParameter and afterRefreshTreeView later reuse that cache
					// when no fast filter is set.
					List<QFilter> filters = ListView.this.addLowerTreeNodeFilters(evt.getNodeId(), null);
					ListView.this.getListCache()
							.setTreeListFilterParameter(new FilterParameter(filters, null));
					billList.setQueryFilterParameter(new FilterParameter(filters, null));

					// Lookup (F7) mode is detected from the event source's show parameter. In that
					// mode the selection is kept so earlier picks survive a node change. Any other
					// source counts as not lookup.
					boolean isF7 = false;
					if (evt.getSource() instanceof TreeView) {
						TreeView treeView = (TreeView) evt.getSource();
						if (treeView != null && treeView.getView() != null
								&& treeView.getView().getFormShowParameter() instanceof ListShowParameter) {
							isF7 = ((ListShowParameter) treeView.getView().getFormShowParameter()).isLookUp();
						}
					}
					if (!isF7) {
						// 清除已选择数据
						billList.clearSelection();
					}
					// bindData(null) reloads the grid with the new query parameter before the qing
					// and custom views are refreshed.
					billList.bindData(null);
					ListView.this.refreshQingView();
					ListView.this.refreshCustomView();

				}
			}
		});
	}

	private void refreshTreeView() {
		// Refreshing runs only when a tree view, model and group property exist and the property
		// asks for a tree refresh.
		boolean canRefreshTree = (getTreeListView() != null) && (getTreeListView().getTreeModel() != null)
				&& (getTreeListView().getTreeModel().getGroupProp() != null)
				&& (getTreeListView().getTreeModel().getGroupProp().isNeedRefreshTree());
		if (!canRefreshTree) {
			return;
		}

		List<QFilter> filters = getTreeListFilters();

		GroupProp prop = getTreeListView().getTreeModel().getGroupProp();

		Object currentId = getTreeListView().getTreeModel().getCurrentNodeId();
		TreeNode root = getTreeListView().getTreeModel().getRoot();
		// With no current node or no root, the whole tree is reloaded and only the base tree
		// filter is applied.
		if ((currentId == null) || (root == null)) {
			getTreeListView().refreshTreeView();
			afterRefreshTreeView(filters);
			return;
		}
		TreeNode treeNode = root.getTreeNode(currentId.toString(), 20);
		// If the current node is no longer found, filters are applied without reloading any node.
		if (treeNode == null) {
			afterRefreshTreeView(filters);
			return;
		}

		// Filters from the show parameter, and for ParentBasedataProp the basedata controller
		// filters, are added to the model's tree filter before any node is reloaded, so the
		// reloaded nodes reflect them.
		setTreeFilterParameter();
		if (prop instanceof ParentBasedataProp) {
			setTreeModelFilter();

			// At the root, the root itself is reloaded. For any other node the parent is reloaded,
			// because the node may have changed. The current id is then read back from the model,
			// and the node is refocused only if it still exists.
			if (currentId.equals(root.getId())) {
				getTreeListView().getTreeModel().refreshNode(root.getId());
				getTreeListView().refreshTreeNode(root.getId(), false);
			} else {
				String parentId = treeNode.getParentid();
				getTreeListView().getTreeModel().refreshNode(parentId);
				getTreeListView().refreshTreeNode(parentId, false);
				currentId = getTreeListView().getTreeModel().getCurrentNodeId();
				TreeNode afterNode = root.getTreeNode(currentId.toString(), 20);
				if (afterNode != null) {
					getTreeListView().getTreeView().expand(parentId);
					getTreeListView().getTreeView().focusNode(afterNode);
				}
				// Nulling the filters makes addLowerTreeNodeFilters rebuild them from the model's
				// list filter after the reload.
				filters = null;
			}
		} else {
			// 不是树型
			getTreeListView().getTreeModel().refreshNode(currentId);
			getTreeListView().refreshTreeNode(currentId.toString(), false);
		}
		filters = addLowerTreeNodeFilters(currentId, filters);
		afterRefreshTreeView(filters);
	}

	private void afterRefreshTreeView(List<QFilter> filters) {
		// Filters are applied either when a cached tree filter exists and no fast filter is set,
		// or when they differ, by case-insensitive string form, from the cached root filter.
		// Applying them clears the fast filter, caches them, and sets them on the grid. Otherwise
		// the grid's current filter stays.
		if (((!this.getListCache().getTreeListFilterParameter().getQFilters().isEmpty())
				&& (this.context
						.getFastQueryFilterParameter()
						.getQFilters()
						.isEmpty())
				|| (!filters
						.toString()
						.equalsIgnoreCase(this.getListCache()
								.getTreeRootListFilterParameter().getQFilters()
								.toString())))) {
			this.clearFastFilter();
			this.getListCache().setTreeListFilterParameter(new FilterParameter(filters, null));
			BillList billList = this.getControl(this.context.getBillListId());

			if (billList != null)
				billList.setQueryFilterParameter(new FilterParameter(filters, null));
		}
	}
	
	/**
	 * Creates the basedata controller plugins configured on the group entity type. Each one adds
	 * core filters to an event marked with the TREE source. The collected filters are appended to
	 * the tree model's filter list.
	 */
	private void setTreeModelFilter() {
		ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();

		ITreeModel treemodel = this.getTreeListView().getTreeModel();
		BasedataEntityType entityType = treemodel.getGroupProp().getEntityType();

		BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, listShowParameter,
				BasedataControllerSourceEnum.TREE);
		// 增加过滤
		List<IBasedataController> controllers = BasedataHelper.createPlugin(entityType.getBasedataControllersProp());
		for (IBasedataController controller : controllers) {
			controller.buildBaseDataCoreFilter(event);
		}
		// 添加控制过滤条件
		if (!event.getQfilters().isEmpty())
			treemodel.getTreeFilter().addAll(event.getQfilters());
	}

	/**
	 *  树过滤条件设置
	 */
	private void setTreeFilterParameter() {
		// Copies the show parameter's tree filter conditions into the tree model's filter list.
		// Nothing changes when there are none.
		ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
		List<QFilter> qFilters = listShowParameter.getTreeFilterParameter().getQFilters();
		if (!qFilters.isEmpty()) {
			ITreeModel treeModel = getTreeListView().getTreeModel();
			treeModel.getTreeFilter().addAll(qFilters);
		}
	}

	/**
	 * 设置 filterContainer 标题。
	 */
	private void setFilterContainerTitle(FilterContainer filterContainer) {

		// 获取标题
		LocaleString title = new LocaleString(this.getFormShowParameter().getCaption());

		// The form config caption is used only when both the show-parameter caption and the
		// container's own title are blank. Example: blank caption with container title "X" sets
		// nothing, so "X" stays.
		if (StringUtils.isBlank(title) && StringUtils.isBlank(filterContainer.getTitle())) {
			title = FormMetadataCache.getFormConfig(this.getBillFormId()).getCaption();
		}
		// 设置标题
		if (StringUtils.isNotBlank(title))
			filterContainer.setTitle(title);
	}
	
	/**
	 * 从参数 listShowParameter 设置关联查询主键。
	 */
	@Override
	protected void initLinkQueryPkIdCollection() {
		// Passes the link-query description and primary key ids from the show parameter to the
		// container. Without a container nothing happens.
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer == null) {
			return;
		}
		ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
		filterContainer.setLinkQueryDescription(listShowParameter.getLinkQueryDescription());
		filterContainer.putLinkQueryPkIdCollection(listShowParameter.getLinkQueryPkIdCollection());
	}

	@Override
	protected void restoreQingFilterValues() {
		// The container's cached values are reset to an empty set first. If the holder saved
		// container values, they are then restored on the control named by the saved key, so the
		// restore wins when that key is the same container.
		super.restoreQingFilterValues();
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			filterContainer.setCachedFilterValues(new FilterContainerFilterValues());
		}

		if (super.qingCachedFilterHolder != null) {
			if (super.qingCachedFilterHolder
					.getQingCachedFilterValues() instanceof QingCachedFilterContainerFilterValues) {
				QingCachedFilterContainerFilterValues qingCachedFilterContainerFilterValues = (QingCachedFilterContainerFilterValues) super.qingCachedFilterHolder
						.getQingCachedFilterValues();
				FilterContainer qingFilterContainer = this
						.getControl(qingCachedFilterContainerFilterValues.getControlKey());
				if (qingFilterContainer != null) {
					qingFilterContainer
							.setCachedFilterValues(qingCachedFilterContainerFilterValues.getCachedFilterValues());
				}
			}
		}
	}
	
	/**
	 * 视图更新，绑定数据之前。
	 * 
	 */
	@Override
	public void updateView() {
		// 更新树
		refreshTreeView();
		// 更新过滤条件
		ListShowParameter listShowParameter = (ListShowParameter) this.getFormShowParameter();
		// The tree is refreshed at the start of updateView, so its filters are ready before the
		// container's bind listener calls setBillListFilterParameter.
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		BillList billList = this.getControl(this.context.getBillListId());
		if (filterContainer != null) {
			// 设置 filtercontainer
			setFilterContainerTitle(filterContainer);
			this.addFilterContainerCommonBaseDataColumnDependFieldSetListener(filterContainer);
			this.addFilterContainerSetFilter(filterContainer);
			this.addFilterContainerInitListener(filterContainer, true);
			// A "searchValueMap" custom param preloads the container's search values. It also sets
			// the flag that makes later fast searches return the tree to its root.
			if (listShowParameter.getCustomParam("searchValueMap") != null) {
				this.isContainFastSearchValuesOnUpdateView = true;
				filterContainer.setSearchValueMap((Map) listShowParameter.getCustomParam("searchValueMap"));
			}
			// 更新 过滤条件 时触发
			filterContainer.addAfterBindDataListener(afterBindDataEvent -> {
				// 设置选中的主组织
				this.setSelectedMainOrgIds(this.context.getSelectedMainOrgIds());
				// 更新单据清单所绑定的过滤条件
				if (billList != null) {
					this.setBillListFilterParameter(billList);
					//判断是否需要获取汇总值
					ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this
							.getService(FormViewPluginProxy.class);
					SumDataLoadOnFirstSetEvent sumDataLoadOnFirstSetEvent = new SumDataLoadOnFirstSetEvent(this);
					listViewPluginProxy.fireSumDataLoadOnFirstSet(sumDataLoadOnFirstSetEvent);
					billList.setSumDataLoadOnFirst(sumDataLoadOnFirstSetEvent.isSumDataLoadOnFirst());
				}
			});

			// 设置默认的方案
			filterContainer.setSchemeId(listShowParameter.getFilterSchemeId());

		}
		// 只有 filtercontainer 更新完后才执行下面的，继承自 AbstractListView
		super.updateView();
		refreshQingView();
		refreshCustomView();
		// In multi-select mode the F7 list is seeded with the grid's selection once the base
		// update has run.
		F7SelectedList f7SelectedList = this.getControl(this.context.getF7SeletedControlId());
		if (billList != null && f7SelectedList != null && listShowParameter.isMultiSelect()) {
			f7SelectedList.addItems(getF7SelectedItems(billList.getSelectedRows()));
		}
	}

	private void initTreeListView() {
		// Runs only while no tree view exists and a "treeview" control is present. A plugin may
		// supply its own view through CreateTreeListViewEvent; otherwise a default TreeListView is
		// used.
		if (treeListView == null && this.getControl("treeview") != null) {
			listModel = null;
			CreateTreeListViewEvent createEvent = new CreateTreeListViewEvent(this);
			((ListViewPluginProxy) this.getPluginProxy()).fireCreateTreeListView(createEvent);
			if (createEvent.getView() == null) {
				treeListView = new TreeListView();
			} else {
				treeListView = createEvent.getView();
			}

			if (treeListView != null) {
				// The click listener is added before initialize, so it is in place when the view
				// is set up on the control.
				this.addTreeNodeClickListener(treeListView);
				treeListView.initialize(this, this.getControl("treeview"));
			}
		}
	}

	
	/**
	 * 初始化视图上下文。
	 */
	@Override
	protected void initialContext() {
		super.initialContext();
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			// The container shares the view's context object, so fast query filters it builds
			// appear in this.context.
			filterContainer.setBillFormId(this.getBillFormId());
			filterContainer.setContext(this.context);
			filterContainer.setNeedShareScheme(true);
			if (this.getFormShowParameter().getCustomParam("searchFields") != null) {
				filterContainer.setSearchFields((List) this.getFormShowParameter()
						.getCustomParam("searchFields"));
			}
		}
		// The tree view is created before the cached search is rebuilt. setBillListFilterParameter
		// reads the treeListView field directly and would otherwise skip the tree filter.
		this.initTreeListView();
		// every request of the page queries the list under the conditions of its panel's last search
		if (filterContainer != null && getBillList() != null) {
			filterContainer.buildContextByCache();
			setBillListFilterParameter(getBillList());
		}
	}

	/**
	 * 获取清单元数据。
	 */
	@Override
	protected Map<String, Object> getListMetadata() {
		// List metadata is read from the form metadata cache, keyed by the current bill form id.
		return FormMetadataCache.getListMeta(this.getBillFormId());
	}

	/**
	 * 打开单据或查找返回单据数据。
	 */
	@Override
	protected void openBillOrReturnData() {
		// In lookup mode the chosen rows are returned to the caller; otherwise the focused bill is
		// opened.
		if (this.isLookup()) {
			this.returnLookupData();
		} else {
			this.openBill();
		}
	}

	private void openBill() {
		// Boolean.TRUE.equals treats a null system parameter as false, so the "modify" operation
		// is used then.
		if (Boolean.TRUE.equals(SystemParamServiceHelper.isViewBill(this.getEntityTypeId()))) {
			this.invokeOperation("view");
		} else {
			this.invokeOperation("modify");
		}
	}

	/**
	 * Item text falls back from name to number to bill no, and the value is the row's string form.
	 * Example: blank name and number "N01" gives text "N01".
	 */
	private List<ValueTextItem> getF7SelectedItems(ListSelectedRowCollection listSelectedRowCollection) {
		List<ValueTextItem> valueTextItems = new ArrayList<ValueTextItem>();
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			String text = StringUtils.isNotBlank(listSelectedRow.getName()) ? listSelectedRow.getName()
					: (StringUtils.isNotBlank(listSelectedRow.getNumber()) ? listSelectedRow.getNumber()
							: listSelectedRow.getBillNo());
			valueTextItems.add(new ValueTextItem(listSelectedRow.toString(), text));
		}
		return valueTextItems;
	}

	void addF7SelectedListener(BillList billList) {
		F7SelectedList f7SelectedList = this.getControl(this.context.getF7SeletedControlId());
		if (f7SelectedList != null) {
			// In merge-row mode the bill-level selected rows are listed, not the merged grid rows.
			billList.addListRowClickListener(new ListRowClickListener() {
				@Override
				public void listRowDoubleClick(ListRowClickEvent doubleClickEvent) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void listRowClick(ListRowClickEvent listRowClickEvent) {
					f7SelectedList
							.addItems(getF7SelectedItems(ListView.this.isMergeRow()
									? listRowClickEvent.getListSelectedRowCollection().getBillListSelectedRowCollection()
									: listRowClickEvent.getListSelectedRowCollection()));
				}
			});

			// Removing one item restores the grid selection using the event param, and removing
			// all clears it. Sorting reorders the selection by the given keys and re-adds items.
			// Each handler saves the page cache so the state lasts across requests.
			f7SelectedList.addF7SelectedListRemoveListener(f7SelectedListRemoveEvent -> {
				billList.restoreSelection(f7SelectedListRemoveEvent.getParam().toString());
				this.getListCache().savePageCache();
			});

			f7SelectedList.addF7SelectedListRemoveAllListener(f7SelectedListRemoveEvent -> {
				this.clearSelection();
				this.getListCache().savePageCache();
			});

			f7SelectedList.addF7SelectedListSortListener(f7SelectedListSortEvent -> {
				ListSelectedRowCollection listSelectedRowCollection = billList
						.sortListSelectedRowsByKeys(f7SelectedListSortEvent.getSortItems());
				f7SelectedList.addItems(getF7SelectedItems(listSelectedRowCollection));
				this.getListCache().savePageCache();
			});
		}
	}
	
	/**
	 * 设置单据清单过滤参数。
	 * @param billList 单据清单
	 */
	@Override
	protected void setBillListFilterParameter(BillList billList) {
		// When a cached tree filter exists and no fast filter is set, nothing is built here; the
		// block further down applies the cached tree filter instead. Example: no fast filters and
		// cached [F] gives the grid [F].
		if ((!this.getListCache().getTreeListFilterParameter().getQFilters().isEmpty())
				&& (this.context.getFastQueryFilterParameter().getQFilters().isEmpty())) {
		   // 不处理过滤
		} else {
			List<QFilter> qFilters = new ArrayList<QFilter>();
			qFilters.addAll(this.context.getFastQueryFilterParameter().getQFilters());
			// With fast filters [A], a TreeListModel that asks to go back to the root, or fast
			// search values from updateView, focuses the root and empties the cached tree filter,
			// so the grid gets [A]. Otherwise the tree list filter T is appended, giving [A, T].
			if (!qFilters.isEmpty()) {
				if ((this.treeListView != null) && ((this.treeListView.getTreeModel() instanceof TreeListModel))
						&& ((((TreeListModel) this.treeListView.getTreeModel()).isGobackToRoot())
								|| this.isContainFastSearchValuesOnUpdateView)) {
					this.focusRootNode();
				    this.getListCache().setTreeListFilterParameter(new FilterParameter());
				} else if ((this.treeListView != null) && (treeListView.getTreeModel() != null)) {
					Object currentNodeId = this.treeListView.getTreeModel().getCurrentNodeId();
					QFilter filter = getTreeListView().getTreeModel().getListFilter();
					getTreeListView().getTreeModel().setCurrentNodeId(currentNodeId);
					qFilters.add(filter);
				}
			} else if ((this.treeListView != null)
					&& (treeListView.getTreeModel() != null)) {// 增加树控件条件
				Object currentNodeId = this.treeListView.getTreeModel().getCurrentNodeId();
				QFilter filter = getTreeListView().getTreeModel().getListFilter();
				if (currentNodeId != null)
					getTreeListView().getTreeModel().setCurrentNodeId(currentNodeId);
				if (filter != null) {
					qFilters.add(filter);
				}
				addContainNowOrLowerFilter(currentNodeId, qFilters);
			}
			billList.setQueryFilterParameter(new FilterParameter(qFilters, null));
		}
		// This is the path that applies the cached tree filter when no fast filter is set,
		// replacing anything built above.
		if ((this.context.getFastQueryFilterParameter().getQFilters().isEmpty())
				&& (!this.getListCache().getTreeListFilterParameter()
						.getQFilters().isEmpty())) {
			billList.setQueryFilterParameter(new FilterParameter(this
					.getListCache().getTreeListFilterParameter().getQFilters(),
					null));
		}
		// The base implementation runs last and sees the parameter set here.
		super.setBillListFilterParameter(billList);

	}
	
	private void registerFilterContainer(ListViewPluginProxy listViewPluginProxy) {
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		// 注册快速过滤组件监听器
		if (filterContainer != null) {
			this.addFilterContainerCommonBaseDataColumnDependFieldSetListener(filterContainer);
			this.addFilterContainerSetFilter(filterContainer);
			this.addFilterContainerInitListener(filterContainer, false);
			// Plugins handle the search click first, and then the event's filter parameter is
			// cleared.
			filterContainer.addSearchClickListener(searchClickEvent -> {
				FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
				listViewPluginProxy.fireFilterContainerSearchClick(filterContainerSearchClickArgs);
				searchClickEvent.setFilterParameter(null);
			});
			// After a search, plugins are notified. The title and main org ids are then refreshed,
			// the grid filter is rebuilt and the data reloaded, and the qing view is refreshed.
			filterContainer.addAfterSearchClickListener(searchClickEvent -> {
				FilterContainerSearchClickArgs filterContainerSearchClickArgs = new FilterContainerSearchClickArgs(searchClickEvent);
				listViewPluginProxy.fireFilterContainerAfterSearchClick(filterContainerSearchClickArgs);
				// 设置 filtercontainer
				this.setFilterContainerTitle(filterContainer);
				// 设置选中的主组织
				this.setSelectedMainOrgIds(this.context.getSelectedMainOrgIds() );
				// 更新单据清单所绑定的过滤条件
				BillList billList = this.getControl(this.context.getBillListId());
				if (billList != null) {
					this.setBillListFilterParameter(billList);
					billList.bindData(null);
					refreshQingView();
				}
			});
		    filterContainer
		        .addBeforeF7SelectListener(listViewPluginProxy::fireFilterContainerBeforeF7Select);
		}
		// The custom view is refreshed even when the form has no filter container.
		refreshCustomView();
	}

	private void addFilterContainerCommonBaseDataColumnDependFieldSetListener(FilterContainer filterContainer) {
		ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this
				.getService(FormViewPluginProxy.class);
		// Base data column depend-field events are forwarded to plugins unchanged.
		filterContainer.addBaseDataColumnDependFieldSetListener(listViewPluginProxy::fireCommonBaseDataColumnDependFieldSet);
	}
	
	/**
	 * 注册控件监听器。
	 */
	@Override
	public void registerListener() {
		super.registerListener();
		final ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this.getService(FormViewPluginProxy.class);
		
		BillList list = this.getControl(this.context.getBillListId());

		// 双击事件
		if (list != null) {
			// Plugins handle the double click first. Cancelling it stops both returning lookup
			// data and opening the bill.
			list.addListRowDoubleClickListener(new ListRowClickListener() {
				public void listRowDoubleClick(ListRowClickEvent listRowClickEvent) {
					listViewPluginProxy.fireListRowDoubleClick(listRowClickEvent);
					// Cancelling suppresses returning lookup data and opening the bill. Outside
					// lookup, the bill opens when the form allows double click.
					if ((!listRowClickEvent.isCancel()) && (ListView.this.isLookup())) {
						ListView.this.returnLookupData();
					} else if ((!listRowClickEvent.isCancel())
							&& (ListView.this.getFormShowParameter().getFormConfig().isAllowDoubleClick())
							&& (!ListView.this.isLookup())) {
						ListView.this.openBill();
					}
				}
			});
			list.addHyperClickListener((HyperLinkClickEvent hyperLinkClickEvent) -> {
					HyperLinkClickArgs billListHyperLinkClickArgs = new HyperLinkClickArgs(hyperLinkClickEvent, false);
					listViewPluginProxy.fireBillListHyperLinkClick(billListHyperLinkClickArgs);
					if (!billListHyperLinkClickArgs.isCancel()) {
						// The voucher-number column, matched ignoring case, traces the voucher of
						// the focused row; any other hyperlink opens the bill or returns lookup
						// data.
						if ("$vouchernolistcolumn$"
								.equalsIgnoreCase(billListHyperLinkClickArgs.getFieldName())) {
							VoucherNoUtil.traceVoucher(this.getFocusRowPkId().toString(), this,
									this.getEntityTypeId());
						} else {
							this.openBillOrReturnData();
						}
					}
			});
			// 选项选中
			ListShowParameter parameter = (ListShowParameter) this.getFormShowParameter();
			F7SelectedList f7SelectedList = this.getControl(this.context.getF7SeletedControlId());
			// The F7 list is wired only in multi-select mode. Clearing the grid selection also
			// empties the F7 list on the client.
			if (f7SelectedList != null && parameter.isMultiSelect()) {
				this.addF7SelectedListener(list);
				list.addClearSelectionListener(event -> {
					f7SelectedList.removeAllItemsByClient();
				});
			}
		}

		registerFilterContainer(listViewPluginProxy);
	}
	
	/**
	 * 动态切换列表视图，刷新页面。
	 */
	@Override
	public void changeListView(String billFormId) {
		// After the base switches forms, the container's entity id is reset and it is rebound, so
		// its filter fields follow the new form.
		super.changeListView(billFormId);
		// 更新过滤条件
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if (filterContainer != null) {
			filterContainer.setEntityId("");
			filterContainer.bindData(null);
		}
	}
	
	@Override
	public ControlFilters getControlFilters() {
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		// Built once from the container's cached values and then reused. While the cache is empty
		// the field stays null, so a later call tries again.
		if (filterContainer != null && this.controlFilters == null) {
			FilterContainerFilterValues cachedFilterValues = filterContainer
					.getCachedFilterValues();
			if (!cachedFilterValues.isEmpty()) {
				this.controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues(),
						cachedFilterValues.getOtherFilterValues());
			}
		}

		return controlFilters;
	}
	
	/**
	 * 校验选中行。
	 * @param listSelectedRowCollection 清单行集合
	 */
	@Override
	protected boolean checkSelectedRows(ListSelectedRowCollection listSelectedRowCollection) {
		// An empty selection shows the "no rows selected" tip and blocks the caller; any non-empty
		// selection passes.
		if (listSelectedRowCollection.isEmpty()) {
			showTipNotification(ResManager.loadKDString("没有选中行。", "AbstractListView_2", "bos-form-mvc"));
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// A closed child form may have changed the data, so the custom view is refreshed after the
		// base handling.
		super.closedCallBack(closedCallBackEvent);
		refreshCustomView();
	}
	
	@Override
	protected void setMetadata() {
		// The custom view is added after the base metadata is set, so the grid state it needs is
		// available.
		super.setMetadata();
		addCustomView();
	}
	
	/**
	 * Plugins are asked through a new AddCustomViewEvent on every call. The result is whatever a
	 * plugin set, which may be null.
	 */
	private CustomView queryCustomViews() {
		ListViewPluginProxy formViewPluginProxy = (ListViewPluginProxy)this.getService(FormViewPluginProxy.class);
		AddCustomViewEvent addCustomViewEvent = new AddCustomViewEvent(this);
		formViewPluginProxy.fireAddCustomViews(addCustomViewEvent);
		return addCustomViewEvent.getCustomView();
	}
	private void addCustomView() {
		CustomView customViewObj = queryCustomViews();
		if (customViewObj != null) {
			List<Control> controlList = new ArrayList<Control>();
			controlList.add(customViewObj);
			// The custom view and its items are indexed and bound to the model on every call. The
			// client "addCustomView" call is sent only once per page, guarded by the
			// "refreshCustomView" page cache entry.
			this.createControlIndex(controlList);
			List<Control> items = customViewObj.getItems();
			if (items != null && !items.isEmpty()) {
				items.stream().forEach(item -> {
					item.bindData(new BindingContext(this.getModel()));
				});
			}
			if (Boolean.TRUE.toString().equals(this.getPageCache().get("refreshCustomView"))) {
				return;
			}
			this.getClientProxy().invokeControlMethod(this.getGridState().getKey(), "addCustomView", new Object[]{customViewObj.getSerCustomView()});
			this.getPageCache().put("refreshCustomView", "true");
		}
	}

	private void refreshCustomView() {
		CustomView customView = queryCustomViews();
		if (customView != null) {
			// Asks plugins for the view again and sends "refresh" to the client control with that
			// view's key. Nothing happens when no plugin supplies a view.
			this.getClientProxy().invokeControlMethod(customView.getKey(), "refresh", new Object[] {});
		}
	}
}
