/*
 * Serves a mobile user-picker: it builds page data and pushes it to the client through the "u"
 * action of the client view proxy. There are two page kinds. The start page holds the fixed root
 * org, the current user's main department and the frequently chosen contacts. An org page holds
 * the org's sub-orgs, its users and its ancestor chain. Built pages are cached in the page cache,
 * the start page under a fixed key and each org page under its id. User rows come from bos_user,
 * narrowed by show-parameter filters, and are merged into one DTO per user. Frequent contacts are
 * read from a user setting, checked against bos_user and written back when entries are dropped.
 */
package kd.bos.entity.mobilelist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.pojo.EntityBaseInfo;
import kd.bos.entity.pojo.MobileUserF7PageTypeEnum;
import kd.bos.entity.pojo.OrganizationDTO;
import kd.bos.entity.pojo.UserDTO;
import kd.bos.entity.pojo.UserF7InitDTO;
import kd.bos.entity.pojo.UserF7PageConfig;
import kd.bos.entity.pojo.UserF7PageDTO;
import kd.bos.entity.pojo.UserF7PageEntity;
import kd.bos.entity.pojo.UserF7StartPageOrg;
import kd.bos.form.IClientViewProxy;
import kd.bos.list.UserList;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;
import kd.bos.list.events.SelectEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 功能：用户选择插件
 */
public class UserListPlugin extends AbstractMobListPlugin implements ListSelectedListener {
    /**
     * Key of the list control. It is used both to register this plugin as listener and as the
     * target of setLookUpListValue in query.
     */
    private static final String USER_LIST = "userlist";

    /**
     * Org id always requested for the start page; its base info becomes the start page's org
     * entry.
     */
    private static final long ROOT_ORG_ID = 100000L;

    /**
     * Separator used both to split the stored position text and to join the merged position names.
     */
    private static final String SPLIT_POSITION = "、";

    /**
     * Page-cache key for start-page data. Org pages are cached under the org id's decimal string
     * instead.
     */
    private static final String KEY_F7_INDEX_PAGE_DATA = "mobile_user_f7_index_data";

    /** 用户UI状态key */
    private static final String KEY_SETTING_STATE = "__useruistate__";
    /** 用户UI状态中用户选择项目key */
    private static final String KEY_SETTING_USER = "userList";
    /** 用户选择列表中常用选择人员项目key */
    private static final String KEY_SETTING_COMMONLY = "frequentContacts";
    /** 常用选择人员配置项中频率属性key */
    private static final String KEY_COMMONLY_USER_FREQUENCY = "frequency";

    /** 下拉用户查询的ORM查询字段 */
    private static final String USER_SELECT_FIELDS = "id,name,picturefield,entryentity.position position";

    /**
     * Registration is needed for the itemSelect, backPressed, endSelect, query and select
     * callbacks to reach this plugin. The null check skips registration on forms without the
     * control.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 增加监听事件
        UserList userList = (UserList) getView().getControl(USER_LIST);
        if (userList != null) {
            userList.addListSelectedListener(this);
        }
    }

    /**
     * Sends the initial org id as an action. A blank initOrgId sends an empty string. Otherwise
     * the first entry of the orgList parameter, when present, replaces it. Example: initOrgId=5
     * and orgList=[7,8] sends "7".
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Object initOrgId = getView().getFormShowParameter().getCustomParam("initOrgId");
        UserF7InitDTO userF7InitDTO = new UserF7InitDTO();
        if (StringUtils.isBlank(initOrgId)) {
            userF7InitDTO.setInitOrgId("");
        } else {
            List<Long> orgList = getLimitOrgList();
            if (CollectionUtils.isNotEmpty(orgList)) {
                initOrgId = orgList.get(0);
            }
            userF7InitDTO.setInitOrgId(initOrgId.toString());
        }
        // Same "u" action channel that itemSelect and backPressed use to push page data.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.addAction("u", userF7InitDTO);
    }

    /**
     * Event data is an org id text; blank data shows the start page. Non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    @Override
    public void itemSelect(ItemSelectEvent event) {
        Object data = event.getData();
        UserF7PageDTO userF7PageDTO;
        if (StringUtils.isBlank(data)) {
            // 没有选择组织，则返回默认界面数据
            userF7PageDTO = getDefaultF7PageData();
        } else {
            // 获取组织UID
            long orgId = Long.parseLong(data.toString());
            // 选择了指定组织获取数据
            userF7PageDTO = getSpecificF7PageData(orgId);
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.addAction("u", userF7PageDTO);
    }

    /**
     * Null data closes the picker. Otherwise the text is trimmed, unlike in itemSelect, so "  "
     * shows the start page and " 12 " opens org 12.
     */
    @Override
    public void backPressed(BackPressedEvent event) {
        Object data = event.getData();
        if (null == data) {
            getView().close();
            return;
        }
        String param = data.toString().trim();
        UserF7PageDTO userF7PageDTO;
        if ("".equals(param)) {
            userF7PageDTO = getDefaultF7PageData();
        } else {
            userF7PageDTO = getSpecificF7PageData(Long.parseLong(param));
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.addAction("u", userF7PageDTO);
    }

    @Override
    public void endSelect(EndSelectEvent event) {
        Object data = event.getData();
        if (null == data) {
            // 如果为null，说明执行了清除操作，构建ListSelectedRowCollection对象传回父界面
            ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
            listSelectedRows.setClearFlag(true);
            getView().returnDataToParent(listSelectedRows);
        } else {
            // Non-null selection data is passed to the parent exactly as the client sent it.
            getView().returnDataToParent(data);
        }
        getView().close();
    }

    /**
     * Name search. A blank key sends an empty "data" list so the client's lookup list is cleared.
     * Otherwise it matches names containing the key. The query also gets the custom and range
     * filters from queryUserFromDB, and the rows are merged one per user.
     */
    @Override
    public void query(QueryListEvent event) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Collection<UserDTO> searchResult = Collections.emptyList();
        if (StringUtils.isNotBlank(event.getData())) {
            String queryKey = (String) event.getData();
            QFilter nameFilter = new QFilter("name", "like", String.join("", "%", queryKey, "%"));
            DynamicObjectCollection users = queryUserFromDB(nameFilter.toArray(), false, 0, 0);
            if (CollectionUtils.isNotEmpty(users)) {
                searchResult = packageUserDTO(users).values();
            }
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", searchResult);
        // The client method receives a single map argument with the results under "data".
        proxy.invokeControlMethod(USER_LIST, "setLookUpListValue", new Object[] {dataMap});
    }

    @Override
    public void select(SelectEvent event) {
        // do nothing
    }

    /* 查询默认界面数据 */
    private UserF7PageDTO getDefaultF7PageData() {
        // 从缓存中获取数据
        String cache = getPageCache().get(KEY_F7_INDEX_PAGE_DATA);
        // On a cache hit the stored JSON is deserialized and nothing is queried. Config, start
        // orgs and contacts are therefore computed once while the page cache holds the entry.
        if (StringUtils.isNotBlank(cache)) {
            return SerializationUtils.fromJsonString(cache, UserF7PageDTO.class);
        }

        UserF7PageDTO userF7PageDTO = new UserF7PageDTO();
        UserF7PageEntity userF7PageEntity = new UserF7PageEntity();
        userF7PageEntity.setConfig(getUserF7Config());
        userF7PageEntity.setPageType(MobileUserF7PageTypeEnum.START_PAGE.getType());
        userF7PageEntity.setStartPageOrg(getStartPageOrgInfo());
        userF7PageEntity.setUsers(getUserF7PageCommonlyUsers());
        userF7PageDTO.setValue(userF7PageEntity);
        // Stored after building, so later itemSelect or backPressed calls with blank data reuse
        // this snapshot.
        getPageCache().put(KEY_F7_INDEX_PAGE_DATA, SerializationUtils.toJsonString(userF7PageDTO));
        return userF7PageDTO;
    }

    /* 根据组织ID查询组织相关数据（包括子组织、人员） */
    private UserF7PageDTO getSpecificF7PageData(long orgId) {
        // Org pages are cached per org id string, so revisiting an org during back navigation
        // skips all queries.
        String cache = getPageCache().get(Long.toString(orgId));
        if (StringUtils.isNotBlank(cache)) {
            return SerializationUtils.fromJsonString(cache, UserF7PageDTO.class);
        }
        UserF7PageDTO userF7PageDTO = new UserF7PageDTO();
        UserF7PageEntity userF7PageEntity = new UserF7PageEntity();
        userF7PageEntity.setConfig(getUserF7Config());
        userF7PageEntity.setPageType(MobileUserF7PageTypeEnum.ORG_PAGE.getType());
        userF7PageEntity.setOrgs(getUserF7PageSubOrgs(orgId));
        userF7PageEntity.setUsers(getUserF7PageEntityUsers(orgId));
        userF7PageEntity.setOrgHierarchy(getOrgHierarchyByOrgId(orgId));
        userF7PageDTO.setValue(userF7PageEntity);
        getPageCache().put(Long.toString(orgId), SerializationUtils.toJsonString(userF7PageDTO));
        return userF7PageDTO;
    }

    /* 根据组织ID查询组织所有父节点ID及名称 */
    private List<OrganizationDTO> getOrgHierarchyByOrgId(Object orgId) {
        // Finds the org's row in the org structure whose view number is "01" and takes its long
        // number. It splits that on "!" into the numbers of the org's chain, then loads the
        // structure rows for those numbers with "level" as sort field. A missing org, a missing
        // row or a null long number yields an empty list.
        if (null == orgId) {
            return Collections.emptyList();
        }
        // Reused in the second lookup so both queries stay in the same structure view.
        QFilter viewFilter = new QFilter("view.number", "=", "01");
        QFilter orgFilter = new QFilter("org", "=", Long.valueOf(orgId.toString()));
        QFilter[] filters = new QFilter[] {viewFilter, orgFilter};
        DynamicObject orgObj =
            BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", "longnumber", filters);
        if (orgObj == null) {
            return Collections.emptyList();
        }
        String longNumber = orgObj.getString("longnumber");
        if (longNumber == null) {
            return Collections.emptyList();
        }
        String[] numbers = StringUtils.split(longNumber, "!");
        QFilter numberFilter = new QFilter("org.number", "in", numbers);
        filters = new QFilter[] {viewFilter, numberFilter};
        // Only the isleaf and org fields are loaded; the DTO list follows this map's iteration
        // order.
        Map<Object, DynamicObject> orgStructMap = BusinessDataServiceHelper.loadFromCache(
            "bos_org_structure", "isleaf,org", filters, "level");
        if (MapUtils.isEmpty(orgStructMap)) {
            return Collections.emptyList();
        }
        Iterator<Map.Entry<Object, DynamicObject>> iterator = orgStructMap.entrySet().iterator();
        List<OrganizationDTO> hierarchyOrgList = new ArrayList<>(orgStructMap.size());
        while (iterator.hasNext()) {
            Map.Entry<Object, DynamicObject> entry = iterator.next();
            DynamicObject orgStruct = entry.getValue();
            DynamicObject org = orgStruct.getDynamicObject("org");
            String currOrgNumber = org.getString("number");
            OrganizationDTO organizationDTO = new OrganizationDTO();
            organizationDTO.setId(org.getString("id"));
            organizationDTO.setName(MobileListPluginUtils.getOrgDisplayName(getView(), "bos_user", org));
            // hc is set to the negation of the structure row's isleaf flag.
            organizationDTO.setHc(!orgStruct.getBoolean("isleaf"));
            // hp is false only for the org numbered like the first long-number segment. Example:
            // "A!B!C" gives hp false for A and true for B and C.
            organizationDTO.setHp(!numbers[0].equals(currOrgNumber));
            hierarchyOrgList.add(organizationDTO);
        }
        return hierarchyOrgList;
    }

    /* 查询开始页面组织数据 */
    private UserF7StartPageOrg getStartPageOrgInfo() {
        // Capacity two for the root org and the current user's main org. If both are the same id,
        // one map entry serves both fields.
        List<Long> orgIds = new ArrayList<>(2);
        // 机构根节点
        orgIds.add(ROOT_ORG_ID);
        // 当前人主所属部门
        long mainOrgId = UserServiceHelper.getUserMainOrgId(RequestContext.get().getCurrUserId());
        orgIds.add(mainOrgId);
        Map<Long, EntityBaseInfo> orgEntityMap = getOrgEntityBaseInfo(orgIds);
        UserF7StartPageOrg userF7StartPageOrg = new UserF7StartPageOrg();
        userF7StartPageOrg.setOrg(orgEntityMap.get(ROOT_ORG_ID));
        // Either field is null when that org row was not found by getOrgEntityBaseInfo.
        userF7StartPageOrg.setDpt(orgEntityMap.get(mainOrgId));
        return userF7StartPageOrg;
    }

    /* 根据组织ID查询sql组织数据 */
    private Map<Long, EntityBaseInfo> getOrgEntityBaseInfo(List<Long> orgIds) {
        // Loads bos_org rows by id from cache and keys them by long id, so callers can look them
        // up with the ids they passed.
        QFilter idFilter = new QFilter("id", "in", orgIds);
        QFilter[] filters = new QFilter[] {idFilter};
        Map<Object, DynamicObject> orgObjMap =
            BusinessDataServiceHelper.loadFromCache("bos_org", filters);
        if (orgObjMap == null || orgObjMap.isEmpty()) {
            // An empty result map makes every later get return null instead of failing.
            return new HashMap<>();
        }
        Map<Long, EntityBaseInfo> orgMap = new HashMap<>(orgIds.size());
        for (DynamicObject orgObj : orgObjMap.values()) {
            long orgId = orgObj.getLong("id");
            EntityBaseInfo org = new EntityBaseInfo();
            org.setId(Long.toString(orgId));
            org.setName(MobileListPluginUtils.getOrgDisplayName(getView(), "bos_user", orgObj));
            orgMap.put(orgId, org);
        }
        return orgMap;
    }

    /* 根据父部门ID查询人员的信息列表 */
    private Collection<UserDTO> getUserF7PageEntityUsers(long orgId) {
        // A non-empty orgList parameter limits which orgs may list users. An empty or missing one
        // places no limit.
        List<Long> orgList = getLimitOrgList();
        // 如果orgId不在范围内，直接构建空集合
        if (CollectionUtils.isNotEmpty(orgList) && !orgList.contains(orgId)) {
            return Collections.emptyList();
        }
        // Matches users having any department entry for this org.
        QFilter orgFilter = new QFilter("entryentity.dpt", "=", orgId);
        QFilter[] filters = new QFilter[] {orgFilter};
        DynamicObjectCollection users = queryUserFromDB(filters, false, 0, 0);
        if (CollectionUtils.isEmpty(users)) {
            return Collections.emptyList();
        }
        // Rows are one per department entry and are merged so each user appears once.
        Map<String, UserDTO> userDTOMap = packageUserDTO(users);
        return userDTOMap.values();
    }

    /* 查询用户ID、姓名、头像、职位（一个用户为所分配的部门数量条记录，需要拼接职能） */
    private DynamicObjectCollection queryUserFromDB(QFilter[] filters, boolean isF7StyleList, int pageIndex,
        int pageRow) {
        // 获取业务传入的用户过滤条件
        QFilter customUserQFilters = getCustomUserFilter();
        // Custom filters from the show parameters are ANDed into the first filter, and the array
        // element is replaced in place. When no filters were given, the custom filter becomes the
        // only one.
        if (customUserQFilters != null) {
            if (filters == null || filters.length == 0) {
                filters = new QFilter[] {customUserQFilters};
            } else {
                filters[0] = filters[0].and(customUserQFilters);
            }
        }
        // 获取下拉列表筛选的人员范围
        List<Long> userIds = getRangeUser();
        // An empty range means no user-id restriction. Otherwise only the listed ids can be
        // returned.
        if (!userIds.isEmpty()) {
            QFilter idFilter = new QFilter("id", "in", userIds);
            if (filters == null || filters.length == 0) {
                filters = new QFilter[] {idFilter};
            } else {
                filters[0] = filters[0].and(idFilter);
            }
        }
        // Selecting entryentity.position aliased as "position" yields one row per department entry
        // of a user, so callers merge rows through packageUserDTO.
        if (!isF7StyleList) {
            return QueryServiceHelper.query("bos_user", USER_SELECT_FIELDS,
                filters);
        } else {
            ORM orm = ORM.create();
            try (DataSet ds =
                orm.queryDataSet("kd.bos.entity.mobilelist.UserListPlugin.queryUserInfoMap",
                    "bos_user", USER_SELECT_FIELDS, filters, null, pageIndex * pageRow, pageRow)) {
                return orm.toPlainDynamicObjectCollection(ds);
            }
        }
    }

    /* 获取用户自定义过滤条件 */
    private QFilter getCustomUserFilter() {
        // Each non-blank entry is a JSON-serialized QFilter; all of them are ANDed together. The
        // result is null when the list is empty or every entry is blank.
        List<QFilter> filterList = getView().getFormShowParameter().getCustomParam("_otherFilters_");
        if (CollectionUtils.isEmpty(filterList)) {
            return null;
        }
        QFilter otherQFilters = null;
        for (Object otherFilterJson : filterList) {
            if (StringUtils.isBlank(otherFilterJson)) {
                continue;
            }
            QFilter otherFilter =
                SerializationUtils.fromJsonString(otherFilterJson.toString(), QFilter.class);
            if (otherQFilters == null) {
                otherQFilters = otherFilter;
            } else {
                otherQFilters = otherQFilters.and(otherFilter);
            }
        }
        return otherQFilters;
    }

    /* 获取搜索时筛选的人员范围，type为Long的list */
    private List<Long> getRangeUser() {
        List<Object> paramUserIds = getView().getFormShowParameter().getCustomParam("range");
        if (paramUserIds == null) {
            // "rang" is read only when "range" is absent entirely, not when it is present but
            // empty.
            paramUserIds = getView().getFormShowParameter().getCustomParam("rang");
        }
        return conversionIdType(paramUserIds);
    }

    /* 获取限定的组织范围，type为Long的list */
    private List<Long> getLimitOrgList() {
        // Same orgList parameter that afterCreateNewData uses to pick the initial org.
        List<Object> paramOrgList = getView().getFormShowParameter().getCustomParam("orgList");
        return conversionIdType(paramOrgList);
    }

    /* 将ID数据由object类型转化为long类型 */
    private List<Long> conversionIdType(List<Object> paramUserIds) {
        // Order and duplicates are kept and blank entries are skipped. Non-numeric entries make
        // Long.parseLong throw NumberFormatException.
        if (CollectionUtils.isEmpty(paramUserIds)) {
            return Collections.emptyList();
        }
        List<Long> result = new ArrayList<>(paramUserIds.size());
        for (Object id : paramUserIds) {
            if (StringUtils.isBlank(id)) {
                continue;
            }
            result.add(Long.parseLong(id.toString()));
        }
        return result;
    }

    /* 查询组织的子组织并转化为OrganizationDTO对象 */
    private List<OrganizationDTO> getUserF7PageSubOrgs(long orgId) {
        // Structure rows whose org reference is null are skipped, so the list can be shorter than
        // the map.
        Map<Object, DynamicObject> structObjMap = getSubOrgById(orgId);
        if (structObjMap == null || structObjMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<OrganizationDTO> result = new ArrayList<>(structObjMap.size());
        for (DynamicObject organization : structObjMap.values()) {
            DynamicObject orgObj = organization.getDynamicObject("org");
            if (orgObj == null) {
                continue;
            }
            OrganizationDTO orgDTO = new OrganizationDTO();
            orgDTO.setId(orgObj.getString("id"));
            orgDTO.setName(MobileListPluginUtils.getOrgDisplayName(getView(), "bos_user", orgObj));
            // 组织长编码
            orgDTO.setLongNumber(organization.getString("longnumber"));
            result.add(orgDTO);
        }
        return result;
    }

    /* 根据组织ID查询子组织数据 */
    private Map<Object, DynamicObject> getSubOrgById(long orgId) {
        // Direct children of the org in structure view id 1, with rows sorted by the org service's
        // structure sort fields.
        String selectFields = "org,longnumber";
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter orgFilter = new QFilter("parent", "=", orgId);
        Object isIncludeFreeze = getView().getFormShowParameter().getCustomParam("isIncludeFreeze");
        // Frozen orgs are excluded unless isIncludeFreeze is given as Boolean true. A non-blank
        // value must be a Boolean for the cast to succeed.
        if (StringUtils.isBlank(isIncludeFreeze) || !((Boolean) isIncludeFreeze)) {
            viewFilter = viewFilter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
        }
        QFilter[] filters = new QFilter[] {viewFilter, orgFilter};
        return BusinessDataServiceHelper.loadFromCache("bos_org_structure", selectFields, filters,
            OrgUnitServiceHelper.getOrgStructureSortFields());
    }

    /* 获取业务传入的配置参数 */
    private UserF7PageConfig getUserF7Config() {
        UserF7PageConfig config = new UserF7PageConfig();
        // The isMulti parameter must be supplied as a Boolean; unboxing null would throw
        // NullPointerException.
        boolean isMulti = (Boolean) getView().getFormShowParameter().getCustomParam("isMulti");
        config.setIsMulti(isMulti);
        List<Object> selected = getView().getFormShowParameter().getCustomParam("selected");
        if (CollectionUtils.isEmpty(selected)) {
            return config;
        }
        // The set drops duplicate preselected ids, and blank ids are ignored.
        Set<Long> userIds = new HashSet<>(selected.size());
        for (Object userId : selected) {
            if (StringUtils.isNotBlank(userId)) {
                userIds.add(Long.valueOf(userId.toString()));
            }
        }
        if (CollectionUtils.isEmpty(userIds)) {
            return config;
        }
        QFilter idFilter = new QFilter("id", "in", userIds);
        QFilter[] filters = new QFilter[] {idFilter};
        // Preselected users also go through the custom and range filters, so ones outside them are
        // not returned as selected.
        DynamicObjectCollection users = queryUserFromDB(filters, false, 0, 0);
        if (CollectionUtils.isEmpty(users)) {
            return config;
        }
        Map<String, UserDTO> userDTOMap = packageUserDTO(users);
        config.setSelected(userDTOMap.values());
        return config;
    }

    /* packageUserDTO，多个部门职位名称使用、分割 */
    private Map<String, UserDTO> packageUserDTO(DynamicObjectCollection users) {
        // Keyed by id string. The first row of a user fills id, name and picture, and every row
        // adds its position. Example: rows (1,"Ann","Clerk") and (1,"Ann","Lead") give one DTO
        // whose position joins both names. Values follow HashMap order, not query order.
        Map<String, UserDTO> userDTOMap = new HashMap<>(users.size());
        // 拼接后的用户列表
        for (DynamicObject user : users) {
            String userId = user.getString("id");
            UserDTO userDTO = userDTOMap.get(userId);
            if (null == userDTO) {
                userDTO = new UserDTO();
                userDTO.setId(user.getString("id"));
                userDTO.setName(user.getString("name"));
                userDTO.setHeadUrl(user.getString("picturefield"));
                userDTOMap.put(userId, userDTO);
            }
            String position = appendUserPosition(user.getString("position"), userDTO.getPosition());
            userDTO.setPosition(position);
        }
        return userDTOMap;
    }

    /* 拼接人员多个职位名称，职位名称使用、分割 */
    private String appendUserPosition(String newPosition, String currPosition) {
        // A blank side returns the other unchanged. Otherwise the current text is split into a set
        // and the new name added, so repeats collapse. Example: "Clerk、Lead" plus "Clerk" stays
        // two names, in set order.
        if (StringUtils.isBlank(currPosition)) {
            return newPosition;
        }
        if (StringUtils.isBlank(newPosition)) {
            return currPosition;
        }
        Set<String> positions = new HashSet<>(Arrays.asList(StringUtils.split(currPosition, SPLIT_POSITION)));
        positions.add(newPosition);
        return String.join(SPLIT_POSITION, positions);
    }

    /* 获取setting中的常用人员用于默认展示 */
    private Collection<UserDTO> getUserF7PageCommonlyUsers() {
        // Contacts come from the setting and are already pruned to existing users. They are
        // re-queried here with the custom and range filters, and only those still matched get show
        // set to true.
        Map<Long, UserDTO> commonlyUsers = getUserF7PageCommonlyUsersFromCache();
        if (MapUtils.isEmpty(commonlyUsers)) {
            return Collections.emptyList();
        }

        QFilter filter = new QFilter("id", "in", commonlyUsers.keySet());
        DynamicObjectCollection users = queryUserFromDB(filter.toArray(), false, 0, 0);
        if (CollectionUtils.isEmpty(users)) {
            // With no matching rows, every contact is returned without show being set.
            return commonlyUsers.values();
        }
        for (DynamicObject user : users) {
            Long userId = user.getLong("id");
            UserDTO dto = commonlyUsers.get(userId);
            if (null != dto) {
                dto.setShow(true);
            }
        }
        return commonlyUsers.values();
    }

    /* 从用户setting配置中获取频繁选择人员数据，无效人员会从setting中去除 */
    private Map<Long, UserDTO> getUserF7PageCommonlyUsersFromCache() {
        // 获取配置
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String key = getSettingKey();
        String commonlyUserCache = UserConfigServiceHelper.getSetting(userId, key);
        if (StringUtils.isEmpty(commonlyUserCache)) {
            return Collections.emptyMap();
        }
        JSONObject settingJson = JSON.parseObject(commonlyUserCache);
        List<UserDTO> userDTOList = getUserDTOListFromSetting(settingJson);
        if (CollectionUtils.isEmpty(userDTOList)) {
            return Collections.emptyMap();
        }
        // 是否需要更新配置信息
        boolean needUpdateCommonlyUser = false;
        // A LinkedHashMap keeps the setting's contact order in the returned values.
        Map<Long, UserDTO> userId2UserMap = new LinkedHashMap<>(userDTOList.size());
        Iterator<UserDTO> iterator = userDTOList.iterator();
        while (iterator.hasNext()) {
            UserDTO dto = iterator.next();
            String id = dto.getId();
            if (StringUtils.isBlank(id)) {
                // ID为空的脏数据需要剔除
                needUpdateCommonlyUser = true;
                // Removed from the parsed list as well, so a rewritten setting no longer holds the
                // blank-id entry.
                iterator.remove();
                continue;
            }
            // A non-numeric id makes Long.valueOf throw NumberFormatException.
            userId2UserMap.put(Long.valueOf(id), dto);
        }
        QFilter filter = new QFilter("id", "in", userId2UserMap.keySet());
        // Queried directly rather than through queryUserFromDB, so custom and range filters do not
        // apply. A contact is kept if the user exists at all.
        DynamicObjectCollection dbUsers = QueryServiceHelper.query("bos_user",
            "id,name,picturefield,entryentity.position position", filter.toArray());
        if (CollectionUtils.isEmpty(dbUsers)) {
            // When none of the contacts exist, the list is removed from the stored setting and
            // nothing is shown.
            clearCommonlyUsers(settingJson, key, userId);
            return Collections.emptyMap();
        }
        // The validation call comes first in the condition, so it always runs and fills names even
        // when a rewrite is already needed.
        if (validateAndFillCommonlyUserInfo(userDTOList, userId2UserMap, dbUsers)
            || needUpdateCommonlyUser) {
            updateCommonlyUsers(settingJson, key, userId, userDTOList);
        }
        return userId2UserMap;
    }

    /* 从setting中得到常用人员列表数据 */
    private List<UserDTO> getUserDTOListFromSetting(JSONObject settingJson) {
        // Walks __useruistate__ to userList to frequentContacts, where the last value is read as
        // JSON text and parsed as a UserDTO array. Any missing level gives an empty list. The
        // parsed list is mutable, which the later iterator removals need.
        JSONObject userUIStateJson = settingJson.getJSONObject(KEY_SETTING_STATE);
        if (null == userUIStateJson) {
            return Collections.emptyList();
        }
        JSONObject userListJson = userUIStateJson.getJSONObject(KEY_SETTING_USER);
        if (null == userListJson) {
            return Collections.emptyList();
        }
        String contacts = userListJson.getString(KEY_SETTING_COMMONLY);
        if (StringUtils.isBlank(contacts)) {
            return Collections.emptyList();
        }
        return JSON.parseArray(contacts, UserDTO.class);
    }

    /* 由于无对应人员，清除setting中常用人员 */
    private void clearCommonlyUsers(JSONObject settingJson, String key, long userId) {
        // The contact list sits under KEY_SETTING_STATE and KEY_SETTING_USER, so it is removed from
        // that nested object; both exist here because contacts were parsed from them.
        settingJson.getJSONObject(KEY_SETTING_STATE).getJSONObject(KEY_SETTING_USER).remove(KEY_SETTING_COMMONLY);
        // The whole settings JSON is written back, keeping every other key in it.
        UserConfigServiceHelper.setSetting(userId, key, settingJson.toJSONString());
    }

    /* 更新setting中常用人员 */
    private void updateCommonlyUsers(JSONObject settingJson, String key, long userId, List<UserDTO> users) {
        // Only id and frequency are persisted. Name, picture and position are refilled from
        // bos_user on each read.
        List<Map<String, Object>> newSettingUsers = new ArrayList<>(users.size());
        for (UserDTO user : users) {
            Map<String, Object> commonlyMap = new HashMap<>(2);
            commonlyMap.put("id", user.getId());
            commonlyMap.put(KEY_COMMONLY_USER_FREQUENCY, user.getFrequency());
            newSettingUsers.add(commonlyMap);
        }
        // Both nested objects exist here because the contact list was parsed from them.
        JSONObject userJson = settingJson.getJSONObject(KEY_SETTING_STATE).getJSONObject(KEY_SETTING_USER);
        userJson.put(KEY_SETTING_COMMONLY, newSettingUsers);
        UserConfigServiceHelper.setSetting(userId, key, settingJson.toJSONString());
    }

    /* 设置常用人员姓名、头像、部门，并校验剔除setting中的无效人员，如果有无效人员，需要重新设置setting */
    private boolean validateAndFillCommonlyUserInfo(List<UserDTO> userDTOList,
        Map<Long, UserDTO> userId2UserMap, DynamicObjectCollection dbUsers) {
        // The first pass fills name, picture and position from every database row. A user with
        // several department entries gathers all positions. The second pass removes contacts with
        // no database row from both the list and the map and reports whether anything was removed.
        Map<String, DynamicObject> userId2DbUserMap = new HashMap<>(dbUsers.size());
        for (DynamicObject user : dbUsers) {
            String id = user.getString("id");
            userId2DbUserMap.put(id, user);
            UserDTO dto = userId2UserMap.get(Long.valueOf(id));
            if (dto != null) {
                dto.setName(user.getString("name"));
                dto.setHeadUrl(user.getString("picturefield"));
                String position =
                    appendUserPosition(user.getString("position"), dto.getPosition());
                dto.setPosition(position);
            }
        }
        boolean needUpdateCommonlyUsers = false;
        Iterator<UserDTO> iterator = userDTOList.iterator();
        while (iterator.hasNext()) {
            UserDTO dto = iterator.next();
            String id = dto.getId();
            // The lookup uses the setting's id string against bos_user id strings.
            if (null == userId2DbUserMap.get(id)) {
                needUpdateCommonlyUsers = true;
                userId2UserMap.remove(Long.valueOf(id));
                iterator.remove();
            }
        }
        return needUpdateCommonlyUsers;
    }

    /* 获取setting存储的key */
    private String getSettingKey() {
        // 有父界面时使用父界面的setting
        String parentFormId = getView().getFormShowParameter().getParentFormId();
        if (StringUtils.isNotBlank(parentFormId)) {
            return parentFormId + ".FormSetting";
        }
        return getView().getFormShowParameter().getSettingKey();
    }

}
