package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料特殊控制插件.
 *
 */
public interface IBaseDataCtrlPlugin {
    /**
     * 扩展过滤条件.
     *
     */
    public QFilter getExtendOrgQFilter();

    /**
     * 重复数据检测.
     *
     * @param entityNumber
     * @param pkID
     * @param checkFieldPKID
     * @return
     */
    public Boolean chectDuplicate(String entityNumber, Long pkID, List<Long> checkFieldPKID);

    /**
     * 修改操作提示信息.
     *
     * @param dataInfo
     */
    public default boolean handleModify(DynamicObject dataInfo) {
        // By default, every modification is allowed.
        return true;
    }

    /**
     * 反分配拦截
     * @param unAssignDatas key1 dataId  key2 targetOrgId
     * @return
     */
    public default List<Long[]> unAssignCheck(List<Long[]> unAssignDatas) {
        // An empty list means no unassignment is blocked.
        return new ArrayList<>();
    }

    /**
     * 分配拦截
     *
     * @param dataIDs
     *            待分配数据
     * @param orgIDs
     *            待分配组织
     * @return key为dataId
     */
    @SuppressWarnings("Duplicates")
    @Deprecated
    public default Map<Long, List<Long>> assignCheck(List<Long> dataIDs, List<Long> orgIDs) {
        // The default returns an empty map, so no data is blocked from assignment.
        return new HashMap<Long, List<Long>>();
    }
    /**
    *
    * @param dataIDs
     *            待分配数据
     * @param orgIDs
     *            待分配组织
     * @return key1 dataId  key2 targetOrgId
    */
    public default Map<Long,Map<Long,String>> assignCheckWithDetail(List<Long> dataIDs, List<Long> orgIDs) {
        // An empty map means every data/org pair may be assigned.
        return new HashMap<Long,Map<Long,String>>();
    }

    /**
     * An empty map means no id is rejected by the org permission change.
     */
    public default Map<Long,String> orgPermChangeCheck(List<Long> ids, DynamicObject org) {
        return new HashMap<Long,String>();
    }

    /**
     * An empty map means no id is rejected after a permission change.
     */
    public default Map<Long,String> afterPermChangeCheck(List<Long> ids) {
        return new HashMap<Long,String>();
    }
    
    /**
     * 控制服务端插件saveData方法中是否需要自定义组织数据.
     * @param entityType
     * @param dataInfo
     * @return
     */
      public default boolean checkNeedCustomData(String entityType,DynamicObject dataInfo) {
        // By default, saveData always customizes org data.
        return true;
    }
    
    /**
     * 新增子数据前校验
     * @param entityType
     * @param dataIds
     * @return 
     *         返回数据为空标识没有限制
     */
      public default Map<Long,String> checkBeforeAddSubData(String entityType,List<Long> dataIds ) {
        
        return new HashMap<>(16);
    }
}
