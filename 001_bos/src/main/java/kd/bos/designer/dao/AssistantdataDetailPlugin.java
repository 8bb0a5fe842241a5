/*
 * Drives the edit form for one assistant-data record. When a record is created or bound, it fills
 * in defaults, and it locks the create-org and group fields once the record has a parent or
 * children. Property changes keep the full name, parent, create org and control view in step with
 * the name, number and group fields. The F7 lists for create org, group and parent are narrowed
 * using the group, the form's create org and the node selected in a parent ListView's tree. On
 * save, checks run in beforeClick, and click and afterDoOperation handle the warning when a number
 * does not follow its parent's number.
 */
package kd.bos.designer.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.GroupEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.ParentBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 描述：辅助资料插件，主要是部分控件的小过滤和tabel-select过滤
 */
public class AssistantdataDetailPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

	/**
	 * Used only by getAllSuperiorOrgs, which logs the org lists it intersects.
	 */
	private static Log log = LogFactory.getLog(AssistantdataDetailPlugin.class);

	public static final String GROUP_NUMBER = "group";

	public static final String PARENT_ID = "parent";

	private static final String CREATEORG = "createOrg";

	private static final String PROP_CREATEORG = "createorg";

	private static final String PROP_GROUP = "group";

	private static final String ASSISTANT_ENTITY = "bos_assistantdata_detail";

	private static final String ASSISTANT_GROUP_ENTITY = "bos_assistantdata_detail";

	private static final String BTN_SAVE = "btnsave";

	private static final String BTN_SAVE_NEW = "btnsaveandnew";

	private static final String NUMBER = "number";

	private static final String SPLIT = ".";

	private static final String CTRLVIEW = "ctrlview";

	/**
	 * Fallback control view id, used whenever a group or the form has none; the group F7 passes
	 * the same value as the string "16".
	 */
	private static final long DEFAULT_FUNC = 16L;

	/**
	 * Fallback create org id, used when neither the group nor the form supplies one.
	 */
	private static final long DEFAULT_ORG = 100000L;

	/**
	 * Compared with the license service's mode type; in this mode afterBindData hides the ctrlview
	 * field.
	 */
	private static final int ORG_MANAGE_MODE_SINGLE = 1;

	private static final String FULLNAME = "fullname";

	private static final String NAME = "name";
	
	private static final String CTRL_VIEW = "ctrlview";
	
	private static final String CREATE_ORG_ID = "createorg.id";
	
	/**
	 * Tree node ids with this prefix, the "app_" prefix or MY_ROOT are not group nodes; any other
	 * non-blank node id is parsed as a group id.
	 */
	private static final String CLOUD = "cloud_";
	
	private static final String MY_ROOT = "myroot";
	
	private static final String CTRL_VIEW_ID = "ctrlview.id";

	private static final String FENTRY_ID = "fentryid";
	
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		OrgEdit org = (OrgEdit) this.getView().getControl(PROP_CREATEORG);
		org.addBeforeF7SelectListener(this);
		GroupEdit group = (GroupEdit) this.getView().getControl("group");
		group.addBeforeF7SelectListener(this);
		ParentBasedataEdit parent = (ParentBasedataEdit) this.getView().getControl(PARENT_ID);
		parent.addBeforeF7SelectListener(this);
		addClickListeners(BTN_SAVE , BTN_SAVE_NEW);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// A "_Assistant_Group_" custom parameter preselects the group; the tree-node step at the
		// end of this method runs later and can override it.
		String asstTypeId = (String) this.getView().getFormShowParameter().getCustomParam("_Assistant_Group_");
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		String createOrg = null;
		if (asstTypeId != null)
			this.getModel().setValue("group", asstTypeId);
		DynamicObject group = (DynamicObject) getView().getModel().getValue(PROP_GROUP);
		if (group != null) {
			// The group's create org wins, and a group without one yields DEFAULT_ORG, so
			// createOrg is never blank once a group is set.
			long orgid = group.get(CREATE_ORG_ID) == null ? DEFAULT_ORG : group.getLong(CREATE_ORG_ID);
			createOrg = String.valueOf(orgid);
		}

		// The parent page cache is consulted only when no group supplied an org.
		if ((parentView != null) && (StringUtils.isBlank(createOrg))) {
			IPageCache pageCache = parentView.getService(IPageCache.class);
			createOrg = pageCache.get("createOrg");
		}

		DynamicObject currCreateOrg = (DynamicObject) this.getModel().getValue(PROP_CREATEORG);
		Long currOrg = RequestContext.get().getOrgId();

		// Only a default-looking value is replaced: empty, DEFAULT_ORG, or the request's current
		// org. Example: the group's org is 200 and the field holds the request org 100, so it
		// becomes 200; a field already holding 300 is kept.
		if ((StringUtils.isNotBlank(createOrg))
				&& ((currCreateOrg == null) || ((Long) currCreateOrg.getPkValue()) == DEFAULT_ORG
						|| (currCreateOrg.getPkValue()).equals(currOrg))) {
			this.getModel().setValue(PROP_CREATEORG, Long.valueOf(Long.parseLong(createOrg)));
		}

		// When opened from a list, a selected tree node that is a real group becomes the group;
		// cloud, app and root nodes are ignored.
		if (this.getView().getParentView() instanceof ListView) {
			ListView listView = (ListView) this.getView().getParentView();
			if (listView != null) {
				String currentNodeId = (String) ((ListView) this.getView().getParentView()).getTreeListView()
						.getTreeModel().getCurrentNodeId();
				if ((!StringUtils.isBlank(currentNodeId)) && (!currentNodeId.startsWith(CLOUD))
						&& (!currentNodeId.startsWith("app_")) && (!MY_ROOT.equals(currentNodeId)))
					this.getModel().setValue(GROUP_NUMBER, currentNodeId);
			}
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		ILicenseService service = (ILicenseService) ServiceFactory.getService("ILicenseService");
		int modelType = service.getModeType();
		// A "tree_parent_id" map carries a field key and value to preset. A value containing
		// "cloud_" returns from the whole method, so the locking, ctrlview and dirty-flag steps
		// below are skipped.
		Map<String, Object> parentInfo = (Map<String, Object>) this.getView().getFormShowParameter()
				.getCustomParam("tree_parent_id");
		if (parentInfo != null) {
			String fieldKey = (String) parentInfo.get("key");
			String value = (String) parentInfo.get("value");
			if (value.contains(CLOUD)) {
				return;
			}
			this.getModel().setValue(fieldKey, value);
		}

		boolean hasChild = false;
		// The primary key is read as a Long; an id of 0 means the record is not yet saved, so no
		// child query is made.
		long id = ((Long) this.getModel().getDataEntity().getPkValue()).longValue();
		if ((StringUtils.isNotBlank(Long.valueOf(id))) && (id != 0L)) {
			ORM orm = ORM.create();
			QFilter[] filters = { new QFilter(PARENT_ID, "=", Long.valueOf(id)) };
			// Any row whose parent is this record means it already has children.
			DynamicObjectCollection cols = orm.query(ASSISTANT_ENTITY, "id,parent", filters);
			if (cols.size() > 0) {
				hasChild = true;
				// 已经有下级，则不能修改管理组织和资料集
				this.getView().setEnable(Boolean.valueOf(false), new String[] { PROP_CREATEORG, PROP_GROUP });
			}
		}

		DynamicObject parent = (DynamicObject) this.getModel().getValue(PARENT_ID);

		// 有上级，则不能修改管理组织和资料集
		if ((!hasChild) && (parent != null)) {
			this.getView().setEnable(Boolean.valueOf(false), new String[] { PROP_CREATEORG, PROP_GROUP });
		}

		DynamicObject group = (DynamicObject) getView().getModel().getValue(PROP_GROUP);
		// The group's control view is used only when both the reference and its id are present;
		// otherwise DEFAULT_FUNC.
		Object viewType = (group != null) && (group.get(CTRLVIEW) != null) && (group.get(CTRL_VIEW_ID) != null)
				? group.get(CTRL_VIEW_ID) : Long.valueOf(DEFAULT_FUNC);

		this.getModel().setValue(CTRLVIEW, viewType);

		// 单组织模式下隐藏控制视图
		if (modelType == ORG_MANAGE_MODE_SINGLE) {
			this.getView().setVisible(Boolean.valueOf(false), new String[] { CTRLVIEW });
		}
		// Clears the dirty flag so the values this method set are not counted as user edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		Object source = e.getSource();
		BaseView view = (BaseView) source;
		Object dataEntity = view.getModel().getDataEntity();
		//load的时候获取的fid
		Long fid = ((DynamicObject) dataEntity).getLong(PROP_GROUP + "_Id");
		this.getModel().setValue(GROUP_NUMBER, fid);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String changedPropertyName = e.getProperty().getName();
		// Full name is the parent's full name joined with "!": parent "Colour" and name "Red" give
		// "Colour!Red". With no parent, or a blank parent full name, it is just the name; a blank
		// name leaves it unchanged.
		if (changedPropertyName.equals(NAME)) {
			DynamicObject parentObj = (DynamicObject) this.getModel().getValue(PARENT_ID);
			String parentLongname = "";
			if (parentObj != null) {
				parentLongname = parentObj.getString(FULLNAME);
			}
			Object name = this.getModel().getValue(NAME);
			if (StringUtils.isNotBlank(name)) {
				if (StringUtils.isNotBlank(parentLongname)) {
					this.getModel().setValue(FULLNAME, parentLongname + "!" + name);
				} else {
					this.getModel().setValue(FULLNAME, name);
				}
			}
		}

		// Choosing a parent copies the parent row's create org and locks createorg and group;
		// clearing the parent unlocks them. The full name is then rebuilt as in the name branch.
		if (changedPropertyName.equals(PARENT_ID)) {
			DynamicObject parentObj = (DynamicObject) this.getModel().getValue(PARENT_ID);
			String parent = parentObj == null ? "" : String.valueOf(parentObj.getPkValue());
			String parentLongname = "";
			if (parentObj != null) {
				parentLongname = parentObj.getString(FULLNAME);
				setCreateOrgByParent(parent);
				this.getView().setEnable(Boolean.valueOf(false), new String[] { PROP_CREATEORG, PROP_GROUP });
			} else {
				this.getView().setEnable(Boolean.valueOf(true), new String[] { PROP_CREATEORG, PROP_GROUP });
			}

			Object name = this.getModel().getValue(NAME);
			if (StringUtils.isNotBlank(name)) {
				if (StringUtils.isNotBlank(parentLongname)) {
					this.getModel().setValue(FULLNAME, parentLongname + "!" + name);
				} else {
					this.getModel().setValue(FULLNAME, name);
				}
			}
		} else if (NUMBER.equals(changedPropertyName)) {
			// A number edit needs a group first; without one an error shows and no parent is
			// inferred.
			if (StringUtils.isBlank(this.getModel().getValue(PROP_GROUP))) {
				this.getView()
						.showErrorNotification(ResManager.loadKDString("请先选择类别。", "AssistantdataDetailPlugin_5",
								"bos-form-business", new Object[0]));
				return;
			}
			String number = (String) this.getModel().getValue(NUMBER);
			// The parent is inferred from the number's prefix before the last ".": "1001.02.03"
			// looks for "1001.02". When a group is set, the search is limited to it, and the
			// parent is changed only if a match is found.
			if ((StringUtils.isNotBlank(number)) && (number.indexOf(SPLIT) != -1)) {
				String parentNumber = number.substring(0, number.lastIndexOf(SPLIT));
				DynamicObject groupObj = (DynamicObject) this.getModel().getValue(GROUP_NUMBER);
				QFilter[] filters = null;
				if (groupObj != null) {
					Long groupId = (Long) groupObj.getPkValue();
					filters = new QFilter[] { new QFilter(NUMBER, "=", parentNumber),
							new QFilter("group", "=", groupId) };
				} else {
					filters = new QFilter[] { new QFilter(NUMBER, "=", parentNumber) };
				}

				DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(ASSISTANT_ENTITY, "id,number",
						filters);
				if (parent != null) {
					this.getModel().setValue(PARENT_ID, parent.getPkValue());
				}
			}
		} else if ((PROP_GROUP.equals(changedPropertyName))) {
			DynamicObject group = (DynamicObject) this.getModel().getValue(PROP_GROUP);
			if ((group != null) && (group.get(PROP_CREATEORG) != null)) {
				Object createOrg = ((DynamicObject) group.get(PROP_CREATEORG)).getPkValue();
				this.getModel().setValue(PROP_CREATEORG, createOrg);
				String number = (String) this.getModel().getValue(NUMBER);
				if ((StringUtils.isNotBlank(number)) && (number.indexOf(SPLIT) != -1)) {
					String parentNumber = number.substring(0, number.lastIndexOf(SPLIT));
					QFilter[] filters = null;
					filters = new QFilter[] { new QFilter(NUMBER, "=", parentNumber),
							new QFilter(PROP_GROUP, "=", group.getPkValue()) };
					DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(ASSISTANT_GROUP_ENTITY,
							"id,number", filters);

					if (parent != null) {
						this.getModel().setValue(PARENT_ID, parent.getPkValue());
					}
				}
			}
			Object viewType = (group != null) && (group.get(CTRLVIEW) != null) && (group.get(CTRL_VIEW_ID) != null)
					? group.get(CTRL_VIEW_ID) : Long.valueOf(DEFAULT_FUNC);
			this.getModel().setValue(CTRLVIEW, viewType);
		}
	}

	/**
	 * Without a group (null or 0), the selected tree node stands in as the group id. If there is
	 * no usable node, the filter "1 != 1" matches nothing, leaving the parent list empty.
	 */
	private QFilter buildParentIdFilter(Long groupId) {
		List<Object> parentData = new ArrayList<Object>();
		if ((groupId == null) || (groupId.longValue() == 0L)) {
			if (this.getView().getParentView() instanceof ListView) {
				ListView listView = (ListView) this.getView().getParentView();
				if (listView != null) {
					String currentNodeId = (String) ((ListView) this.getView().getParentView()).getTreeListView()
							.getTreeModel().getCurrentNodeId();
					if ((!StringUtils.isBlank(currentNodeId)) && (!currentNodeId.startsWith(CLOUD))
							&& (!currentNodeId.startsWith("app_")) && (!MY_ROOT.equals(currentNodeId))) {
						// Node ids that pass the prefix checks must be numeric, or parseLong
						// throws NumberFormatException.
						parentData.addAll(queryCurrData(Long.valueOf(Long.parseLong(currentNodeId))));
						return new QFilter("id", "in", parentData);
					}
				}
			}
			return new QFilter("1", "!=", Integer.valueOf(1));
		}

		// Candidates are the entries of the group, excluding the record being edited.
		parentData.addAll(queryCurrData(groupId));

		return new QFilter("id", "in", parentData);
	}

	private void setComboEdit(List<Map<String, Object>> parentDataList) {
		ComboEdit combo = (ComboEdit) this.getView().getControl("parent");
		setComboValue(combo, setComboItems(parentDataList));
	}

	private Map<String, LocaleString> setComboItems(List<Map<String, Object>> printModelList) {
		Map<String, LocaleString> comboItems = new HashMap<String, LocaleString>();
		if (printModelList != null) {
			for (Map<String, Object> map : printModelList) {
				String fentryid = (String) map.get(FENTRY_ID);
				String fName = (String) map.get("fname");
				comboItems.put(fentryid, new LocaleString(fName));
			}
		}
		return comboItems;
	}

	private void setComboValue(ComboEdit comboEdit, Map<String, LocaleString> value) {
		List<ComboItem> comboItems = new ArrayList<ComboItem>(10);
		for (Map.Entry<String, LocaleString> entry : value.entrySet()) {
			ComboItem item = new ComboItem();
			item.setValue(entry.getKey());
			item.setCaption(entry.getValue());
			comboItems.add(item);
		}
		comboEdit.setComboItems(comboItems);
	}

	@SuppressWarnings("unused")
	private List<String> queryParentData(Long parentGroupId) {
		List<String> parentDataIds = null;
		String sql = "select l.fname,a.fnumber,a.fentryid,p.fparentid from t_bas_assistantdataentry a   inner join (select f.fparentid from t_bas_assistantdata f where fid = ?) p on a.fgroupid = p.fparentid left join t_bas_assistantdataentry_l l on l.fentryid = a.fentryid where l.flocaleid = ? ";

		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":fid", Types.BIGINT, parentGroupId);
		params[1] = new SqlParameter(":flocaleid", Types.VARCHAR, Locale.getDefault().toString());

		parentDataIds = (List) DB.query(DBRoute.basedata, sql, params, new ResultSetHandler<List<String>>() {
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>(10);
				while (rs.next()) {
					list.add(rs.getString(FENTRY_ID));
				}
				return list;
			}
		});
		return parentDataIds;
	}

	/**
	 * Returns the entry ids of one group as Longs, possibly an empty list.
	 */
	private List<Object> queryCurrData(Long groupId) {
		List<Object> currIds = null;
		String sql = "select fentryid from t_bas_assistantdataentry where fgroupid = ? ";
		List<SqlParameter> params = new ArrayList<>();
		params.add(new SqlParameter(":fgroupid", Types.BIGINT, groupId));

		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		String fid = (dataEntity != null) && (dataEntity.getPkValue() != null) ? dataEntity.getPkValue().toString()
				: null;
		// For a saved record (pk not blank and not "0"), its own id is excluded, so it cannot be
		// offered as its own parent.
		if ((StringUtils.isNotBlank(fid)) && (!"0".equals(fid))) {
			sql = sql + " and fentryid <> ?";
			params.add(new SqlParameter(":fid", Types.BIGINT, fid));
		}

		currIds = (List) DB.query(DBRoute.basedata, sql, params.toArray(), new ResultSetHandler<List<Object>>() {
			public List<Object> handle(ResultSet rs) throws SQLException {
				List<Object> list = new ArrayList<Object>(10);
				while (rs.next()) {
					list.add(Long.valueOf(rs.getLong(FENTRY_ID)));
				}
				return list;
			}
		});
		return currIds;
	}

	/**
	 * Sets createorg from the parent entry's fcreateorgid column; a null or blank id does nothing.
	 */
	private void setCreateOrgByParent(Object parentId) {
		if (parentId == null) {
			return;
		}
		String id = String.valueOf(parentId);
		if (StringUtils.isBlank(id)) {
			return;
		}
		String sql = "SELECT fentryid,fcreateorgid FROM t_bas_assistantdataentry WHERE fentryid=?";
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":fentryid", Types.BIGINT, id);
		Long orgId = DB.query(DBRoute.basedata, sql, params, new ResultSetHandler<Long>() {
			public Long handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return Long.valueOf(rs.getLong("fcreateorgid"));
				}
				// No matching row yields 0, which is still written to createorg.
				return Long.valueOf(0L);
			}
		});
		this.getView().getModel().setValue(PROP_CREATEORG, orgId);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		// With a group set, the org list is limited to the group's create org and all its
		// subordinates in the group's control view. The view number is also passed as
		// "orgViewSchemeNumber". Without a group no filter is added.
		if (PROP_CREATEORG.equals(event.getProperty().getName())) {
			ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
			DynamicObject group = (DynamicObject) getView().getModel().getValue(PROP_GROUP);
			if (group != null) {
				long orgid = group.get(CREATE_ORG_ID) == null ? DEFAULT_ORG : group.getLong(CREATE_ORG_ID);
				long viewType = group.get(CTRL_VIEW_ID) == null ? DEFAULT_FUNC : group.getLong(CTRL_VIEW_ID);
				String viewNumber = group.get("ctrlview.number") == null ? String.valueOf(DEFAULT_FUNC)
						: group.getString("ctrlview.number");
				param.setCustomParam("orgViewSchemeNumber", viewNumber);
				List<Long> orgIds = new ArrayList<Long>();
				orgIds.add(Long.valueOf(orgid));
				List<Long> ids = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, orgIds, true);
				QFilter filter = new QFilter("id", "in", ids);
				param.getListFilterParameter().getQFilters().add(filter);
			}
		} else if ("group".equals(event.getProperty().getName())) {
			ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
			ListView listView = null;
			if (this.getView().getParentView() instanceof ListView) {
				listView = (ListView) this.getView().getParentView();
			}
			if (listView != null) {
				String currentNodeId = (String) ((ListView) this.getView().getParentView()).getTreeListView()
						.getTreeModel().getCurrentNodeId();
				QFilter filter = buildGroupFilter(listView, currentNodeId);
				IOrgService orgService = ServiceFactory.getService(IOrgService.class);
				DynamicObject createOrgObj = (DynamicObject) this.getModel().getValue(CREATEORG);
				long createOrg = createOrgObj == null ? DEFAULT_ORG
						: ((Long) createOrgObj.getPkValue()).longValue();
				// Groups are limited to the current create org and its superiors. When no create
				// org is set, DEFAULT_ORG is used.
				List<Long> orgIds = orgService.getAllSuperiorOrgs("16", createOrg);
				// The create org itself is added to its superiors so groups it owns stay
				// selectable.
				orgIds.add(Long.valueOf(createOrg));
				if (filter != null) {
					param.getListFilterParameter().getQFilters()
							.add(filter.and(new QFilter(CREATEORG, "in", orgIds)));
				}
			}
		} else if (PARENT_ID.equals(event.getProperty().getName())) {
			ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
			param.setShowTitle(false);
			param.setCaption(ResManager.loadKDString("上级辅助资料", "AssistantdataDetailPlugin_4", BOS_DESIGNER_PLUGIN,
					new Object[0]));
			DynamicObject groupObj = (DynamicObject) this.getModel().getValue("group");
			Long groupId = Long.valueOf(0L);
			if (groupObj != null) {
				groupId = (Long) groupObj.getPkValue();
			}
			QFilter filter = buildParentIdFilter(groupId);
			param.getListFilterParameter().getQFilters().add(filter);
			param.getListFilterParameter().getQFilters().add(buildParentCreateOrgFilter(groupId));
		}
	}

	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control c = (Control) evt.getSource();
		// Lower-casing lets the switch match the save buttons whatever the key's case.
		String key = c.getKey().toLowerCase();

		switch (key) {
		case BTN_SAVE_NEW:
		case BTN_SAVE:
			String number = (String) this.getModel().getValue(NUMBER);
			String longNumberDLM = getLongNumberDLM();
			// 编码不能包含长编码分隔符
			if ((StringUtils.isNotBlank(longNumberDLM)) && (StringUtils.isNotBlank(number))
					&& (number.indexOf(longNumberDLM) != -1)) {
				evt.setCancel(true);
				this.getView()
						.showTipNotification(ResManager.loadKDString("编码不能包含“", "AssistantdataDetailPlugin_0",
								BOS_DESIGNER_PLUGIN, new Object[0]) + longNumberDLM + "“");

				return;
			}

			// 上级是否存在引用
			DynamicObject parentObj = (DynamicObject) this.getModel().getValue(PARENT_ID);
			if (parentObj != null) {
				// A parent with no isleaf value counts as a leaf. Only a leaf parent is checked
				// for references, and a referenced one cancels the save. The checks below still
				// run, so a second message can follow.
				boolean isLeaf = parentObj.get("isleaf") == null ? true : parentObj.getBoolean("isleaf");
				if (isLeaf) {
					BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
							.getDataEntityType(ASSISTANT_ENTITY);
					boolean isRefenced = BaseDataRefrenceHelper.isRefrenced(dt, parentObj.getPkValue());
					if (isRefenced) {
						evt.setCancel(true);
						this.getView().showErrorNotification(ResManager.loadKDString("上级辅助资料已被引用！",
								"AssistantdataDetailPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]));
					}
				}
			}

			// The create org must belong to the org list of the control view (ctrlview or
			// DEFAULT_FUNC); otherwise the save is cancelled.
			DynamicObject createOrg = (DynamicObject) this.getModel().getValue(CREATEORG);
			if (createOrg != null) {
				DynamicObject ctrlView = (DynamicObject) this.getModel().getValue(CTRLVIEW);
				long viewType = ctrlView == null ? DEFAULT_FUNC : ((Long)ctrlView.getPkValue()).longValue();
				Long orgid = (Long) createOrg.getPkValue();
				List<Long> ids = OrgUnitServiceHelper.getAllOrgByViewId(viewType, true);
				if (!ids.contains(orgid)) {
					evt.setCancel(true);
					this.getView().showErrorNotification("创建组织不在控制视图内，保存失败");
					return;
				}
			}
		default:
			return;
		}
	}

	/**
	 * After a save button click, shows a 3000 ms tip when the number does not extend the parent's
	 * number.
	 */
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();

		switch (key) {
		case BTN_SAVE_NEW:
		case BTN_SAVE:
			String number = (String) this.getModel().getValue(NUMBER);
			Object name = this.getModel().getValue(NAME);
			// 判断是否有跨级的现象
			DynamicObject parentObj = (DynamicObject) this.getModel().getValue(PARENT_ID);
			if ((StringUtils.isNotBlank(number)) && (parentObj != null) && (StringUtils.isNotBlank(name))) {
				int index = number.indexOf(SPLIT);

				String parentNum = parentObj.getString(NUMBER);
				boolean isWarn = true;
				// No tip is shown only when the number has a "." and starts with the parent's
				// number. For "1001.02" under "1001" there is no tip. "2001.02" under "1001" gets
				// one, and so does "1001" under "1001", because it has no dot.
				if ((index != -1) && (number.startsWith(parentNum))) {
					isWarn = false;
				}
				if (isWarn) {
					this.getView().showTipNotification(
							ResManager.loadKDString(
									"保存成功！当前编码与上级辅助资料没有映射关系，建议检查！如1001.02的上级辅助资料最好为1001。", "AssistantdataDetailPlugin_2",
									BOS_DESIGNER_PLUGIN, new Object[0]),
							Integer.valueOf(3000));
				}
			}
		default:
			return;
		}
	}

	/**
	 * Runs after every operation, with no check of which one. It repeats click's test and, on
	 * success with a mismatch, hides the standard success message; click's tip itself opens by
	 * reporting the save.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String number = (String) this.getModel().getValue(NUMBER);
		Object name = this.getModel().getValue(NAME);
		// 判断是否有跨级的现象
		DynamicObject parentObj = (DynamicObject) this.getModel().getValue(PARENT_ID);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		if ((StringUtils.isNotBlank(number)) && (parentObj != null) && (StringUtils.isNotBlank(name))) {
			int index = number.indexOf(SPLIT);

			String parentNum = parentObj.getString(NUMBER);
			boolean isWarn = true;
			if ((index != -1) && (number.startsWith(parentNum))) {
				isWarn = false;
			}
			if ((isWarn) && (operationResult.isSuccess())) {
				operationResult.setShowMessage(false);
			}
		}
		super.afterDoOperation(afterDoOperationEventArgs);
	}

	/*
	 * 导入后校验辅助资料编码
	 */
	public void afterImportData(ImportDataEventArgs e) {
		Map<String, Object> data = e.getSourceData();
		// Missing source data or number becomes "", which skips the check.
		String number = (data != null) && (data.get(NUMBER) != null) ? (String) data.get(NUMBER) : "";
		if (StringUtils.isNotBlank(number)) {
			// 编码不能包含长编码分隔符
			String longNumberDLM = getLongNumberDLM();
			// Throwing KDException with the number and delimiter rejects the imported record.
			if ((StringUtils.isNotBlank(longNumberDLM)) && (number.indexOf(longNumberDLM) != -1))
				throw new KDException(String.format(ResManager.loadKDString("单据%s编码不能包含“%s“",
						"AssistantdataDetailPlugin_3", BOS_DESIGNER_PLUGIN, new Object[0]), new Object[] { number, longNumberDLM }));
		}
	}

	/**
	 * Climbs from the selected node through its parents until it reaches a "cloud_" or "app_"
	 * node. A cloud matches fbizcloudid against the cloud's apps plus the cloud id itself; an app
	 * matches its id. Reaching a blank id or MY_ROOT returns null. Example: a group under "app_X"
	 * yields fbizcloudid = "X".
	 */
	private QFilter buildGroupFilter(ListView listView, String currentNodeId) {
		if ((!StringUtils.isBlank(currentNodeId)) && (!MY_ROOT.equals(currentNodeId))) {
			if (currentNodeId.startsWith(CLOUD)) {
				String cloudId = currentNodeId.substring(CLOUD.length());
				List<String> appIds = BizAppServiceHelp.getAppsIdByCloudId(cloudId);
				appIds.add(cloudId);
				return new QFilter("fbizcloudid", "in", appIds);
			}
			if (currentNodeId.startsWith("app_")) {
				String appId = currentNodeId.substring("app_".length());
				return new QFilter("fbizcloudid", "=", appId);
			}
			TreeNode node = listView.getTreeListView().getTreeModel().getRoot().getTreeNode(currentNodeId, 10);

			String parentId = node.getParentid();
			return buildGroupFilter(listView, parentId);
		}

		return null;
	}

	/**
	 * Takes the delimiter from the first ParentBasedataProp of the entity; "" when none exists,
	 * and callers then skip the delimiter check.
	 */
	private String getLongNumberDLM() {
		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(ASSISTANT_ENTITY);
		for (IDataEntityProperty dymProperty : dt.getProperties()) {
			if ((dymProperty instanceof ParentBasedataProp))
				return ((ParentBasedataProp) dymProperty).getLongNumberDLM();
		}
		return "";
	}

	/**
	 * Uses the same tree-node fallback for the group as buildParentIdFilter. When still no group,
	 * it matches nothing; otherwise it limits create org to the permitted superior orgs of the
	 * form's create org.
	 */
	private QFilter buildParentCreateOrgFilter(Long groupId) {
		if ((groupId == null) || (groupId.longValue() == 0L)) {
			ListView listView = null;
			IFormView formView = this.getView().getParentView();
			if ((formView instanceof ListView)) {
				listView = (ListView) formView;
			}
			if (listView != null) {
				String currentNodeId = (String) listView.getTreeListView().getTreeModel().getCurrentNodeId();
				if ((!StringUtils.isBlank(currentNodeId)) && (!currentNodeId.startsWith(CLOUD))
						&& (!currentNodeId.startsWith("app_")) && (!MY_ROOT.equals(currentNodeId))) {
					groupId = Long.valueOf(Long.parseLong(currentNodeId));
				}
			}
		}
		if ((groupId == null) || (groupId.longValue() == 0L)) {
			return new QFilter("1", "!=", Integer.valueOf(1));
		}

		DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
		String createOrg = (createorg == null) ? String.valueOf(DEFAULT_ORG)
				: String.valueOf(createorg.getPkValue());

		DynamicObject ctrlView = (DynamicObject) this.getModel().getValue(CTRLVIEW);
		String viewType = (ctrlView == null) ? String.valueOf(DEFAULT_FUNC) : String.valueOf(ctrlView.getPkValue());
		List<Long> orgIds = getAllSuperiorOrgs(createOrg, viewType, true, null);
		return new QFilter(PROP_CREATEORG, "in", orgIds);
	}

	/**
	 * Returns the superior orgs of createOrg in viewType, optionally with createOrg itself, kept
	 * only if the user has permission. Example: superiors [1,2] plus self 3 give [1,2,3];
	 * permitted [2,3,9] leaves [2,3].
	 */
	private List<Long> getAllSuperiorOrgs(String createOrg, String viewType, boolean includeSelf,
			HasPermOrgResult result) {
		// A blank createOrg falls back to DEFAULT_ORG, and a blank view to DEFAULT_FUNC.
		long createOrgId = StringUtils.isBlank(createOrg) ? DEFAULT_ORG : Long.parseLong(createOrg);

		if (StringUtils.isBlank(viewType)) {
			viewType = String.valueOf(DEFAULT_FUNC);
		}
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		List<Long> orgIds = orgService.getAllSuperiorOrgs(viewType, createOrgId);

		// A null answer from the org service becomes an empty list so the steps below can add to
		// it.
		if (orgIds == null) {
			orgIds = new ArrayList<Long>();
		}
		if (includeSelf) {
			orgIds.add(Long.valueOf(createOrgId));
		}
		List<Long> permissionOrgList = new ArrayList<Long>(10);
		// With no permission result passed in, one is loaded for the current user, this entity's
		// app, the entity and a fixed permission item id.
		if (result == null) {
			long userId = Long.parseLong(RequestContext.get().getUserId());
			MainEntityType met = EntityMetadataCache.getDataEntityType(ASSISTANT_ENTITY);
			String appid = met.getAppId();

			result = PermissionServiceHelper.getAllPermOrgs(userId, appid, ASSISTANT_ENTITY, "47150e89000000ac");
		}

		if (result != null) {
			// All-org permission copies orgIds into the permission list, so the intersection keeps
			// every org.
			if (result.hasAllOrgPerm()) {
				log.info("当前用户拥有全部组织权限。");
				permissionOrgList.addAll(orgIds);
			} else {
				permissionOrgList.addAll(result.getHasPermOrgs());
			}
		}
		String orgIdsStr = SerializationUtils.toJsonString(orgIds);
		String permissionOrgStr = SerializationUtils.toJsonString(permissionOrgList);
		// If no permission result could be obtained, the permission list is empty and retainAll
		// leaves no orgs. The lists are logged before and after.
		orgIds.retainAll(permissionOrgList);
		String retainOrgStr = SerializationUtils.toJsonString(orgIds);
		log.info(String.format("组织：%s,视图：%s,当前组织的所有上级为:%s,当前用户有权限的组织为：%s,合并后的组织为：%s", new Object[] { createOrg,
				viewType, orgIdsStr, permissionOrgStr, retainOrgStr }));

		return orgIds;
	}
}
