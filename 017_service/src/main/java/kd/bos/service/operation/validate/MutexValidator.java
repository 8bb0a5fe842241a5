/*
 * Acquires per-record data locks for an operation and reports the records whose lock could not be
 * taken. validate gathers the records' non-empty primary keys, calls batchRequire and adds a fatal
 * error for each failed result. batchRequire finds the lock group in the entity's network-control
 * configuration that lists the operation key, sends one request for each id not already held by
 * the OperationContext, appends acquired ids to the context's lock list and stores the group id in
 * its parameters, and builds readable messages for failures. batchRelease reads that same list and
 * group id back to free the locks. The "ignoreValidation" option bypasses locking in both validate
 * and batchRequire.
 */
package kd.bos.service.operation.validate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 
* @title:MutexValidator 
* @description: 操作数据项互斥锁校验器	
 */
public class MutexValidator extends AbstractValidator {
    /**
     * Resource project name passed to every ResManager.loadKDString call.
     */
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    private static Log log = LogFactory.getLog(MutexValidator.class);

    //上下文
    OperationContext operationCtx = null;

    //时间格式
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //时间格式
    SimpleDateFormat timesdf = new SimpleDateFormat(TIME_FORMAT);

    //数据对象id
    static final String MUTEX_DATAOBJID = "dataObjId";
    //组id
    static final String MUTEX_GROUPID = "groupId";
    //实体标识
    static final String MUTEX_ENTITYKEY = "entityKey";
    //操作key
    static final String MUTEX_OPERATIONKEY = "operationKey";
    //是否严格获取互斥锁
    static final String MUTEX_ISSTRICT = "isStrict";

    /**
     * batchRequire writes the group id and the acquired ids into this context, so it has to be set
     * before validate runs.
     */
    public void setOperationCtx(OperationContext operationCtx) {
        this.operationCtx = operationCtx;
    }

    @Override
    public void validate() {
        //如果操作选项中忽略数据锁
        if(validateContext.getOption() != null) {
            // Only the text "true" in any case skips lock checking; any other value, or no
            // variable, goes on.
            if(validateContext.getOption().containsVariable("ignoreValidation") && "true".equalsIgnoreCase(validateContext.getOption().getVariableValue("ignoreValidation"))) {
                return;
            }
        }

        //数据与id的对应关系
        Map<String, ExtendedDataEntity> dataMap = new HashMap<>();
        List<Object> ids = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataObj : dataEntities) {
            Object idValue = dataObj.getBillPkId();
            // Ids are expected as Long or String; null, Long 0 and blank strings mark unsaved
            // records and are left out.
            if (idValue == null) {//不校验ID为空的
                continue;
            } else {
                if (idValue instanceof Long) {
                    Long idLong = (Long) idValue;
                    if (idLong.longValue() == 0) {
                        continue;
                    }
                } else {
                    String idStr = (String) idValue;
                    if (idStr.trim().length() == 0) {//不校验ID为空的
                        continue;
                    }
                }
            }
            String objId = String.valueOf(idValue);
            ids.add(idValue);
            // Keyed by the id's string form, for example Long 1001 becomes "1001", so results from
            // batchRequire, which are string-keyed, map back to their records.
            dataMap.put(objId, dataObj);
        }

        Map<String, DataMutexResult> dataMutexResults = batchRequire(entityKey, getOperateKey(), ids.toArray(), operationCtx, validateContext.getOption());
        //给未申请成功的加失败消息
        if (dataMutexResults != null) {
            // Only ids present in the result map are checked, so ids that batchRequire skipped
            // count as successful.
            for (DataMutexResult dataMutexResult : dataMutexResults.values()) {
                if (!dataMutexResult.isSuccess()) {
                    addFatalErrorMessage(dataMap.get(dataMutexResult.getId()), dataMutexResult.getMessage());
                }
            }
        }
    }

    /**
     * 批量申请数据锁
     *
     * @param entityNumber 实体标识
     * @param opKey        操作key
     * @param ids          数据内码
     * @param operationCtx 互斥锁上下文
     * @param option       操作选项
     * @return Map<String, DataMutexResult> 返回申请结果
     */
    public static Map<String, DataMutexResult> batchRequire(String entityNumber, String opKey, Object[] ids, OperationContext operationCtx, OperateOption option) {
        // A null configuration means the entity has no lock-controlled operations, and the empty
        // result produces no errors.
        Map<String, List<Map<String, Object>>> netCtrlConf = EntityMetadataCache.getDataEntityNetCtrlOperate(entityNumber);
        if (netCtrlConf == null) {//无需校验锁
            return new HashMap<>(0);
        }
        String netGroupId = null;
        //查询当前操作所归属的组
        for (Map.Entry<String, List<Map<String, Object>>> entry : netCtrlConf.entrySet()) {
            String groupId = entry.getKey();
            List<Map<String, Object>> operList = entry.getValue();
            for (Map<String, Object> oper : operList) {
                String operKey = (String) oper.get(MUTEX_OPERATIONKEY);
                if (operKey.equals(opKey)) {//找到了
                    netGroupId = groupId;
                    break;
                }
            }
        }
        if (netGroupId == null) {//当前操作不在要控制的操作列表中
            return new HashMap<>(0);
        }
        //记录当前申请锁的组号
        operationCtx.getParameter().put(MUTEX_GROUPID, netGroupId);
        // Strict mode defaults to true, but any present isStrict value other than "true" turns it
        // off, because Boolean.parseBoolean returns false for it.
        boolean isStrict = true;
        //是否开启选项互斥锁配置开关
        boolean isOpenIntentLocks = false;
        //是否忽略数据锁
        boolean ignore = false;
        if (option != null) {
            //从option获取
            if (option.containsVariable(MUTEX_ISSTRICT)) {
                String isStrictStr = option.getVariableValue(MUTEX_ISSTRICT);
                isStrict = Boolean.parseBoolean(isStrictStr);
            }
            //是否开启选项互斥锁配置开关
            if (option.containsVariable("isOpenIntentLocks")) {
                String isOpenIntentLocksString = option.getVariableValue("isOpenIntentLocks");
                isOpenIntentLocks = Boolean.parseBoolean(isOpenIntentLocksString);
            }
            //是否忽略数据锁
            if (option.containsVariable("ignoreValidation")) {
                String ignoreString = option.getVariableValue("ignoreValidation");
                ignore = Boolean.parseBoolean(ignoreString);
            }
        }
        // A copy of the ids already locked by this context, used for quick lookups; newly acquired
        // ids go into the context's list, not this set.
        Set<Object> mutexLocks = new HashSet<>(operationCtx.getMutexLocks());
        //申请互斥锁
        List<Map<String, Object>> mutexRequireList = new ArrayList<>();
        Map<String, DataMutexResult> dataMutexResults = new HashMap<>(mutexRequireList.size());
        // When ignoring locks, every id, including null or zero ones, is reported as successful
        // and the context's lock list is left unchanged; for ids [5, 0], both "5" and "0" succeed.
        if (ignore) {//如果需要忽略锁
            //增加map
            for (Object id : ids) {
                DataMutexResult dataMutexResult = new DataMutexResult(String.valueOf(id), true);
                dataMutexResults.put(String.valueOf(id), dataMutexResult);
            }
            return dataMutexResults;
        }
        for (Object idValue : ids) {
            if (idValue == null) {//不校验ID为空的
                continue;
            } else {
                if (idValue instanceof Long) {
                    Long idLong = (Long) idValue;
                    if (idLong.longValue() == 0) {
                        continue;
                    }
                } else {
                    String idStr = (String) idValue;
                    if (idStr.trim().length() == 0) {//不校验ID为空的
                        continue;
                    }
                }
            }
            String objId = String.valueOf(idValue);
            // Ids this context already holds are not requested again and get no result entry,
            // which validate treats as success.
            if (mutexLocks.contains(objId)) {//已经有锁，则忽略
                continue;
            }
            //参数
            Map<String, Object> requireParam = new HashMap<>();
            requireParam.put(MUTEX_DATAOBJID, objId);
            requireParam.put(MUTEX_GROUPID, netGroupId);
            requireParam.put(MUTEX_ENTITYKEY, entityNumber);
            requireParam.put(MUTEX_OPERATIONKEY, opKey);
            // The strict and intent-lock switches travel with each request, so every request in
            // one batch uses the same settings.
            requireParam.put(MUTEX_ISSTRICT, isStrict);
            requireParam.put("isOpenIntentLocks", isOpenIntentLocks);
            mutexRequireList.add(requireParam);
        }

        // When every id was empty or already held, no lock service call is made.
        if (mutexRequireList.isEmpty()) {//无需申请互斥锁
            return new HashMap<>(0);
        }
        try {
            // The DataMutex is closed by try-with-resources; an IOException raised in this block
            // is wrapped as a KDException with code MUTEX_REQUIRE_ERROR.
            try ( DataMutex dataMutex = DataMutex.create()) {
                try {
                    //返回值
                    Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
                    for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                        String objId = mutexItem.getKey();
                        Boolean ret = mutexItem.getValue();
                        //结果
                        DataMutexResult dataMutexResult = new DataMutexResult(objId, ret);
                        dataMutexResults.put(objId, dataMutexResult);

                        if (ret) {//申请锁成功
                            // Recording the id lets batchRelease free it later and lets a repeat
                            // batchRequire on the same context skip it.
                            operationCtx.getMutexLocks().add(objId);
                        } else {//申请锁失败
                            //获取失败信息
                            Map<String, String> lockInfo = dataMutex.getLockInfo(objId, netGroupId, entityNumber);
                            StringBuilder sb = new StringBuilder();
                            if (lockInfo != null) {
                                //持有锁人的id
                                Long userid = Long.valueOf(lockInfo.get("userid"));
                                //操作客户端
                                String client = lockInfo.get("client");
                                if (userid.longValue() == -1) {//如果是游客身份
                                    sb.append("guest");
                                } else {
                                    DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(userid, "bos_user");
                                    if (userObj != null) {
                                        String userName = userObj.getString("name");
                                        sb.append(userName);
                                    }
                                }
                                //操作客户端描述
                                if (StringUtils.isNotBlank(client)) {//如果有额外的客户端说明
                                    sb.append(getClientDescription(client));
                                } else {//无客户端说明
                                    sb.append(ResManager.loadKDString("正在编辑该记录", "MutexValidator_0", BOS_MSERVICE_OPERATION));
                                }
                                sb.append(ResManager.loadKDString("，请稍后再试或联系系统管理员。", "MutexValidator_1", BOS_MSERVICE_OPERATION));
                            } else {//未取到锁信息
                                sb.append(ResManager.loadKDString("该对象被锁定，请稍后再试，或联系系统管理员。", "MutexValidator_2", BOS_MSERVICE_OPERATION));
                            }
                            //存放结果
                            dataMutexResult.setMessage(sb.toString());
                        }
                    }
                } catch (KDException e) {
                    // A KDException from the lock service marks every id passed in as failed,
                    // including empty or already-held ones, with the exception text plus a retry
                    // suffix; any results already stored for those ids are replaced.
                    for (Object idValue : ids) {
                        //结果
                        DataMutexResult dataMutexResult = new DataMutexResult(String.valueOf(idValue), false);
                        dataMutexResults.put(String.valueOf(idValue), dataMutexResult);
                        StringBuilder sb = new StringBuilder();
                        sb.append(e.getMessage());
                        sb.append(ResManager.loadKDString("，请稍后再试，或联系系统管理员。", "MutexValidator_1", BOS_MSERVICE_OPERATION));
                        //存放结果
                        dataMutexResult.setMessage(sb.toString());
                    }
                }
            }
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR",
                    ResManager.loadKDString("申请互斥锁出错;err:", "MutexValidator_3", BOS_MSERVICE_OPERATION) + e.getMessage());
            throw new KDException(e, ec);
        }
        return dataMutexResults;
    }

    /**
     * 批量释放互斥锁
     */
    public static void batchRelease(String entityNumber, String opKey, OperationContext operationCtx) {
        // Without a context there is no record of held locks, so nothing is released.
        if (operationCtx == null) {
            return;
        }
        List<String> mutexLocks = operationCtx.getMutexLocks();
        String netGroupId = (String) operationCtx.getParameter().get(MUTEX_GROUPID);
        // The lock list holds every id acquired through this context; when it is empty, no service
        // call is made.
        if (!mutexLocks.isEmpty()) {//有互斥锁需要释放
            List<Map<String, Object>> mutexRequireList = new ArrayList<>(mutexLocks.size());
            for (String mutexLock : mutexLocks) {
                Map<String, Object> requireParam = new HashMap<>();
                requireParam.put(MUTEX_DATAOBJID, mutexLock);
                requireParam.put(MUTEX_GROUPID, netGroupId);
                requireParam.put(MUTEX_ENTITYKEY, entityNumber);
                requireParam.put(MUTEX_OPERATIONKEY, opKey);
                mutexRequireList.add(requireParam);
            }
            try {
                try (DataMutex dataMutex = DataMutex.create()){
                    Map<String, Boolean> releaseResult = dataMutex.batchRelease(mutexRequireList);
                    for (Map.Entry<String, Boolean> releaseItem : releaseResult.entrySet()) {
                        boolean releaseRet = releaseItem.getValue().booleanValue();
                        String objId = releaseItem.getKey();
                        if (!releaseRet) {
                            // A failed release is only logged; the other locks in the batch are
                            // still processed.
                            log.info("释放数据对象[" + objId + "]互斥锁失败.");
                        }
                    }
                }
            } catch (IOException e) {
                throw new KDException(e, new ErrorCode("MUTEX_REQUIRE_ERROR",
                        ResManager.loadKDString("释放数据对象互斥锁出错.", "MutexValidator_4", BOS_MSERVICE_OPERATION) + e.getMessage()));
            }
        }
    }

    /**
     * 根据客户端类型获取客户端描述
     */
    private static String getClientDescription(String clientType) {
        // "web" maps to the PC text, "mobile" to the mobile text, and "batch" or "MQ" to the
        // background-task text; any other value falls back to the PC text.
        if ("web".equals(clientType)) {
            return ResManager.loadKDString("正在PC端编辑该记录", "MutexValidator_5", BOS_MSERVICE_OPERATION);
        } else if ("mobile".equals(clientType)) {
            return ResManager.loadKDString("正在移动端编辑该记录", "MutexValidator_6", BOS_MSERVICE_OPERATION);
        } else if ("batch".equals(clientType) || "MQ".equals(clientType)) {
            return ResManager.loadKDString("正在后台任务编辑该记录", "MutexValidator_7", BOS_MSERVICE_OPERATION);
        }
        return ResManager.loadKDString("正在PC端编辑该记录", "MutexValidator_5", BOS_MSERVICE_OPERATION);
    }
}
