/*
 * Defines the main business organization field of an entity: it is always required, binds to
 * forgid under the name org, and picks a default organization when a record is filled.
 * applyDefaultValue chooses among a context-supplied org, a pending main-org change, or
 * calcDefaultValue, and each candidate must pass canBeMainOrg. canBeMainOrg narrows candidates by
 * the orgs where the user holds the "add new" permission item, unless the hasright context
 * variable is true, and by the org function when one is set. buildCoreFilterByString applies the
 * same permitted orgs to the field's selection filter.
 */
package kd.bos.entity.property;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;

/**
 * 主业务组织属性，系统内置。
 */
@KSObject
public class MainOrgProp extends OrgProp {

	private static final long serialVersionUID = -8849204091501748765L;
	
	/**
	 * Context variable key; when its value parses as true, canBeMainOrg skips the "add new"
	 * permission check.
	 */
	public static final String PARAMKEY_HASRIGHT = "hasright";
	// "新增"权限项ID
	private static final String ADD_NEW_PERMITEMID = "47156aff000000ac";

	public MainOrgProp() {
		// 主业务组织必录，该属性绑定到基础字段forgid
		this.setMustInput(true);
		this.setAlias("forgid");
		this.setName("org");
	}

	/**
	 * 过滤控件类型，固定为 org.<br>
	 */
	@Override
	public String getFilterControlType() {
		return "org";
	}

	/**
	 * 是否必录属性.<br>
	 * 注意：主业务组织无论如何设置，结果都是true.<br>
	 * 
	 * @return 是否必录 默认true
	 */
	@Override
	@SimplePropertyAttribute(name = "MustInput")
	@DefaultValueAttribute("true")
	@KSMethod
	public boolean isMustInput() {
		return true;
	}

	/**
	 * 获取在填充数据时取值的基础字段别名,默认 forgid.<br>
	 * 
	 * @return 填充数据时取值的基础字段别名
	 */
	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("forgid")
	@KSMethod
	public String getAlias() {
		return super.getAlias();
	}

	/**
	 * 实体主业务组织编码,默认为org.<br>
	 * 
	 * @return 实体主业务组织编码
	 */
	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("org")
	@KSMethod
	public String getName() {
		return super.getName();
	}
	
	/**是否绑定了"新增"权限项*/
	private boolean isBindingAddNewPerm(String entityId){
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		return permissionService.isBindingAddNewPerm(entityId);
	}

	/**
	 * Sources are tried in order: a context variable keyed by the field name (by default org, so a
	 * value "100" becomes org 100), then a main-org change signalled by isChangingMainOrg, then
	 * calcDefaultValue. A candidate that fails canBeMainOrg leaves the field untouched.
	 */
	@Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
		Object value = model.getContextVariable(getName());
		long orgId = 0;
		if (value != null) {
			orgId = Long.parseLong(value.toString());
			if(canBeMainOrg(orgId, model))
			{
				setFieldValue(model, dataEntity, value);
			}
		} else if (model.getContextVariable("isChangingMainOrg") != null) {
			// This branch writes through the property name held in mainOrgProName rather than to
			// this field directly; newOrgValue must be a numeric string or parseLong throws.
			orgId=Long.parseLong((String) model.getContextVariable("newOrgValue"));
			if(canBeMainOrg(orgId, model))
			{
				model.setValue((String) model.getContextVariable("mainOrgProName"), orgId);
			}
		} else {
			// Entities whose main org is createorg and that have a default control strategy get no
			// default here.
			boolean hasCtrlstrategy = getdefaultctrl(dataEntity.getDataEntityType().getName());
			DynamicObjectType dynamicObjectType = dataEntity.getDynamicObjectType();
			if (dynamicObjectType instanceof MainEntityType) {
				MainEntityType mainEntityType = (MainEntityType)dynamicObjectType;
				String mainOrg = mainEntityType.getMainOrg();
				if("createorg".equals(mainOrg) && hasCtrlstrategy)
					return;
			}
			Long defOrgId = calcDefaultValue(model);
			// Zero counts as no organization, so it is never written.
			if (defOrgId != null && Long.compare(0, defOrgId) != 0) 
			{
				setFieldValue(model, dataEntity, defOrgId);
			}
		}
	}

	/**
	 * Returns true when t_bd_defaultctrlstrategy has a row for the entity with a non-blank fid;
	 * the handler stops at the first non-empty id it reads.
	 */
	private boolean getdefaultctrl(String entity) {
		// 查询该实体是否存在默认控制策略
		String sql = "select fid from  t_bd_defaultctrlstrategy where fbasedataid = ?";
		String id = DB.query(DBRoute.basedata, sql, new Object[] { entity }, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet resultSet) throws Exception {
				String id = null;
				while (resultSet.next()) {
					id = resultSet.getString("fid");
					if (!StringUtils.isEmpty(id)) {
						return id;
					}
				}
				return id;
			}
		});
		
		return !StringUtils.isBlank(id);
	}
	/**
	 * 计算字段默认值的方法.<br>
	 * 内置规则：<br>
	 * 1、如果上下文中有参数“SELECT_ORG_ID”，且该组织可以作为主组织，返回该值，否则返回null<br>
	 * 2、没有该参数时，如果当前组织可以作为主组织，返回当前组织；<br>
	 * 3、其他情况返回null<br>
	 * 
	 */
	public Long calcDefaultValue(IDataModel model) {

		long currentOrgId = 0;
		currentOrgId = RequestContext.get().getOrgId();

		String selectOrgIdStr = (String) model.getContextVariable("SELECT_ORG_ID");
		long selectOrgId = 0L;
		// A blank SELECT_ORG_ID falls back to the request's current org; a present but unusable
		// one returns null without trying the current org.
		if (StringUtils.isNotBlank(selectOrgIdStr)) {
			selectOrgId = Long.parseLong(selectOrgIdStr);
			if (canBeMainOrg(selectOrgId, model)) {
				return selectOrgId;
			}
		} else {
            // selectOrgId is still 0 in this branch, so the test only requires a nonzero current
            // org.
            if (currentOrgId != selectOrgId 
                    && canBeMainOrg(currentOrgId, model)) {
                return currentOrgId;
            }
		}
		return null;
	}
	
	/**
	 * Gathers the permission inputs for the four-argument check: the permission test applies only
	 * when the entity binds the add-new item and hasright is not true, and is dropped again when
	 * the user holds that item on all orgs; otherwise the permitted org ids fill authOrgIds.
	 */
	private boolean canBeMainOrg(long orgId, IDataModel model)
	{
		String entityId = model.getDataEntityType().getName();
		String orgFunc = getOrgFunc();
		Set<Long> authOrgIds = new HashSet<Long>();
		boolean isBindingPerm = isBindingAddNewPerm(entityId);
		Object paramHasRight = model.getContextVariable(PARAMKEY_HASRIGHT);
		boolean hasRight = paramHasRight!=null && Boolean.parseBoolean(paramHasRight.toString());
		if(hasRight)
		{
			isBindingPerm = false;
		}
		HasPermOrgResult hasPermOrgResult = null;
		if(isBindingPerm)
		{
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String appId = null;
			// Without a model-provided IDefValueProvider, DefaultDefValueProvider supplies the app
			// id.
			IDefValueProvider defValueProvider = model.getService(IDefValueProvider.class);
			if(defValueProvider == null)
			{
				defValueProvider = new DefaultDefValueProvider();
			}
			appId = defValueProvider.getAppId(model);
			hasPermOrgResult = ServiceFactory.getService(PermissionService.class).getAllPermOrgs(userId, appId, entityId, ADD_NEW_PERMITEMID);
			if(hasPermOrgResult.hasAllOrgPerm())
			{
				isBindingPerm = false;
			}
			else
			{
				authOrgIds.addAll(hasPermOrgResult.getHasPermOrgs());
			}
		}
		return canBeMainOrg(orgId, orgFunc, isBindingPerm, authOrgIds);
	}

	
	/**
	 * <p> 用于判断org组织是否可以作为单据的主组织
	 * 
	 * @param orgId
	 * @param isBindingPerm
	 * @param authOrgIds
	 */
	public boolean canBeMainOrg(long orgId, boolean isBindingPerm, Set<Long> authOrgIds)
	{
		return canBeMainOrg(orgId, getOrgFunc(), isBindingPerm, authOrgIds);
	}
	
	
	/**
	 * Checks in order: zero is rejected, then an org outside authOrgIds when the permission test
	 * is on; a blank org function then accepts, otherwise getBizOrg must return the org for that
	 * function.
	 */
	private boolean canBeMainOrg(long orgId, String orgFunc, boolean isBindingPerm, Set<Long> authOrgIds)
	{
		if(orgId == 0L)
		{
			return false;
		}
		
		// 如果该字段绑定了"新增"权限项，且用户对orgId没有"新增"权限，那么返回false
		if(isBindingPerm && !authOrgIds.contains(orgId))
		{
			return false;
		}
		
		if(StringUtils.isBlank(orgFunc))
		{
			return true;
		}
		
		// 判断org是否有某个组织功能
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		DynamicObject org = orgService.getBizOrg(orgId, orgFunc);
		if(org != null)
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 构建核心筛选条件，绑定了"新增"权限项时按有权组织过滤.<br>
	 * 
	 * @param model
	 *            <li>数据模型.
	 * @return <li>核心筛选条件
	 */
	@Override
	@KSMethod
	public List<QFilter> buildCoreFilterByString(IDataModel model)
	{
		// The permission condition is appended to the parent's list, which is returned unchanged
		// when the entity does not bind the add-new item or the user holds it on all orgs.
		List<QFilter> filters = super.buildCoreFilterByString(model);
		String entityId = model.getDataEntityType().getName();
		if(this.isBindingAddNewPerm(entityId))
		{
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String appId = null;
			IDefValueProvider defValueProvider = model.getService(IDefValueProvider.class);
			// Unlike canBeMainOrg, appId stays null here when the model has no IDefValueProvider.
			if(defValueProvider != null)
			{
				appId = defValueProvider.getAppId(model);
			}
			QFilter orgFilter = null;
			HasPermOrgResult hasPermOrgResult = ServiceFactory.getService(PermissionService.class).getAllPermOrgs(userId, appId, entityId, ADD_NEW_PERMITEMID);
			if(hasPermOrgResult.hasAllOrgPerm())
			{
				return filters;
			}
			else
			{
				if(!hasPermOrgResult.getHasPermOrgs().isEmpty())
				{
					Set<Long> idSet = new HashSet();
					idSet.addAll(hasPermOrgResult.getHasPermOrgs());
					orgFilter = new QFilter("id", "in", idSet);
					
				}
				else
				{
					// With no permitted orgs, an id = -1 condition is added instead of an
					// in-filter over an empty set.
					orgFilter = new QFilter("id", "=", -1);
				}
				filters.add(orgFilter);
			}
		}
		return filters;
	}
	
	/**
	 * Delegates to PermissionFilterUtil with this property and the given entity, app and
	 * permission item.
	 */
	public QFilter getPermissionFilter(String entityId, String appId, String permissionItem){
		return PermissionFilterUtil.getMainOrgFilter(this, entityId, appId, null, "", -1, permissionItem);
	}
}
