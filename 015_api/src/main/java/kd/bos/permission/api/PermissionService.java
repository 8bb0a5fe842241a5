package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.enums.AssignModEnum;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.AssignDataRulesInfo;
import kd.bos.permission.model.AssignMenuInfo;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRulesInfo;
import kd.bos.permission.model.OverAllDataRuleInfo;
import kd.bos.permission.model.RoleAssignInfo;
import kd.bos.permission.model.User;
import kd.bos.permission.model.UserDirectAssginMenuInfo;

/**
 * @see: kd.bos.permission.api.PermissionServiceHelper
 * @desc: 权限服务接口，封装了权限提供的所有API
 **/

public interface PermissionService {

    /**
     * 分配模式：取消
     */
    @Deprecated
    String ASSIGNMODE_CANCEL = "0";

    /**
     * 分配模式：增量
     */
    @Deprecated
    String ASSIGNMODE_INCREMENT = "1";

    /**
     * 分配模式：替换
     */
    @Deprecated
    String ASSIGNMODE_REPLACE = "2";

    /**
     * @see ：kd.bos.permission.api.PermissionServiceHelper#hasSpecificPerm(long, String, String, String)
     */
    @Deprecated
    default boolean hasSpecificPerm(long userId, String entityId, String permItemId) {
        // This deprecated default denies. Callers are expected to use the overload with appId.
        return false;
    }

    /**
     * @see : kd.bos.permission.api.PermissionServiceHelper#hasNewPermission
     */
    @Deprecated
    default boolean hasNewPermission(long userId, String entityNum) {
        // This deprecated default denies creation. The appId overload holds the real check.
        return false;
    }

    /**
     * @deprecated 已废弃
     */
    @Deprecated
    default boolean hasViewPermission(long userId, String entityNum) {
        // This deprecated default denies viewing. hasViewPermission with appId holds the real
        // check.
        return false;
    }

    /**
     * 根据功能节点id校验用户是否有关联的功能权限
     *
     * @param funcId : 功能节点id
     *               * @return ：true: 有权限; false：无权限
     */
    boolean hasBindingFunctionPerm(String funcId);

    /**
     * 当前用户是否有该功能点关联功能点的实体的有“可新增”的权限
     *
     * @param funcId : 功能节点id
     *               * @return ：true: 有权限; false：无权限
     */
    boolean isBindingAddNewPerm(String funcId);

    /**
     * 当前用户是否有该功能点关联功能点的实体的有“可查看”的权限
     *
     * @param funcId : 功能节点id
     *               * @return ：true: 有权限; false：无权限
     */
    boolean isBindingViewPerm(String funcId);


    /**
     * @see ：kd.bos.permission.api.PermissionServiceHelper#copyUserPermission(long, long, boolean, boolean, boolean)
     */
    void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyBizRole);

    /**
     * @see ：kd.bos.permission.api.PermissionServiceHelper#copyUserPermission(long, long, boolean, boolean, boolean, StringBuilder)
     */
    void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyBizRole, StringBuilder licAssignMsg);

    /**
     * @see ：kd.bos.permission.api.PermissionServiceHelper#copyUserPermission(long, long, boolean, boolean, boolean, boolean, StringBuilder)
     */
    default void copyUserPermission(long sourceUserId,
                                    long targetUserId,
                                    boolean copyUserPerm,
                                    boolean copyRole,
                                    boolean copyBizRole,
                                    boolean copyDisFunPerm,
                                    StringBuilder licAssignMsg) {
    }


    /**
     * 获取用户所有的有权限的组织（幂等）
     *
     * @param userId ：用户id
     * @return ：用户有权限的组织id集合
     * @see : PermissionServiceHelper#getUserHasPermOrgs
     * @deprecated 逐步淘汰该接口，替换为对应接口
     */
    @Deprecated
    List<Long> getUserOrgs(long userId);

    /**
     * 获取用户所有有权限的组织或者维度对象,调用的GetAllPermOrgs通过user_id,获取所有拥有的组织
     * 无论是名字还是内容都有误导性，请酌情使用
     *
     * @param userId userId
     * @return 用户所有有权限的组织或者维度对象
     * @see PermissionServiceHelper#hasSpecificPerm 接口替代
     */
    default HasPermOrgResult getUserHasPermOrgs(long userId) {
        // The default is null, not an empty result, so callers must null-check.
        return null;
    }

    /**
     * 获取维度有权限 的对象
     * 无论是名字还是内容都有误导性，请酌情使用
     *
     * @param userId  userId
     * @param dimType dimType
     * @see PermissionServiceHelper#getUserHasPermOrgs 该函数较为合适
     */
    default HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType) {
        // The default is null for any dimType.
        return null;
    }

    /**
     * 校验用户在指定业务单元下面是否拥有元数据的功能点权限
     *
     * @param userId     : 用户id
     * @param orgId      : 业务单元id
     * @param entityNum  : 元数据编码
     * @param permItemId : 功能点标示
     * @return ： 1: 无权限，2：有权限，3：禁用
     * @see : PermissionServiceHelper#checkPermission
     * @deprecated
     */
    @Deprecated
    default int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
        // The default 0 is none of the codes 1 to 3 listed above. Callers comparing against those
        // codes see neither granted nor disabled.
        return 0;
    }

    /**
     * @see：PermissionService#checkFunctionPermission
     */
    @Deprecated
    default int checkFuncPermByDim(long userId, long dimensionObjId, String entityNum, String permItemId, String dimensionType) {
        // The default is 0, matching checkFunctionPermission, so the dimension variant gives the
        // same result when not overridden.
        return 0;
    }


    /**
     * 根据元数据编码获取元数据的指定的操作的规则，可为空
     *
     * @param entityNum   : 元数据编码
     * @param operationKey : 指定操作的标识
     * @return ：规则
     * @see : PermissionServiceHelper#getOperationRule
     * @deprecated
     */
    @Deprecated
    default DataRule getOperationRule(String entityNum, String operationKey) {
        // The default null means no rule was found. The three-argument overload with appId is
        // abstract and carries the lookup.
        return null;
    }

    /**
     * 根据元数据编码获取元数据的指定的操作的规则，可为空
     *
     * @param appId       : 主仓
     * @param entityNum   : 元数据编码
     * @param operationKey : 指定操作的标识
     * @return ：规则
     * @see : PermissionServiceHelper#getOperationRule
     * @deprecated
     */
    @Deprecated
    DataRule getOperationRule(String appId, String entityNum, String operationKey);


    /**
     * @return 角色id 与拥有改角色的元数据 集合
     */
    Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIds);

    /**
     * 获取用户的某个元数据的某个组织的字段控制策略
     *
     * @param userId    ：用户id
     * @param orgId     ：组织id
     * @param entityNum ：元数据编码
     * @return ：策略
     * @deprecated
     * @see PermissionServiceHelper#getFieldControlRule
     */
    @Deprecated
    default FieldControlRule getFieldControlRule(long userId, long orgId, String entityNum) {
        // The default null means no field control rule.
        return null;
    }

    /**
     * @deprecated
     * @see PermissionServiceHelper#getFieldControlRules
     */
    @Deprecated
    default Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
        // The default is null, not an empty map.
        return null;
    }


    /**
     * @deprecated
     * @see PermissionServiceHelper#getFieldControlRule
     */
    @Deprecated
    default FieldControlRule getFieldRulesSum(long pUserId, String pEntityNum) {
        // The default null means no summed rule. The appId overload is abstract.
        return null;
    }

    /**
     * 获取用户有权限的业务应用
     *
     * @param userId : 用户id
     * @return ：具有权限的业务应用列表。应用按照元数据总数降序排列, 无数据时返回空串（""）
     */
    List<String> getUserBizApps(Long userId);

    /**
     * 获取有权限的可见业务应用，只返回独立部署的业务应用
     *
     * @param userID ：userID
     * @return
     */
    default List<String> getUserVisibleApps(Long userID) {
        // The default is null, unlike getAppBlackSet, which returns an empty set.
        return null;
    }

    /**
     * 检查用户有无权限访问制定的业务应用id
     *
     * @Param userId 用户id
     * @Param appId 业务应用标识
     * @return ：true：有权限；false：无权限
     */
    Boolean checkUserBizApp(Long userId, String appId);

    /**
     * 获取用户是否具有超级管理员身份
     *
     * @param userId ：用户id
     * @return ：true：超级管理员；false：不是超级管理员
     */
    boolean isSuperUser(long userId);

    /**
     * 获取用户是否具有管理员身份
     *
     * @param userId ：用户id
     * @return ：true：管理员；false：不是管理员
     */
    boolean isAdminUser(long userId);

    /**
     * 获取用户是否具有该业务应用下的管理员身份
     *
     * @param userId  : 用户id
     * @param appCode ：业务应用标识
     * @return ：true：管理员；false：不是管理员
     */
    boolean isAdminUser(long userId, String appCode);

    /**
     * @param userId       用户id
     * @param adminTypeSet 判断的管理员身份参数 为空时判断三种都是管理员
     * @return 是否有该管理员身份
     */
    boolean isAdminUser(long userId, AdminType adminTypeSet);

    /**
     * @param userId 用户id
     * @return 管理员身份参数 为空时判断三种都是管理员
     */
    AdminType getAdminType(long userId);

    /**
     * 获取用户在指定的云中心无权限的菜单id列表
     *
     * @param userId  用户id
     * @param ocAppId 云中心应用id
     * @return：无权限的菜单
     */
    List<String> getAllNoPermMenuIdsByAppId(Long userId, String ocAppId);

    /**
     * 角色分配用户组织 ,不校验分配范围
     *
     * @param roleId     角色Id
     * @param assignInfo 组织与用户对应关系Map(组织，[用户])
     * @param orgInfo    角色分配类型
     * @param ifAdd      true:新增 false:移除
     */
    default boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        // The default reports the assignment as not applied, whether ifAdd adds or removes.
        return false;
    }

    /**
     * @see PermissionServiceHelper#roleAssignOrgUser
     */
    @Deprecated
    default boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false, as for the four-argument form. source and bizRoleId have no effect
        // here.
        return false;
    }

    /**
     * 非组织维度的角色分配用户组织 ,不校验分配范围
     *
     * @param roleId     角色ID
     * @param dimType
     * @param assignInfo 维度对象与用户对应关系Map(维度，[用户])
     * @param dimObjInfo 角色分配类型（组织分配、组织与子级）
     * @param ifAdd      true:新增 false:移除
     */
    default boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // The default is false for any dimType.
        return false;
    }

    /**
     * @see PermissionServiceHelper#roleAssignOrgUser
     */
    default boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // This variant takes Object[] entries per dimension object instead of user ids. Its
        // default is false.
        return false;
    }

    /**
     * @see PermissionServiceHelper#roleAssignOrgUser
     * @deprecated
     */
    @Deprecated
    default boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false. source and bizRoleId have no effect here.
        return false;
    }

    /**
     * @see PermissionServiceHelper#roleAssignOrgUser
     * @deprecated
     */
    @Deprecated
    default boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false, as for the other Object[] variant.
        return false;
    }

    /**
     * 修改用户组织 不校验分配范围，
     *
     * @param roleId     角色Id
     * @param assignInfo 组织与用户对应关系Map(组织，[用户])
     * @param orgInfo    角色分配类型（组织分配、组织与子级）
     * @param ifAdd      true:新增 false:移除
     */
    default boolean roleAssignUserOrg(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        // The default reports nothing changed.
        return false;
    }

    /**
     * 修改用户组织 不校验分配范围，
     *
     * @param roleId     角色Id
     * @param assignInfo 组织与用户对应关系Map(组织，[用户])
     * @param dimType    维度类型
     * @param ifAdd      true:新增 false:移除
     */
    default boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // The default is false for any dimType.
        return false;
    }

    /**
     * 修改用户组织 不校验分配范围，
     *
     * @param roleId     角色Id
     * @param assignInfo 组织与用户对应关系Map(组织，[用户])
     * @param dimType    维度类型
     * @param ifAdd      true:新增 false:移除
     */
    default boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // The default is false for the Object[] form.
        return false;
    }

    /**
     * @param roleId     角色Id
     * @param assignInfo 组织与用户对应关系Map(组织，[用户])
     * @param dimObjInfo 角色分配类型（组织分配、组织与子级）
     * @param ifAdd      true:新增 false:移除
     * @param source     来源 businesslicense:业务许可
     *                   baserole:基础角色关联 global_user_role:把变更同步到市场
     * @param bizRoleId  来源是基础角色时传入
     * @see PermissionServiceHelper#roleAssignUserOrg
     * @deprecated
     */
    @Deprecated
    default boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false. source and bizRoleId have no effect here.
        return false;
    }

    /**
     * @param roleId
     * @param assignInfo
     * @param dimType
     * @param dimObjInfo
     * @param ifAdd
     * @param source
     * @param bizRoleId
     * @see PermissionServiceHelper#roleAssignUserOrg
     * @deprecated
     */
    @Deprecated
    default boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false. source and bizRoleId have no effect here.
        return false;
    }


    /**
     * 在指定组织范围内，给用户分配角色
     *
     * @param userId     用户Id
     * @param assignInfo 角色与组织对应关系Map(角色Id，[组织])
     * @param orgInfo    角色分配类型（组织分配、组织与子级）
     * @param ifAdd      true:新增 false:移除
     */
    default boolean userAssignRole(Long userId, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd) {
        // The default reports the role assignment as not applied.
        return false;
    }

    /**
     * 在指定权限管控范围(部门...)内，给用户分配角色
     *
     * @param userId     用户Id
     * @param assignInfo 角色与组织对应关系Map(角色Id，[组织])
     * @param dimType    维度类型
     * @param ifAdd      true:新增 false:移除
     */
    default boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // The default is false for any dimType.
        return false;
    }

    /**
     * 在指定权限管控范围(部门...)内，给用户分配角色
     *
     * @param userId     用户Id
     * @param assignInfo 角色与组织对应关系Map(角色Id，[组织])
     * @param dimType    维度类型
     * @param ifAdd      true:新增 false:移除
     */
    default boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
        // The default is false for the Object[] form.
        return false;
    }

    /**
     * @param userId     用户Id
     * @param assignInfo 角色与组织对应关系Map(角色Id，[组织])
     * @param dimObjInfo 角色分配类型（组织分配、组织与子级）
     * @param ifAdd      true:新增 false:移除
     * @param source     来源 businesslicense:业务许可
     *                   baserole:基础角色关联 global_user_role:把变更同步到市场
     * @param bizRoleId  来源是基础角色时传入
     * @deprecated
     */
    @Deprecated
    default boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false. source and bizRoleId have no effect here.
        return false;
    }


    /**
     * @param userId     用户Id
     * @param assignInfo 角色与组织对应关系Map(角色Id，[组织])
     * @param dimType    维度类型
     * @param ifAdd      true:新增 false:移除
     * @param source     来源 businesslicense:业务许可
     *                   baserole:基础角色关联 global_user_role:把变更同步到市场
     * @param bizRoleId  来源是基础角色时传入
     * @deprecated
     */
    @Deprecated
    default boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId) {
        // The default is false. source and bizRoleId have no effect here.
        return false;
    }


    /**
     * @info 更新组织的管理员，会删除之前的相同的信息
     */
    void modifyUserAsOrgAdmin(List<AdminParam> adminParams);

    /**
     * @deprecated 需要组织和管理领域对象,调用HRSynApiHelper#userAssignPerm()
     */
    @Deprecated
    default boolean userAssignPerm(Long userId, String dimType, Long dimObjId, Map<String, List<String>> entityPermItemMap) {
        // The default is false, so callers see the grant as not applied.
        return false;
    }

    /**
     * @deprecated 需要组织和管理领域对象,调用HRSynApiHelper#userUnAssignPerm()
     */
    @Deprecated
    default boolean userUnAssignPerm(Long userId, boolean ifAll, String dimType, Long dimObjId, Map<String, List<String>> entityPermItemMap) {
        // The default is false, including when ifAll asks to remove everything.
        return false;
    }

    /**
     * @return all appid and entityNum for can used
     */
    String getUsableEntitiesInfo(Long userId);


    /**
     * 获取有指定业务应用权限的用户
     *
     * @return 用户id集合
     */
    Set<Long> getAppUser(String appId);

    /**
     * @return 包含 用户 全局,组织 用户 的角色
     */
    default Set<String> getRolesByUser(Long pUserId) {
        // Returns an empty set rather than null, so callers can iterate directly.
        return new HashSet<>();
    }

    /**
     * @return orgId 组织 用户 的角色并集
     */
    default Map<Long, Set<String>> getOrgRolesByUser(Long pUserId) {
        // Returns an empty map, meaning no org roles.
        return new HashMap<>();
    }

    /**
     * 获取用户在指定组织下的角色ID
     * @param userId 用户ID
     * @param orgId 组织ID
     * @return 角色ID集合，如果用户在该组织下没有角色则返回空集合
     */
    default Set<String> getRoles(Long userId, Long orgId) {
        // An empty set matches the documented "no role in this org" result.
        return new HashSet<>();
    }

    /**
     * 获取用户全局和有权限的组织下的角色集合
     * @param userId 用户ID
     * @return 角色信息，包括全局角色ID集合和角色在组织上的分配情况
     */
    default RoleAssignInfo getRoles(Long userId) {
        // Unlike the set-returning getRoles, this default is null.
        return null;
    }

    /**
     * 根据角色ID获取角色的详细信息
     * @param roleId 角色ID
     * @return 角色详细信息，包括角色基本信息、权限项、数据规则和适用组织等
     */
    default RoleInfo getRoleInfos(String roleId) {
        // The default null means no role info.
        return null;
    }


    boolean clearAllCache();

    /**
     * 创建系统用户
     *
     * @param user 用户对象
     * @return true success false fail
     */
    boolean createUser(User user, StringBuilder processInfo);

    /**
     * 删除用户
     *
     * @param userIds
     * @return true success false fail
     * @Desc 只删除用户和个人身份绑定关系,用户和职位绑定关系统一通过新接口处理
     * @deprecated 通过删除用户的人员删除自动去清理相关信息，调用HRSynApiHelper#deleteUsers()
     */
    @Deprecated
    boolean deleteUser(List<Long> userIds, StringBuilder processInfo);

    /**
     * 删除用户的所有关联权限（该权限是通过用户直接关联的，包括通过组织维度管理员配置，或者通过按用户关联权限关联）
     *
     * @param userIds : 用户id集合
     * @return false：存在待删除的用户id在用户表中未找到，将不删除该id关联的任何信息；true:
     */
    default boolean deleteUserPermission(List<Long> userIds, StringBuilder errorInfo) {
        // The default false matches the documented "some id not found, nothing deleted" result, so
        // callers cannot tell it apart from that case.
        return false;
    }

    /**
     * 创建系统合作方
     *
     * @param bizpartner 合作方
     * @return true success false fail
     */
    boolean createBizpartner(Bizpartner bizpartner, StringBuilder processInfo);

    /**
     * 删除合作方
     *
     * @param bizpartnerIds
     * @return true success false fail
     */
    boolean deleteBizpartner(List<Long> bizpartnerIds, StringBuilder processInfo);

    /**
     * 创建合作方用户
     *
     * @param bizpartnerUser 合作方用户
     * @return true success false fail
     */
    boolean createBizpartnerUser(BizpartnerUser bizpartnerUser, StringBuilder processInfo);

    /**
     * 删除合作方用户
     *
     * @param bizpartnerUserIds
     * @return true success false fail
     */
    boolean deleteBizpartnerUser(List<Long> bizpartnerUserIds, StringBuilder processInfo);

    boolean modifyUser(User user, StringBuilder processInfo);

    boolean modifyBizpartner(Bizpartner bizpartner, StringBuilder processInfo);

    boolean modifyBizpartnerUser(BizpartnerUser bizpartnerUser, StringBuilder processInfo);

    User queryUser(Long userId, StringBuilder processInfo);

    Bizpartner queryBizpartner(Long bizpartnerId, StringBuilder processInfo);

    BizpartnerUser queryBizpartnerUser(Long bizpartnerUserId, StringBuilder processInfo);

    boolean clearAllUserAppCache();

    boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder processInfo);

    /**
     * @param userId      : 用户ID
     * @param orgId       : 业务单元ID
     * @param entityId    : 元数据id的MD5值
     * @param permItemId : 功能标识
     * @return：0"由于参数问题，处理失败"， 1”无该权限、扩展业务不存在“， 2”有该权限且为未禁用“，3”有该权限，但禁用“
     * @see：PermissionServiceHelper#checkPermission
     */
    default int checkPermission(Long userId, Long orgId, String appId, String entityId, String permItemId) {
        // The default 0 is the documented "failed on parameters" code, distinct from 1 (no
        // permission). Callers that test only for 2 treat both as denied.
        return 0;
    }


    /**
     * 维度组织校验
     *
     * @param userId
     * @param orgId
     * @param orgViewType
     * @param appId
     * @param entityId
     * @param permItemId
     * @return
     * @see PermissionServiceHelper#checkPermission
     */
    int checkPermission(long userId, String orgViewType, long orgId, String appId, String entityId, String permItemId);


    /**
     * 检查权限（多维度）
     *
     * @see PermissionServiceHelper#checkPermission(Long, String, String, String, String, String)
     */
    default int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityId, String permItemId) {
        // The default is 0, the parameter-failure code, as with the five-argument checkPermission.
        return 0;
    }


    /**
     * @see PermissionServiceHelper#checkPermission(Long, String, String, String, String, String, boolean)
     */
    default int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityId, String permItemId) {
        // orgIdViewTypeMap maps each org id to its view type. The default 0 is returned whatever
        // the map holds, including when it is empty.
        return 0;
    }


    /**
     * @see PermissionServiceHelper#checkPermission(Long, String, String, String, String, String)
     */
    default int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityId, String permItemId) {
        // The default 0 is returned for any dimObjIds list, empty or not.
        return 0;
    }

    /**
     * 给一个维度
     *
     * @see PermissionServiceHelper#checkPermission(Long, String, String, String, String, String, boolean)
     */
    default int checkPermission(Long userId, String dimType, Map<Long, String> orgIdViewTypeMap, String appId, String entityId, String permItemId, boolean appointOrg) {
        // appointOrg has no effect on the default, which is always 0.
        return 0;
    }

    /**
     * @see PermissionServiceHelper#checkPermissionBatch(Long, String, String, String, List)
     */
    default List<CheckDimObjParam> checkPermissionBatch(Long userId, String appId, String entityId, String permItemId, List<CheckDimObjParam> checkDimObjParam) {
        // The default returns null rather than the input list, so callers must null-check before
        // reading per-object results.
        return null;
    }

    /**
     * hasSpecificPerm
     *
     * @param userId     :  用户ID
     * @param appId      : 主仓
     * @param entityId   : 元数据id
     * @param permItemId : 功能标示
     * @return ：true 或者false
     * @see PermissionServiceHelper#hasSpecificPerm
     */

    boolean hasSpecificPerm(long userId, String appId, String entityId, String permItemId);

    /**
     * 检查权限
     *
     * @see PermissionServiceHelper#hasSpecificPerm
     */
    default boolean checkPermission(long userId, String appId, String entityId, String permItemId) {
        // This is an alias under the checkPermission name with no logic of its own. Overriding
        // hasSpecificPerm changes both.
        return hasSpecificPerm(userId, appId, entityId, permItemId);
    }


    /**
     * @see ：PermissionServiceHelper#hasSpecificPerm
     */
    default boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityId, String permItemId) {
        return false;
    }

    /**
     * 校验维度 检查权限
     *
     * @see PermissionServiceHelper#hasSpecificPerm
     */
    default boolean checkPermission(long userId, String orgViewType, String appId, String entityId, String permItemId) {
        // This alias is for the orgViewType variant. The five-argument hasSpecificPerm defaults to
        // false, so this check denies until that method is overridden.
        return hasSpecificPerm(userId, orgViewType, appId, entityId, permItemId);
    }

    /**
     * 是否有新增权限
     *
     * @param userId   ：用户id
     * @param appId    : 主仓
     * @param entityId ：元数据id
     * @return : true/false
     * @see : PermissionServiceHelper#hasNewPermission
     */
    boolean hasNewPermission(long userId, String appId, String entityId);

    /**
     * 返回指定扩展下扩展的组织
     *
     * @param userId    ：用户ID
     * @param entityNum : 元数据编码
     * @param permItemId  : 扩展编码
     * @return ：所有扩展的组织id
     * @see PermissionService#getAllPermOrgs(long, String, String, String)
     * @deprecated
     */
    @Deprecated
    default List<Long> getAllPermissionOrgs(long userId, String entityNum, String permItemId) {
        // The default is null, not an empty list.
        return null;
    }

    /**
     * 与getAllPermissionOrgs相同，返回公共的结果集
     * HasPermOrgResult实际上就一个List< Org>
     *
     * @see PermissionServiceHelper#getAllPermOrgs(long, String, String, String)
     * @deprecated
     */
    @Deprecated
    default HasPermOrgResult getAllPermOrgs(long userId, String entityNum, String permItemId) {
        // The default null means no org result.
        return null;
    }

    /**
     * 返回指定扩展下扩展的组织
     *
     * @param userId    ：用户ID
     * @param appId     : 主仓
     * @param entityNum : 元数据编码
     * @param permItemId  : 扩展编码
     * @return ：所有扩展的组织id
     * @deprecated
     */
    @Deprecated
    default List<Long> getAllPermissionOrgs(long userId, String appId, String entityNum, String permItemId) {
        // The default is null, not an empty list.
        return null;
    }

    /**
     * 返回指定扩展下扩展的组织ID
     *
     * @param userId     ：用户ID
     * @param appId      ：主仓
     * @param entityNum  : 元数据编码
     * @param permItemId : 扩展编码
     * @return ：所有扩展的组织id
     * @see PermissionServiceHelper#getAllPermOrgs(long, String, String, String)
     */
    HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId);


    /**
     * @param userId         用户Id
     * @param appId          主仓
     * @param entityNum      元数据编码
     * @param permItemId     扩展编码
     * @param permOrgViewTye 权限维度
     * @return ：所有扩展的组织id
     * @see PermissionServiceHelper#getAllPermOrgs(long, String, String, String, String)
     */
    default HasPermOrgResult getAllPermOrgs(long userId, String permOrgViewTye, String appId, String entityNum, String permItemId) {
        // The default is null for any permOrgViewTye.
        return null;
    }

    /**
     * @param userId         用户Id
     * @param appId          主仓
     * @param entityNum      元数据编码
     * @param permItemId     扩展编码
     * @param permOrgViewTye 权限维度
     * @return ：所有扩展的组织id
     * @see PermissionServiceHelper#getAllPermOrgs(long, String, String, String, String, boolean)
     */
    default HasPermOrgResult getAllPermOrgs(long userId, String permOrgViewTye, String appId, String entityNum, String permItemId, boolean appointOrg) {
        // appointOrg has no effect on the default null.
        return null;
    }

    /**
     * @userId 传参用户Id
     * @appId 传参业务应用id
     * @entityNum 传参元数据
     * @permItemId 功能权限字段枚举值
     */
    default DimensionPermOrgResult getAllPermDimObj(Long userId, String appId, String entityNum, String permItemId) {
        // The default null means no dimension result.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getAppointFieldPermOrgs(long, String, String, String, String)
     */
    default HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId, String fieldKey) {
        // fieldKey has no effect on the default null.
        return null;
    }

    /**
     * @desc 是否有浏览或查看应用中该实体数据的权限
     * @see PermissionServiceHelper#hasViewPermission
     */
    boolean hasViewPermission(long userId, String appId, String entityNum);


    /**
     * @see：PermissionServiceHelper#getFieldRulesSum
     */
    FieldControlRule getFieldRulesSum(long userId, String appId, String entityNum);

    /**
     * @see：PermissionServiceHelper#getFieldControlRule
     */
    FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum);

    /**
     * @see：PermissionServiceHelper#getFieldControlRules
     */
    FieldControlRules getFieldControlRules(long userId, String appId, String entityNum);

    /**
     * @see：PermissionServiceHelper#getDataPermission
     */
    @Deprecated
    DataPermissionResult getDataPermission(long userId, long orgId, String appId, String Num, String permItemId);

    /**
     * 指定用户某个组织的维度后的拼接规则
     *
     * @param orgId :为空时默认取查看的权限
     **/
    default QFilter getDataPermission(long userId, String appId, String entityNum, Long orgId) {
        // orgId is added even when null, so the list always holds exactly one element. How a null
        // element is read (the documented fallback to view permission) is left to the list
        // overload.
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(orgId);
        // Single-org and multi-org callers share the list overload, so rule building has to change
        // only there.
        return getDataPermission(userId, appId, entityNum, orgIds);
    }


    /**
     * 指定用户 某组织集合的维度后的拼接规则
     **/
    default QFilter getDataPermission(long pUserId, String pAppID, String entityNum, List<Long> orgIds) {
        // The default builds no filter. Callers combining the result with other QFilters must
        // handle null first.
        return null;
    }


    /**
     * 获取用户指定元数据的数据规则
     **/
    QFilter getDataPermission(long userId, String appId, String entityNum);

    /**
     * 用户的数据规则拼接
     **/
    QFilter getDataPermWithOrg(long pUserID, String pAppID, String entityNum);


    /**
     * @see PermissionServiceHelper#getDataPermWithOrg(long, String, String)
     */
    default QFilter getDataPermWithOrg(long pUserID, String pAppID, String entityNum, Map<String, Object> customParam) {
        // customParam has no effect on the default null filter.
        return null;
    }

    /**
     * @see：PermissionServiceHelper#getFieldControlRules( long, String, String)
     * @see：PermissionServiceHelper#getFieldControlRule(long, long, String, String)
     * @see：PermissionServiceHelper#getFieldRulesSum(long, String, String)
     */
    Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityId);

    /**
     * 用户直接分配权限包括功能点权限和数据权限
     *
     * @param userId             用户id
     * @param dimType            维度
     * @param dimObjId           维度对象id
     * @param entityPermItemMap  元数据编码与功能点权限字段值的集合
     * @param addOrRemove        增加或者移除
     * @param isIncludeSubLayers 是否分配下级组织
     **/
    default boolean userDirectAssignPerm(Long userId,
                                         String dimType,
                                         Long dimObjId,
                                         Map<String, Map<String, List<String>>> entityPermItemMap,
                                         boolean addOrRemove,
                                         boolean isIncludeSubLayers) {
        // The default reports the direct grant as not applied.
        return false;
    }

    /**
     * 用户直接分配权限包括功能点权限和数据权限
     *
     * @param userId            用户id
     * @param dimType           维度
     * @param dimObjId          维度对象id
     * @param entityPermItemMap 元数据编码与功能点权限字段值的集合
     * @param addOrRemove       增加或者移除
     * @see PermissionServiceHelper#userDirectAssignPerm
     * @deprecated 迁移到PermissionServiceHelper中
     **/
    @Deprecated
    default boolean userDirectAssignPerm(Long userId,
                                         String dimType,
                                         Long dimObjId,
                                         Map<String, Map<String, List<String>>> entityPermItemMap,
                                         boolean addOrRemove) {
        // The default is false. isIncludeSubLayers is not taken by this form.
        return false;
    }

    /**
     * 用户直接分配权限包括功能点权限和数据权限
     *
     * @param userId            用户id
     * @param dimType           维度
     * @param dimObjId          维度对象id
     * @param entityPermItemMap 元数据编码与功能点权限字段值的集合
     * @param addOrRemove       增加或者移除
     * @param source            写入的模块标记
     * @param businessAssignId  权限信息业务id
     * @see PermissionServiceHelper#userDirectAssignPerm
     * @deprecated 迁移到PermissionServiceHelper中
     **/
    @Deprecated
    default boolean userDirectAssignPerm(Long userId,
                                         String dimType,
                                         Long dimObjId,
                                         Map<String, Map<String, List<String>>> entityPermItemMap,
                                         boolean addOrRemove,
                                         String source,
                                         Long businessAssignId) {
        // The default is false. source and businessAssignId have no effect here.
        return false;
    }

    /**
     * 用户直接分配权限包括功能点权限和数据权限
     *
     * @param userId             用户id
     * @param dimType            维度
     * @param dimObjId           维度对象id
     * @param entityPermItemMap  元数据编码与功能点权限字段值的集合
     * @param addOrRemove        增加或者移除
     * @param isIncludeSubLayers 是否分配下级组织
     * @param source             写入的模块标记
     * @param businessAssignId   权限信息业务id
     * @see PermissionServiceHelper#userDirectAssignPerm
     * @deprecated 迁移到PermissionServiceHelper中
     **/
    @Deprecated
    default boolean userDirectAssignPerm(Long userId,
                                         String dimType,
                                         Long dimObjId,
                                         Map<String, Map<String, List<String>>> entityPermItemMap,
                                         boolean addOrRemove, boolean isIncludeSubLayers,
                                         String source,
                                         Long businessAssignId) {
        // The default is false.
        return false;
    }

    /**
     * 直接分配禁用功能点权限
     *
     * @param userId            用户id
     * @param dimType           维度类型
     * @param dimObjIds         维度对象id 数组
     * @param entityPermItemMap 元数据编码与功能点权限字段值的集合
     * @param addOrRemove       增加或者移除
     **/
    default boolean userDisFuncPerm(Long userId,
                                    String dimType,
                                    List<Long> dimObjIds,
                                    Map<String, Map<String, List<String>>> entityPermItemMap,
                                    boolean addOrRemove) {
        // The default reports the disable grant as not applied.
        return false;
    }

    /**
     * 直接分配禁用功能点权限
     *
     * @param userId            用户id
     * @param dimObjIds         维度对象id 数组
     * @param entityPermItemMap 元数据编码与功能点权限字段值的集合
     * @param addOrRemove       增加或者移除
     * @param source            写入的模块标记
     * @param bizRoleId         权限信息业务id
     **/
    @Deprecated
    default boolean userDisFuncPerm(Long userId,
                                    List<Long> dimObjIds,
                                    Map<String, Map<String, List<String>>> entityPermItemMap,
                                    boolean addOrRemove,
                                    String source,
                                    Long bizRoleId) {
        // The default is false. This form has no dimType.
        return false;
    }

    /**
     * 直接分配禁用功能点权限
     *
     * @param userId            用户id
     * @param dimType           维度类型
     * @param dimObjIds         维度对象id 数组
     * @param entityPermItemMap 元数据编码与功能点权限字段值的集合
     * @param addOrRemove       增加或者移除
     * @param source            写入的模块标记
     * @param bizRoleId         权限信息业务id
     **/
    @Deprecated
    default boolean userDisFuncPerm(Long userId,
                                    String dimType,
                                    List<Long> dimObjIds,
                                    Map<String, Map<String, List<String>>> entityPermItemMap,
                                    boolean addOrRemove,
                                    String source,
                                    Long bizRoleId) {
        // The default is false.
        return false;
    }

    /**
     * @see PermissionServiceHelper#getAdminChargeOrg
     */
    default List<Long> getAdminChargeOrgs(Long pUserID) {
        // The default is null, not an empty list.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getAdminChargeOrg
     *
     */
    default HasPermOrgResult getAdminChargeOrg(Long pUserID, String pOrgViewType, boolean pMustQuery) {
        // The default null means no result, whatever pMustQuery is.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getAdminChargeUser
     */
    default List<Long> getAdminChargeUsers(Long pUserID) {
        // The default is null, not an empty list.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getAdminChargeUser
     *
     */
    default UserScopeResult getAdminChargeUser(Long pUserID, boolean pMustQuery) {
        // The default is null, whatever pMustQuery is.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getAdminChargeApd
     */
    default List<String> getAdminChargeApps(Long pUserID) {
        // The default is null, not an empty list.
        return null;
    }


    /**
     * @see PermissionService#getAllPermDimObj(Long, String, String, String)
     */
    default HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String formId, String permItemId) {
        // The default null means no dimension objects.
        return null;
    }

    /**
     * @see PermissionServiceHelper#setUserAsOrgAdmin
     */
    default boolean updateAdminChargeOrgs(Long userID, List<Long> chargeOrgIds, boolean chargeType) {
        // The default reports the charge orgs as not updated.
        return false;
    }

    /**
     * @see PermissionServiceHelper#setUserAsOrgAdmin
     */
    default boolean updateAdminChargeOrgs(Long userID, List<Long> chargeOrgIds, String orgViewType, boolean chargeType) {
        // The default is false for any orgViewType.
        return false;
    }

    /**
     * @see PermissionService#getAdminChargeOrgs
     */
    default List<Long> getUserBeyondChargeOrg(long pAdminId) {
        // The default is null, not an empty list.
        return null;
    }

    /**
     * 根据角色ID获取角色查询对应的用户ID列表
     *
     * @param roleId ：角色ID
     */
    default List<Long> getUsersByRoleID(String roleId) {
        // Returns an empty list, so callers can iterate without a null check.
        return new ArrayList<>();
    }

    /**
     * 根据角色编码获取角色查询对应的用户ID列表
     *
     * @param roleNum
     */
    default List<Long> getUsersByRoleNum(String roleNum) {
        // Returns an empty list for an unknown or null roleNum.
        return new ArrayList<>();
    }

    /**
     * @see PermissionServiceHelper#getOperationRuleFilter
     */
    @Deprecated
    default QFilter getOperationRuleFilter(String appId, String entityNum, String opNum, Long orgId) {
        // A null message buffer is passed, so mismatch tips are not collected through this
        // overload.
        return getOperationRuleFilter(appId, entityNum, opNum, orgId, null);
    }

    /**
     * @see PermissionServiceHelper#getOperationRuleFilter
     */
    @Deprecated
    default QFilter getOperationRuleFilter(String appId, String entityNum, String opNum, Long orgId, StringBuilder sbNotMatchTips) {
        // The default null filter leaves sbNotMatchTips unchanged.
        return null;
    }

    /**
     * @see：PermissionServiceHelper#getOperationRuleFilter
     */
    default QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey, StringBuilder notMatchMessage) {
        // The default is null, and notMatchMessage is not written.
        return null;
    }

    /**
     * @see：PermissionServiceHelper#getOperationRuleFilter
     */
    default QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder notMatchMessage) {
        // The default is null, and notMatchMessage is not written.
        return null;
    }


    /**
     * @see PermissionServiceHelper#getUserDirectAssignedMenuInfo
     */
    default UserDirectAssginMenuInfo getUserDirectAssignedMenuInfo(Long userId) {
        // The default null means no directly assigned menu info.
        return null;
    }


    /**
     * @see PermissionServiceHelper#getAssignableMenuInfo
     */
    default AssignMenuInfo getUserDirectAssignableMenuInfo(Long userId) {
        // The default null means no assignable menu info.
        return null;
    }


    /**
     * @see PermissionServiceHelper#newRole
     */
    default boolean newRole(RoleInfo pRoleInfo, StringBuilder processInfo) {
        // The default reports the role as not created.
        return false;
    }


    /**
     * @see PermissionServiceHelper#modifyRole
     */
    default boolean modifyRole(RoleInfo pRoleInfo, StringBuilder processInfo) {
        // The default reports the role as not modified.
        return false;
    }

    /**
     * @see PermissionServiceHelper#deleteRole
     */
    default boolean deleteRole(RoleInfo pRoleInfo, StringBuilder processInfo) {
        // The default reports the role as not deleted.
        return false;
    }

    /**
     * @see PermissionServiceHelper#queryRoles
     */
    default RoleInfo[] queryRoles(QFilter q) {
        // Unlike queryBizRoles, this default is null rather than an empty array, so callers must
        // null-check.
        return null;
    }


    /**
     * @see PermissionServiceHelper#roleAssignFuncPerm
     */

    default boolean roleAssignFuncPerm(String pRoleId, Map<String, Map<String, List<String>>> pEntityPermItemMap, boolean addOrRemove, StringBuilder processInfo) {
        // The default reports the function permission as not applied.
        return false;
    }

    /**
     * @see PermissionServiceHelper#newDataRule
     */
    default boolean newDataRule(DataRuleInfo pDataRuleInfo, StringBuilder processInfo) {
        // The default reports the data rule as not created.
        return false;
    }

    /**
     * @see PermissionServiceHelper#delDataRule
     */
    default boolean delDataRule(QFilter[] pQFilter, StringBuilder processInfo) {
        // The default reports nothing deleted.
        return false;
    }

    /**
     * @see PermissionService#modifyDataRule
     */
    default boolean modifyDataRule(Long oldDataRuleId, DataRuleInfo pDataRuleInfo, StringBuilder processInfo) {
        // The default reports the data rule as not modified.
        return false;
    }

    /**
     * @see PermissionServiceHelper#queryDataRule
     */
    default DataRuleInfo[] queryDataRule(QFilter[] pQFilter, StringBuilder processInfo) {
        // The default is null, not an empty array.
        return null;
    }


    /**
     * @see PermissionServiceHelper#queryUserDatatRules
     * @deprecated
     */
    @Deprecated
    default DataRulesInfo queryUserDatatRules(Long userId) {
        // The default null means no rules.
        return null;
    }


    /**
     * 查询用户直接分配数据规则
     *
     * @param userId : 用户id
     * @see PermissionServiceHelper#queryUserDataRules
     */

    @Deprecated
    default AssignDataRulesInfo queryUserDataRules(Long userId) {
        // The default null means no directly assigned rules.
        return null;
    }


    /**
     * 查询角色分配的数据规则
     *
     * @param roleId：角色ID
     */
    default DataRulesInfo queryRoleDatatRules(String roleId) {
        // The default null means no role rules.
        return null;
    }

    /**
     * 用户分配数据规则
     *
     * @param userId
     * @param dataRules  : 数据规则信息
     * @param addOrRemove
     * @deprecated
     */
    @Deprecated
    default boolean userAssignDataRules(Long userId, DataRulesInfo dataRules, boolean addOrRemove, StringBuilder processInfo) {
        // The default reports the rules as not assigned.
        return false;
    }

    /**
     * @see PermissionServiceHelper#userAssignDataRules
     * @deprecated
     */
    @Deprecated
    default boolean userAssignDataRules(Long userId, DataRulesInfo dataRules, String AssignMode) {
        // Delegates with a null processInfo, so no progress text is returned to the caller.
        return userAssignDataRules(userId, dataRules, AssignMode, null);
    }

    /**
     * @see PermissionServiceHelper#userAssignDataRules
     * @deprecated
     */
    @Deprecated
    default boolean userAssignDataRules(Long userId, DataRulesInfo dataRules, String AssignMode, StringBuilder processInfo) {
        // The default reports the rules as not assigned.
        return false;
    }


    /**
     * @see：PermissionServiceHelper#userAssignDataRules
     */
    default boolean userAssignDataRules(Long userId, AssignDataRulesInfo assignRules, String AssignMode) {
        // As above, null processInfo means messages from the assignment are dropped.
        return userAssignDataRules(userId, assignRules, AssignMode, null);
    }

    /**
     * @see：PermissionServiceHelper#userAssignDataRules
     */
    default boolean userAssignDataRules(Long userId, AssignDataRulesInfo assignRules, String AssignMode, StringBuilder processInfo) {
        // The default reports the rules as not assigned.
        return false;
    }

    /**
     * @see：PermissionServiceHelper#roleAssignDataRules
     */
    default boolean roleAssignDataRules(String roleId, DataRulesInfo dataRules, String AssignMode, StringBuilder processInfo) {
        // The default reports the role rules as not assigned.
        return false;
    }


    /**
     * 获取指定用户单据的数据规则
     */
    default QFilter getDataRule(long userId, String appId, String entityNum, String operationKey) {
        // The default null adds no data rule filter.
        return null;
    }

    /**
     * 获取指定用户单据的数据规则
     */
    default QFilter getDataRule(long userId, String appId, String entityNum, String operationKey, Map<String, Object> customParam) {
        // customParam has no effect on the default null.
        return null;
    }

    /**
     * 获取指定用户和指定组织下单据的数据规则
     */
    default QFilter getDataRule(long userId, String appId, String entityNum, String operationKey, Long orgId) {
        // orgId has no effect on the default null.
        return null;
    }

    /**
     * 获取指定用户和指定维度下单据的数据规则
     */
    default QFilter getDataRule(long userId, String appId, String entityNum, String operationKey, Long dimObjId, String dimType) {
        // The default is null for any dimension.
        return null;
    }

    /**
     * 获取指定用户和指定维度下单据的数据规则
     *
     * @param userId       用户id
     * @param appId        主仓
     * @param entityNum    扩展
     * @param operationKey
     * @param dimObjId     维度对象id
     * @param dimType      维度类型
     * @param customParam  自定义参数
     */
    default QFilter getDataRule(long userId, String appId, String entityNum, String operationKey, Long dimObjId, String dimType, Map<String, Object> customParam) {
        // The default is null. customParam has no effect here.
        return null;
    }

    /**
     * 得到指定维度下的单据数据规则
     *
     * @param userId      当前单据用户Id
     * @param appId       主仓
     * @param entityNum   扩展
     * @param operationKey
     * @param pDimObjIds  维度对象集合， 传入为null时， 默认拿用户为当前组织
     * @return
     */
    default QFilter getDataRuleWithoutDim(long userId, String appId, String entityNum, String operationKey, List<Long> pDimObjIds) {
        // The default null adds no filter, including when pDimObjIds is null.
        return null;
    }

    /**
     * 公共基础资料的数据规则默认走user代入的方法. 这里的userId ，不是admin用户
     *
     * @param pUserId      用户id
     * @param pAppId       主仓
     * @param pEntityNum   元数据id
     * @param pPropertyKey 查询字段
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey) {
        // A fresh mutable map with initial capacity 16 is passed, so implementations can put
        // entries such as "entityNumMap" without the caller supplying one.
        Map<String, Object> customParam = new HashMap<>(16);
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, customParam);
    }

    /**
     * 获取某个用户在某个元数据下的基础资料的规则
     *
     * @param pUserId      用户id.
     * @param pAppId       主仓
     * @param pEntityNum   元数据id
     * @param pPropertyKey 查询字段
     * @param customParam  自定义参数，主要透传entityNumMap参数 customParam.get("entityNumMap")
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey, Map<String, Object> customParam) {
        // permItemId is passed as null, leaving the choice of permission item to the fuller
        // overload.
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, null, customParam);
    }

    /**
     * 获取某个用户在某个元数据的基础资料的规则
     *
     * @param pUserId    用户id
     * @param pAppId     主仓
     * @param pEntityNum 元数据id
     * @param pPropKey   查询字段
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropKey, String permItemId) {
        // A fresh mutable map is passed, so the caller never has to supply customParam for this
        // overload.
        Map<String, Object> customParam = new HashMap<>(16);
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropKey, permItemId, customParam);
    }

    /**
     * 获取某个用户在某个元数据的基础资料的规则
     *
     * @param pUserId             用户id
     * @param pAppId              主仓
     * @param pEntityNum          元数据id
     * @param pPropertyKey        查询字段
     * @param permItemId           功能字段枚举值
     * @param customParam         自定义参数，主要透传entityNumMap参数 customParam.get("entityNumMap")
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey, String permItemId, Map<String, Object> customParam) {
        // dimObjIds is null and needLoadBdEntTypeDataRule is true, so the category check described
        // on the full overload is on by default.
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, permItemId, null, true, customParam);
    }

    /**
     * 公共基础资料的数据规则默认走user代入的方法. 这里的userId ，不是admin用户
     *
     * @param pUserId      用户id
     * @param pAppId       主仓
     * @param pEntityNum   元数据id
     * @param pPropertyKey 查询字段
     * @param dimObjIds : 维度对象
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey, List<Long> dimObjIds) {
        // There is no permItemId and the category check stays on. Only the given dimObjIds narrow
        // the rule.
        Map<String, Object> customParam = new HashMap<>(16);
        // The true here matches the other defaulting overloads. Only the six-argument form with an
        // explicit flag can turn the category check off.
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, null, dimObjIds, true, customParam);
    }

    /**
     * 公共基础资料的数据规则默认走user代入的方法. 这里的userId ，不是admin用户
     *
     * @param pUserId                    用户id
     * @param pAppId                     主仓
     * @param pEntityNum                 元数据id
     * @param pPropertyKey               查询字段
     * @param dimObjIds                  维度对象
     * @param needLoadBdEntTypeDataRule  是否获取 基础资料分类的数据规则
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey, List<Long> dimObjIds, boolean needLoadBdEntTypeDataRule) {
        // The caller's needLoadBdEntTypeDataRule is kept, while permItemId is still null.
        Map<String, Object> customParam = new HashMap<>(16);
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, null, dimObjIds, needLoadBdEntTypeDataRule, customParam);
    }

    /**
     * 获取某个用户在某个元数据的基础资料的规则
     *
     * @param pUserId           用户id
     * @param pAppId            主仓
     * @param pEntityNum        元数据id
     * @param pPropertyKey      查询字段
     * @param permItemId        功能权限字段值
     * @param dimObjIds         维度对象
     * @param customParam       自定义参数，主要透传entityNumMap参数 customParam.get("entityNumMap")
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey,  String permItemId, List<Long> dimObjIds, Map<String, Object> customParam) {
        // The category check defaults to true, as in the other overloads without the flag.
        return getDataRuleForBdProp(pUserId, pAppId, pEntityNum, pPropertyKey, permItemId, dimObjIds, true, customParam);
    }


    /**
     * 获取某个用户在某个元数据的基础资料的规则
     *
     * @param pUserId                   用户id
     * @param pAppId                    主仓
     * @param pEntityNum                元数据id
     * @param pPropertyKey              查询字段
     * @param permItemId                功能权限字段值
     * @param dimObjIds                 维度对象
     * @param needLoadBdEntTypeDataRule 是否获取 基础资料分类的数据规则,true会校验权限分类并附加分类规则，
     *                                  false不会校验权限分类只附加分类规则，传定时任务或者
     *                                  不校验是否有基础资料分类权限或者是否有本身基础资料权限但是无所属分类的用户设true
     * @param customParam               自定义参数，主要透传entityNumMap参数
     * @return ：
     */
    default QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey,  String permItemId, List<Long> dimObjIds, boolean needLoadBdEntTypeDataRule, Map<String, Object> customParam) {
        // Every getDataRuleForBdProp overload ends here, so overriding this one method covers them
        // all. The default null adds no filter.
        return null;
    }


    /**
     * 数据规则校验接口.适用于 补录的那类.prophdr 只用在field相关的，其他比如select字段别名相关的传空
     * 如果授权方式是必须满足所有数据规则那么只要所有数据规则都满足才返回true
     *
     * @param pUserId    校验人员
     * @param appId      功能对应appid
     * @param entityId   功能对应entityNum
     * @param permItemId 对应的操作权限校验id
     * @param qFilters   用于添写与该单据相关的用户控制规则
     * @return
     */
    default boolean matchDataRule(long pUserId, String appId, String entityId, String permItemId, QFilter[] qFilters) {
        // The default lets the check pass, so a service that does not override this never blocks a
        // record on data rules.
        return true;
    }


    /**
     * 数据规则校验接口.适用于 补录的那类（targetObj为空）， 其他的保存（有pk）的targetobj为key1.pk
     * 如果授权方式是必须满足所有数据规则那么只要所有数据规则都满足才返回true
     *
     * @param pUserId    校验人员
     * @param appId      功能对应appid
     * @param entityId   功能对应entityNum
     * @param permItemId 对应的操作权限校验id
     * @param targetObj  通过单据的id匹配单据校验,数据量大的话有点缓慢,但有多余的数据规则（自由规则里面配置的id字段那类的）是匹配不通过的
     * @return
     */
    default Boolean matchDataRule(long pUserId, String appId, String entityId, String permItemId, Object targetObj, Map<String, Object> customParam) {
        // The single target is wrapped in a one-element array and sent through the array overload,
        // so both entry points share the same id-filter path. A null targetObj still gives an
        // array of length one, so it reaches the filter with a null id rather than the empty-array
        // shortcut below.
        Map<Object, Boolean> matchDataRuleMap = matchDataRule(pUserId, appId, entityId, permItemId, new Object[]{ targetObj}, customParam);
        // When no per-row result comes back, the record counts as matching. An implementation that
        // yields nothing therefore lets the check pass instead of blocking it.
        if (CollectionUtils.isEmpty(matchDataRuleMap)) {
            return true;
        }
        // Only the first value is read, and its key is not compared with targetObj. This holds
        // because exactly one id was passed in, so at most one entry is expected; a map with
        // several entries would give an arbitrary one.
        return matchDataRuleMap.values().iterator().next();
    }

    /**
     * 数据规则校验接口.适用于 列表
     * 如果授权方式是必须满足所有数据规则那么只要所有数据规则都满足才返回true
     *
     * @param pUserId    校验人员
     * @param appId      功能对应appid
     * @param entityId   功能对应entityNum
     * @param permItemId 对应的操作权限校验id
     * @param targetObj  这边返回的是单据主键的id对应的bool用于匹配单据校验规则，因为未知需要校验多少单据，所以可以满足列表的校验的需求
     * @return
     */
    default Map<Object, Boolean> matchDataRule(long pUserId, String appId, String entityId, String permItemId, Object[] targetObj, Map<String, Object> customParam) {
        // Null or empty input returns an empty map without building a filter, since an "id in"
        // filter over no values has nothing to test. The single-object overload never reaches this
        // branch.
        if (targetObj == null || targetObj.length == 0) {
            return new HashMap<>(16);
        }
        // Rows are matched on the "id" field only, so targetObj must hold primary key values. For
        // example, {1001L, 1002L} becomes id in [1001, 1002], and the result map is expected to
        // carry one entry per id.
        QFilter[] idsFilter = new QFilter[] { new QFilter("id", "in", Arrays.asList(targetObj)) };
        // customParam is passed on as given. Building the per-row result from the id filter is
        // left to the QFilter-array overload.
        return matchDataRule(pUserId, appId, entityId, permItemId, idsFilter, customParam);
    }


    /**
     * 数据规则校验接口.适用于sql补录的那种情况.
     *
     * @param pUserId   校验人员
     * @param appId     功能对应appid
     * @param entityId  功能对应entityNum
     * @param permItemId 对应的操作权限校验Id
     * @param qFilters  用于添写与该单据相关的用户控制规则
     * @return null 默认会定位到用户所在一级组织
     */
    default Map<Object, Boolean> matchDataRule(long pUserId, String appId, String entityId, String permItemId,  QFilter[] qFilters, Map<String, Object> customParam) {
        // Every matchDataRule overload that takes targets ends here. The default gives no per-row
        // result, so callers of the single-object overload fall back to its no-result rule.
        return null;
    }


    /**
     * @see PermissionServiceHelper#matchDataRuleWithoutDim
     */
    default Map<Object, Boolean> matchDataRuleWithoutDim(Long userId, String appId, String entityNum, String permItemId, QFilter[] qFilters, List<Long> orgId) {
        // An empty mutable map is supplied, so the seven-argument overload never gets a null
        // customParam from here.
        Map<String, Object> custParam = new HashMap<>(16);
        return matchDataRuleWithoutDim(userId, appId, entityNum, permItemId, qFilters, orgId, custParam);
    }


    /**
     * @see PermissionServiceHelper#matchDataRuleWithoutDim
     */
    default Map<Object, Boolean> matchDataRuleWithoutDim(Long userId, String appId, String entityNum, String permItemId, QFilter[] qFilters, List<Long> orgId, Map<String, Object> customParam) {
        // The default is an empty map rather than null, so callers can iterate without a check but
        // find no row result.
        return new HashMap<>(16);
    }

    /**
     * @see PermissionServiceHelper#getUserHasPermOrgs(long, boolean)
     */
    default HasPermOrgResult getUserHasPermOrgs(long pUserId, boolean pFilterDim) {
        // The default is null, whatever pFilterDim is.
        return null;
    }

    /**
     * 指定单据的审核规则 ，是否是审核负责人
     *
     * @param userID
     * @param orgId
     * @param appID
     * @param entityNum
     * @param checkOpKey
     * @return
     */
    default boolean isOpRuleDirector(Long userID, Long orgId, String appID, String entityNum, String checkOpKey) {
        // The default treats the user as not a director.
        return false;
    }

    /**
     * 指定单据的审核规则 ，拥有的组织
     *
     * @param userId
     * @param appId
     * @param entityNum
     * @param operation
     * @return
     */
    default List<Long> getOpRuleDirectorChargeOrgs(Long userId, String appId, String entityNum, String operation) {
        // Returns an empty list, meaning no charged orgs.
        return new ArrayList<>();
    }


    /**
     * 根据权限控制类型编码(number)获取权限控制类型名称
     *
     * @param permCtrlTypeNumber
     * @return permCtrlTypeName
     */
    default String getPermCtrlTypeNameByNumber(String permCtrlTypeNumber) {
        // The default null means no name was found.
        return null;
    }

    /**
     * 根据权限项标识(id)获取权限项名称
     *
     * @param permItemId, 可传入 FuncPermItemTypeEnum中的带编码的常量
     * @return permItemName
     */
    default String getPermItemNameById(String permItemId) {
        // The default null means no item name.
        return null;
    }

    /**
     * 根据权限项标识(number)获取权限项名称
     *
     * @param permitemNumber, 例如: 查看：47156aff000000ac ，对应： 47156aff000000ac
     * @return permItemName,例如： 查看
     */
    default String getPermItemNameByNumber(String permitemNumber) {
        // The default null means no item name.
        return null;
    }


    /**
     * 获取隐私声明
     *
     * @return 对应信息
     */
    default Map<String, String> getUserPrivacyStmt(String statemntTypeId, String nlsKey, Long userId) {
        // The default null means no statement.
        return null;
    }

    /**
     * 获取应用黑名单列表，即当前用户无权限的应用列表
     *
     * @param userId
     * @return
     */
    default Set<String> getAppBlackSet(Long userId) {
        // An empty set means no app is blacklisted, so a service that does not override this hides
        // no apps.
        return new HashSet<>(16);
    }

    /**
     * 设置业务应用的实体默认视图方案
     * @see PermissionService#setOrgFuncAndViewScheme(String, String, Long, Long)
     */
    @Deprecated
    default boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long viewProgramId) {
        // orgFuncId is null, so only the view scheme is passed on for this entity.
        return setOrgFuncAndViewScheme(appId, entityNum, null, viewProgramId);
    }

    /**
     * 设置业务应用的默认功能方案和默认视图方案
     * @see PermissionService#setOrgFuncAndViewScheme(String, String, Long, Long)
     */
    @Deprecated
    default boolean setOrgFuncAndViewScheme(String appId, Long viewProgramId) {
        // A single space is used as entityNum for the app-level setting. queryViewSchemeCfg(appId)
        // and deleteViewSchemeCfg(appId) use the same key, so all three must change together.
        return setOrgFuncAndViewScheme(appId, " ", null, viewProgramId);
    }

    /**
     * 设置业务应用实体的默认功能方案和默认视图方案
     */
    @Deprecated
    default boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long orgFuncId, Long viewProgramId) {
        // Every setOrgFuncAndViewScheme overload ends here. The default false reports that nothing
        // was stored.
        return false;
    }

    /**
     * 设置业务应用的默认功能方案和默认视图方案
     * @see PermissionService#setOrgFuncAndViewScheme(String, String, Long, Long)
     */
    @Deprecated
    default boolean setOrgFuncAndViewScheme(String appId, Long orgFuncId, Long viewProgramId) {
        // The app-level entry uses the same single-space entityNum as the two-argument setter.
        return setOrgFuncAndViewScheme(appId, " ", orgFuncId, viewProgramId);
    }

    /**
     * 查询指定业务应用实体所对应的视图方案编码
     * @see PermissionService#queryViewSchemeCfg(java.lang.String, java.lang.String)
     */
    @Deprecated
    default Long queryViewSchemeCfg(String appId, String entityNum) {
        // The default null means no scheme is configured. Callers must null-check before unboxing.
        return null;
    }


    /**
     * 查询某个业务应用对应的视图方案编码
     * @see PermissionService#queryViewSchemeCfg(java.lang.String, java.lang.String)
     */
    @Deprecated
    default Long queryViewSchemeCfg(String appId) {
        // Reads the app-level entry written under the single-space entityNum.
        return queryViewSchemeCfg(appId, " ");
    }

    /**
     * @see PermissionService#deleteViewSchemeCfg(java.lang.String, java.lang.String)
     */
    @Deprecated
    default boolean deleteViewSchemeCfg(String appId, String entityNum) {
        // The default false reports that nothing was deleted.
        return false;
    }

    /**
     * @see PermissionService#deleteViewSchemeCfg(java.lang.String, java.lang.String)
     */
    @Deprecated
    default boolean deleteViewSchemeCfg(String appId) {
        // Removes the app-level entry keyed by the single-space entityNum. Other entity entries of
        // the app are not named by this call.
        return deleteViewSchemeCfg(appId, " ");
    }

    //------------岗位管理----------------------

    /**
     * 获取用户的基础角色
     *
     * @param pUserId
     * @return
     */
    default List<Long> getUserBizRoles(Long pUserId) {
        // Returns an empty list, meaning no business roles.
        return new ArrayList<>();
    }


    /**
     * 业务许可是否开启有效时间
     *
     * @return
     */
    default boolean isEnableValidateTime() {
        // Validity time for business licenses is treated as off unless overridden.
        return false;
    }

    /**
     * 业务许可是否开启单一业务角色
     *
     * @return
     */
    default boolean isEnableSingleBizRole() {
        // Single business role is treated as off unless overridden.
        return false;
    }

    /**
     * @see PermissionServiceHelper#queryBizRoles(QFilter)
     */
    default BizRoleInfo[] queryBizRoles(QFilter qFilter) {
        // Returns a zero-length array rather than null, so callers can loop without a check.
        return new BizRoleInfo[0];
    }

    /**
     * @see PermissionServiceHelper#getBizRoleInfoById(Long)
     */
    default BizRoleInfo getBizRoleInfoById(Long bizRoleId) {
        // The default null means the business role was not found.
        return null;
    }

    /**
     * @see PermissionServiceHelper#getBizRolePermByBizRoleId(Long)
     */
    default List<BizRoleInfo.BizRolePerm> getBizRolePermByBizRoleId(Long bizRoleId) {
        // Returns an empty list, meaning no permissions.
        return new ArrayList<>();
    }

    /**
     * @see PermissionServiceHelper#getBizRoleDisPermByBizRoleId(Long)
     */
    default List<BizRoleInfo.BizRoleDisPerm> getBizRoleDisPermByBizRoleId(Long bizRoleId) {
        // Returns an empty list, meaning no disabled permissions.
        return new ArrayList<>();
    }

    /**
     * 根据岗位ID获取查询对应的用户ID列表
     *
     * @param bizRoleId
     */
    default List<Long> getUsersByBizRoleID(Long bizRoleId) {
        // Returns an empty list, so callers can iterate without a check.
        return new ArrayList<>();
    }

    /**
     * 根据岗位编码获取岗位查询对应的用户ID列表
     *
     * @param bizRoleNum ：岗位编码
     */
    default List<Long> getUsersByBizRoleNum(String bizRoleNum) {
        // Returns an empty list for any bizRoleNum.
        return new ArrayList<>();
    }

    /**
     * 根据用户ID获取用户绑定的业务角色
     *
     * @param userId
     * @return
     */
    default List<Long> getBizRolesByUserID(Long userId) {
        // Returns an empty list, meaning no bound roles.
        return new ArrayList<>();
    }

    /**
     * @see PermissionServiceHelper#newBizRole(BizRoleInfo, StringBuilder)
     */
    default boolean newBizRole(BizRoleInfo bizRoleInfo,  StringBuilder processInfo) {
        // The default reports the business role as not created.
        return false;
    }

    /**
     * @see PermissionServiceHelper#modifyBizRole(BizRoleInfo, StringBuilder)
     */
    default boolean modifyBizRole(BizRoleInfo bizRoleInfo, StringBuilder processInfo) {
        // The default reports the business role as not modified.
        return false;
    }

    /**
     * @see PermissionServiceHelper#modifyBizRoleCommRoles(Long, List, StringBuilder)
     */
    default boolean modifyBizRoleCommRoles(Long pBizRoleId, List<BizRoleInfo.CommonRole> commonRoleList, StringBuilder processInfo){
        // The default reports the common roles as not changed.
        return false;
    }

    /**
     * @see PermissionServiceHelper#modifyBizRoleOrgs(Long, List, StringBuilder)
     */
    default boolean modifyBizRoleOrgs(Long pBizRoleId, List<BizRoleInfo.BizRoleOrg> bizRoleOrgList, StringBuilder processInfo){
        // The default reports the orgs as not changed.
        return false;
    }

    /**
     * @see PermissionServiceHelper#bizRoleAssignFuncPerm(Long, List, boolean, StringBuilder)
     */
    default boolean bizRoleAssignFuncPerm(Long pBizRoleId, List<BizRoleInfo.BizRolePerm> bizRolePermList, boolean addOrRemove, StringBuilder processInfo) {
        // The default reports the grant as not applied.
        return false;
    }

    /**
     * @see PermissionServiceHelper#bizRoleDisFuncPerm(Long, List, boolean, StringBuilder)
     */
    default boolean bizRoleDisFuncPerm(Long pBizRoleId, List<BizRoleInfo.BizRoleDisPerm> bizRoleDisPermList, boolean addOrRemove, StringBuilder processInfo){
        // The default reports the disable as not applied.
        return false;
    }

    /**
     * @see PermissionServiceHelper#userBundleBizRole(Long, Map, StringBuilder)
     */
    default boolean userBundleBizRole(Long pUserId, Map<Long, Object[]> bizRoleIDAndInfoMaps, StringBuilder processInfo) {
        // The default reports the binding as not made.
        return false;
    }

    /**
     * @see PermissionServiceHelper#userUnBundleBizRole(Long, Set, StringBuilder)
     */
    default boolean userUnBundleBizRole(Long pUserId, Set<Long> pBizRoleIdSet, StringBuilder processInfo) {
        // The default reports the unbinding as not made.
        return false;
    }

    /**
     * @see PermissionServiceHelper#bizRoleBundleUser(Long, Map, StringBuilder)
     */
    default boolean bizRoleBundleUser(Long pBizRoleId, Map<Long, Object[]> userIDAndInfoMaps, StringBuilder processInfo) {
        // The default reports the binding as not made.
        return false;
    }

    /**
     * @see PermissionServiceHelper#bizRoleUnBundleUser(Long, Set, StringBuilder)
     */
    default boolean bizRoleUnBundleUser(Long pBizRoleId, Set<Long> pUserIdSet, StringBuilder processInfo) {
        // The default reports the unbinding as not made.
        return false;
    }

    /**
     * @see PermissionServiceHelper#clearBizRoleUserBundingByBizRoleId(Long, StringBuilder)
     */
    default boolean clearBizRoleUserBundingByBizRoleId(Long bizRoleId, StringBuilder processInfo) {
        // The default reports the bindings as not cleared.
        return false;
    }

    /**
     * @see PermissionServiceHelper#clearBizRoleUserBundingByUserId(Long, StringBuilder)
     */
    default boolean clearBizRoleUserBundingByUserId(Long userId, StringBuilder processInfo) {
        // The default reports the bindings as not cleared.
        return false;
    }

    /**
     * @see PermissionServiceHelper#delBizRoleById(Long, StringBuilder)
     */
    default boolean delBizRoleById(Long bizRoleId, StringBuilder processInfo){
        // The default reports the business role as not deleted.
        return false;
    }

    /**
     * @see PermissionServiceHelper#delBizRoleByNum(String, StringBuilder)
     */
    default boolean delBizRoleByNum(String bizRoleNum, StringBuilder processInfo){
        // The default reports the business role as not deleted.
        return false;
    }



    /**
     * @see PermissionService#userAssignUserGroups(Long, java.util.List, AssignModEnum, StringBuilder)
     */
    default boolean userAssignUserGroups(Long userId, List<Long> userGroupIds, AssignModEnum assignMode, StringBuilder processInfo){
        // The default reports the groups as not assigned, whatever the mode.
        return false;
    }

    /**
     * @see PermissionService#userGroupAssignUsers(Long, java.util.List, AssignModEnum, StringBuilder)
     */
    default boolean userGroupAssignUsers(Long userGrouId, List<Long> userIds, AssignModEnum assignMode, StringBuilder processInfo){
        // The default reports the users as not assigned, whatever the mode.
        return false;
    }

    /**
     * @see PermissionService#userGroupInherit(Long, java.util.List, AssignModEnum, StringBuilder)
     */
    default boolean userGroupInherit(Long userGrouId, List<Long> ugIds, AssignModEnum assignMode, StringBuilder processInfo){
        // The default reports the inheritance as not set.
        return false;
    }

    /**
     * @see PermissionService#userGroupBeInherited(Long, java.util.List, AssignModEnum, StringBuilder)
     */
    default boolean userGroupBeInherited(Long userGrouId, List<Long> ugIds, AssignModEnum assignMode, StringBuilder processInfo){
        // The default reports the inheritance as not set.
        return false;
    }

    /**
     * 用户新增直授跨实体数据规则
     *
     * @param userId
     */
    @Deprecated
    default boolean userAssignOverAllDataRules(Long userId, List<OverAllDataRuleInfo> ovrallDataRuleList, String AssignMode){
       // Delegates with a null processInfo. Use the four-argument form to receive messages.
       return userAssignOverAllDataRules(userId,ovrallDataRuleList,AssignMode,null);
    }

    /**
     * 用户新增直授跨实体数据规则
     *
     * @param userId
     */
    @Deprecated
    default boolean userAssignOverAllDataRules(Long userId, List<OverAllDataRuleInfo> ovrallDataRuleList, String AssignMode, StringBuilder processInfo){
        // The default reports the rules as not assigned.
        return false;
    }

    /**
     * @param userId     用户id
     * @param pEntityNum 需要请求的实体
     * @return :example,@service（select fid from t_org_org）  qfilter[id,in,@sql]
     */
    @Deprecated
    default QFilter  getUserOverAllDataRule(Long userId ,String pEntityNum){
        // The default null adds no cross-entity filter.
        return null;
    }

    /**
     * @param userId 用户id
     * @return 实体与跨实体数据规则的对应关系
     * @see : PermissionService#getUserOverAllDataRule(Long, String)
     * @deprecated
     */
    @Deprecated
    default Map<String, QFilter>  getUserOverAllDataRule(Long userId){
        // The default is null, not an empty map.
        return null;
    }

    /**
     * @param userId        用户id
     * @param billEntityNum 单据实体编码
     * @return 跨实体数据规则过滤条件
     */
    @Deprecated
    default QFilter getUserOverAllDataRulesFilter(Long userId, String billEntityNum) {
        // The default null adds no cross-entity filter.
        return null;
    }

    /**
     * 判断当前用户是否为启用中的老的管理员身份
     */
    default boolean hasEnableOldAdmin()
    {
        // The default true treats the old admin identity as enabled unless overridden. Apart from
        // matchDataRule, this is the only boolean default here that is not false.
        return true;
    }
}
