/*
 * Manages record-level locks for form pages, list views and background jobs through DataMutex. A
 * form-bound request releases the page's previous lock and finds the mutex group in the entity's
 * network-control settings. It then acquires the lock, stores entity, operation and object id in
 * the page cache, and registers auto-release plus a distributed-cache link to the page id;
 * release(IFormView) reads the same page-cache keys back. When a lock fails, text describing its
 * holder is appended to a caller-supplied StringBuilder. Intent locks are a separate, lighter
 * mechanism with their own page-cache keys, and the websocket helpers let the same user reclaim a
 * lock whose holding session has no live connection.
 */
package kd.bos.form.operate;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.IntentLockInfo;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.service.ServiceFactory;

/**
 * 互斥调用类：网控互斥的申请、释放，以及意向锁的申请、释放与检查。
 * <p>互斥信息存入pageCache，表单申请成功后注册自动释放。</p>
 */
public class MutexHelper {

    /**
     * Used only by the intent-lock helpers, which log and swallow errors instead of throwing.
     */
    private static final Log log = LogFactory.getLog(MutexHelper.class);

    //页面互斥信息存储Key
    public static final String ENTITY_KEY = "MUTEX_ENTITY_KEY";
    /**
     * ENTITY_KEY, OPERATION_KEY and OBJ_PKID each have a single slot per page cache, so one page
     * can track only one network-control lock at a time.
     */
    public static final String OPERATION_KEY = "MUTEX_OPER_KEY";
    public static final String OBJ_PKID = "MUTEX_OBJ_ID";
    /**
     * HENTITY_ID and HOBJ_PKID hold the entity and key of the current intent lock, separate from
     * the network-control keys, so both kinds can live in one page cache.
     */
    public static final String HENTITY_ID = "HMUTEX_ENTITY_ID";
    public static final String HOBJ_PKID = "HMUTEX_OBJ_ID";
    public static final String HYPERLINK = "HYPERLINK";

    //互斥申请异常ErrorCode
    private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";
    private static final String BOS_FORM_CORE = "bos-form-core";

    //网控互斥瞬时参数
    public static final String INTENT_KEY = "INTENTKEY_";
    /**
     * Read once when the class loads; enableReentrantMob parses it on each call, so a non-numeric
     * property value makes that parse throw NumberFormatException.
     */
    private static String mobLockTimeOutMinute = System.getProperty("mutex.locktimeout.mob", "30");// 移动端互斥超时时间(分钟)

    /**
     * All members are static, so the class is never instantiated.
     */
    private MutexHelper() {

    }

    /**
     * 申请互斥(非严格校验)
     *
     * @param view     表单或列表view
     * @param entityId 实体编码
     * @param pkId     主键
     * @param opKey    操作编码
     * @param errMsg   错误信息
     * @return 是否申请成功
     */
    public static boolean require(IFormView view, String entityId, Object pkId, String opKey, StringBuilder errMsg) {
        // Non-strict by default and not for the bill control, so a failure fills errMsg through
        // recordFailInfo.
        return require(view, entityId, pkId, opKey, false, errMsg);
    }

    /**
     * 申请互斥
     *
     * @param view        表单或列表view
     * @param entityId    实体编码
     * @param pkId        主键
     * @param opKey       操作编码
     * @param strictCheck 是否严格校验
     * @param errMsg      错误信息
     * @return 是否申请成功
     */
    public static boolean require(IFormView view, String entityId, Object pkId,
                                  String opKey, boolean strictCheck, StringBuilder errMsg) {
        // Passes mutex4BillController as false, so a failure message uses the holder's client type
        // rather than the view-mode tip.
        return requireMutex(view, entityId, pkId, opKey, strictCheck, errMsg, false);
    }

    /**
     * 专门给单据控件调的方法，严格校验申请互斥，失败时给出以查看方式打开的提示。
     */
    public static boolean requireMutex4BillController(IFormView view, String entityId, Object pkId,
                                                      String opKey, StringBuilder errMsg) {
        // The bill-control entry defaults strictCheck to true.
        return requireMutex4BillController(view, entityId, pkId, opKey, true, errMsg);
    }

    public static boolean requireMutex4BillController(IFormView view, String entityId, Object pkId,
                                                      String opKey, boolean strictCheck, StringBuilder errMsg) {
        // Mobile views always drop strict checking, whatever strictCheck the caller passed.
        if (view instanceof IMobileView) {
            // 移动端不做严格校验
            return requireMutex(view, entityId, pkId, opKey, false, errMsg, true);
        }
        return requireMutex(view, entityId, pkId, opKey, strictCheck, errMsg, true);
    }

    /**
     * Shared path for the view-bound require methods; mutex4BillController only chooses which
     * failure text is written.
     */
    private static boolean requireMutex(IFormView view, String entityId, Object pkId, String opKey, boolean strictCheck, StringBuilder errMsg, boolean mutex4BillController) {
        // Starts true, so an entity/operation pair with no configured mutex group counts as
        // success without any lock being taken.
        boolean isSuccess = true;
        // Any lock this page already holds must be released first, because the page-cache keys
        // written below would overwrite its entries and leave it unreleasable through
        // release(view).
        MutexHelper.release(view);
        String mutexGroupId = getMutexGroupId(entityId, opKey);
        if (StringUtils.isNotBlank(mutexGroupId)) {
            // try-with-resources closes the DataMutex; an IOException from creating or closing it
            // is rethrown as a KDException.
            try (DataMutex dataMutex = DataMutex.create()) {
                // String.valueOf turns a null pkId into the text "null", which is then used as the
                // lock's object id.
                String objId = String.valueOf(pkId);
                // 兼容移动端
                isSuccess = dataMutex.require(objId, mutexGroupId, entityId, opKey, strictCheck);
                // A failed attempt gets one non-strict retry when the blocking lock belongs to
                // this user, came from a mobile client and is older than the mobile timeout.
                if (!isSuccess && enableReentrantMob(RequestContext.get(), dataMutex.getLockInfo())) {
                    isSuccess = dataMutex.require(objId, mutexGroupId, entityId, opKey, false);
                }

                if (isSuccess) {
                    // List views get no auto-release registration and no page-cache entries, so
                    // release(view) on a list finds nothing to release.
                    if (!(view instanceof IListView)) {
                        // The group id resolved above is passed in so register does not look it up
                        // a second time.
                        MutexHelper.register(view, objId, entityId, opKey, mutexGroupId);
                        // 保存前端页面使用的互斥信息
                        IPageCache pageCache = view.getService(IPageCache.class);
                        pageCache.put(ENTITY_KEY, entityId);
                        pageCache.put(OPERATION_KEY, opKey);
                        pageCache.put(OBJ_PKID, objId);
                    }
                } else if (mutex4BillController) {
                    //单据控件加锁失败时返回以查看方式打开的提示文本
                    recordFailTip(errMsg, dataMutex.getLockInfo());
                } else {
                    recordFailInfo(errMsg, dataMutex.getLockInfo());
                }
            } catch (IOException e) {
                // Always throws, so isSuccess is not returned on this path.
                throwMutexCreateException(e);
            }

        }
        return isSuccess;
    }

    /**
     * Builds the localized prefix plus the cause's message under MUTEX_REQUIRE_ERROR and keeps the
     * IOException as the cause.
     */
    private static void throwMutexCreateException(Exception e) {
        ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR, ResManager.loadKDString("申请互斥锁出错;err:",
                "MutexHelper_0", BOS_FORM_CORE, new Object[0]) + e.getMessage());
        throw new KDException(e, ec, new Object[0]);
    }


    /**
     * 适用于后台申请互斥(不关联页面)
     *
     * @param entityId    实体编码
     * @param pkId        主键
     * @param opKey       操作编码
     * @param strictCheck 是否严格校验
     * @param errMsg      错误信息
     * @return 是否申请成功
     */
    public static boolean require(String entityId, Object pkId,
                                  String opKey, boolean strictCheck, StringBuilder errMsg) {
        // The background variant never releases an earlier lock, registers auto-release, writes a
        // page cache or retries for mobile locks; the caller must release through
        // release(entityKey, operKey, objId).
        boolean isSuccess = true;
        String mutexGroupId = MutexHelper.getMutexGroupId(entityId, opKey);
        if (StringUtils.isNotBlank(mutexGroupId)) {
            try (DataMutex dataMutex = DataMutex.create()) {
                String objId = String.valueOf(pkId);
                isSuccess = dataMutex.require(objId, mutexGroupId, entityId, opKey, strictCheck);
                if (!isSuccess) {
                    recordFailInfo(errMsg, dataMutex.getLockInfo());
                }
            } catch (IOException e) {
                throwMutexCreateException(e);
            }
        }
        return isSuccess;
    }

    /**
     * 适用于后台申请互斥(不关联页面，非严格校验)
     *
     * @param entityId 实体编码
     * @param pkId     主键
     * @param opKey    操作编码
     * @param errMsg   错误信息
     * @return 是否申请成功
     */
    public static boolean require(String entityId, Object pkId, String opKey, StringBuilder errMsg) {
        return require(entityId, pkId, opKey, false, errMsg);
    }

    /**
     * 提示申请互斥失败信息
     */
    private static void recordFailInfo(StringBuilder errMsg, Map<String, String> lockInfo) {
        // A null errMsg means the caller wants no text; the lock outcome is unaffected.
        if (errMsg == null) {
            return;
        }
        // A null lockInfo means the holder is unknown, so only the generic locked-object message
        // is written.
        if (null != lockInfo) {
            String userIdStr = lockInfo.get("userid");
            String sessionId = lockInfo.get("GLOBALSESSION");
            String client = lockInfo.get("client");
            if (null != userIdStr) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
                // The stored userid must be a decimal long; other text makes parseLong throw here.
                long userId = Long.parseLong(userIdStr);
                Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, dt);
                // The cached user map is keyed by the Long id; when no user is found the name is
                // simply left out of the message.
                DynamicObject userObj = cacheUserObjs.get(userId);
                if (userObj != null) {
                    errMsg.append(userObj.getString("name")).append(" ");
                }
            }
            // 正在编辑该记录
            if (StringUtils.isNotBlank(client)) {
                // The client type picks the wording, e.g. "mobile" gives the mobile-editing text;
                // with no client recorded the generic editing text is used instead.
                errMsg.append(MutexHelper.getClientDescription(client));
            } else {
                errMsg.append(ResManager.loadKDString("正在编辑该记录", "MutexHelper_1", BOS_FORM_CORE, new Object[0]));
            }

            // Same user, a different global session and a web request together mean the user is
            // logged in elsewhere, so the message suggests kicking out the other login; otherwise
            // it suggests contacting the administrator.
            if (StringUtils.equals(userIdStr, RequestContext.get().getUserId())
                    && !StringUtils.equals(sessionId, RequestContext.get().getGlobalSessionId())
                    && "web".equals(RequestContext.get().getClient())) {
                errMsg.append(ResManager.loadKDString("，请稍后再试或强制踢出另一个登录用户。", "MutexHelper_13", BOS_FORM_CORE, new Object[0]));
            } else {
                errMsg.append(ResManager.loadKDString("，请稍后再试或联系系统管理员。", "MutexHelper_2", BOS_FORM_CORE, new Object[0]));
            }
        } else {
            errMsg.append(ResManager.loadKDString("该对象被锁定，请稍后再试，或联系系统管理员", "MutexHelper_3", BOS_FORM_CORE, new Object[0]));
        }
    }

    /**
     * Same holder-name lookup as recordFailInfo, but with fixed text saying the record is opened
     * for viewing, and no client or session checks.
     */
    private static void recordFailTip(StringBuilder errMsg, Map<String, String> lockInfo) {
        if (errMsg == null) {
            return;
        }
        if (null != lockInfo) {
            String userIdStr = lockInfo.get("userid");
            String client = lockInfo.get("client");
            if (null != userIdStr) {
                MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
                long userId = Long.parseLong(userIdStr);
                Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, dt);
                DynamicObject userObj = cacheUserObjs.get(userId);
                if (userObj != null) {
                    errMsg.append(userObj.getString("name")).append(" ");
                }
            }
            // 正在编辑该记录，当前以查看方式打开。
            errMsg.append(ResManager.loadKDString("正在编辑该记录，当前以查看方式打开。", "MutexHelper_5", BOS_FORM_CORE, new Object[0]));
        } else {
            errMsg.append(ResManager.loadKDString("该对象被锁定，当前以查看方式打开。", "MutexHelper_6", BOS_FORM_CORE, new Object[0]));
        }
    }

    /**
     * 释放互斥锁资源
     *
     * @param view 表单或列表view对象
     * @return 返回释放结果
     */
    public static boolean release(IFormView view) {
        // A null view throws NullPointerException with the localized message instead of failing
        // later on getService.
        Objects.requireNonNull(view, ResManager.loadKDString("释放网络控制的表单不能为空",
                "MutexHelper_7", BOS_FORM_CORE, new Object[0]));

        IPageCache pageCache = view.getService(IPageCache.class);
        String entityKey = pageCache.get(ENTITY_KEY);
        String operKey = pageCache.get(OPERATION_KEY);
        String objId = pageCache.get(OBJ_PKID);
        boolean releaseRet = true;
        // All three page-cache values must be present; otherwise nothing is released and true is
        // returned.
        if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(operKey) && StringUtils.isNotBlank(objId)) {
            try (DataMutex dataMutex = DataMutex.create()) {
                // Cleanup below runs only when DataMutex reports success, so after a failed
                // release the page keys stay in place and a later call can try again.
                releaseRet = dataMutex.release(objId, entityKey, operKey);
                if (releaseRet) {
                    //解除页面关闭监听钩子
                    AutoReleaseLock.create().unRegister(objId, entityKey, operKey);
                    // 清理页面相关数据
                    String group = MutexHelper.getMutexGroupId(entityKey, operKey);
                    if (StringUtils.isNotBlank(group)) {
                        // Drops the page-id link that register stored, so clearErrLockByWebSocket
                        // will not later release this page for a lock it no longer holds.
                        getCache().remove(getPageRelationKey(entityKey, group, objId));
                    }
                    // Putting null clears the slots, so a second release(view) finds them blank
                    // and returns true.
                    pageCache.put(ENTITY_KEY, null);
                    pageCache.put(OPERATION_KEY, null);
                    pageCache.put(OBJ_PKID, null);
                }
            } catch (IOException e) {
                // The message embeds the object id between two localized fragments, followed by
                // the IOException message.
                ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR, ResManager.loadKDString("释放数据对象[",
                        "MutexHelper_8", BOS_FORM_CORE, new Object[0]) + objId +
                        ResManager.loadKDString("]互斥锁出错.", "MutexHelper_9", BOS_FORM_CORE, new Object[0]) + e.getMessage());
                throw new KDException(e, ec, new Object[0]);
            }
        }
        return releaseRet;
    }

    /**
     * 释放互斥锁资源
     *
     * @param entityKey 实体id
     * @param operKey   操作key
     * @param objId     对象id
     * @return 返回释放结果
     */
    public static boolean release(String entityKey, String operKey, String objId) {
        // Unlike release(view), this variant does not unregister auto-release, and it removes the
        // page-relation entry even when the release itself returned false.
        boolean releaseRet = true;
        if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(operKey) && StringUtils.isNotBlank(objId)) {
            try (DataMutex dataMutex = DataMutex.create()) {
                releaseRet = dataMutex.release(objId, entityKey, operKey);
                // 清理页面相关数据
                String group = MutexHelper.getMutexGroupId(entityKey, operKey);
                if (StringUtils.isNotBlank(group)) {
                    getCache().remove(getPageRelationKey(entityKey, group, objId));
                }
            } catch (IOException e) {
                ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR, ResManager.loadKDString("释放数据对象[",
                        "MutexHelper_8", BOS_FORM_CORE, new Object[0]) + objId +
                        ResManager.loadKDString("]互斥锁出错.", "MutexHelper_9", BOS_FORM_CORE, new Object[0]) + e.getMessage());
                throw new KDException(e, ec, new Object[0]);
            }
        }
        return releaseRet;
    }

    /**
     * 根据实体编码及操作编码获取其互斥组别;
     *
     * @param entityId 实体编码
     * @param opKey    操作编码
     * @return 互斥组别，未配置时返回null
     */
    public static String getMutexGroupId(String entityId, String opKey) {
        // The network-control config maps group id to a list of operation maps; e.g. {"g1":
        // [{operationKey: save}, {operationKey: submit}]} with opKey submit yields g1, and a
        // missing config or no match yields null, which callers treat as "no network control".
        String netGroupId = null;
        Map<String, List<Map<String, Object>>> netCtrlConf = EntityMetadataCache.getDataEntityNetCtrlOperate(entityId);
        // 网控
        if (netCtrlConf != null) {
            for (Map.Entry<String, List<Map<String, Object>>> entry : netCtrlConf.entrySet()) {
                List<Map<String, Object>> operList = netCtrlConf.get(entry.getKey());
                for (Map<String, Object> oper : operList) {
                    String operKey = (String) (oper.get("operationKey"));
                    if (operKey.equals(opKey)) {
                        // The group id is the map key under which the matching operation was
                        // found.
                        netGroupId = entry.getKey();
                        break;
                    }
                }
            }
        }
        return netGroupId;
    }

    // 同一用户的移动端锁超时后允许重入
    private static boolean enableReentrantMob(RequestContext rc, Map<String, String> dataLockInfo) {
        // With no holder information there is nothing to compare, so re-entry is refused.
        if (dataLockInfo == null) {
            return false;
        }
        String userId = rc.getUserId();
        long current = System.currentTimeMillis();
        // lockedTime is read as epoch milliseconds so it can be compared with currentTimeMillis.
        long lockedTime = Long.parseLong(dataLockInfo.get("lockedTime"));
        // 锁信息和请求为同一登录用户
        if (!userId.equalsIgnoreCase(dataLockInfo.get("userid"))) {
            return false;
        }
        // 锁类型是移动端
        if (!"mobile".equalsIgnoreCase(dataLockInfo.get("client"))) {
            return false;
        }
        // 锁超过一定时间
        if (current - lockedTime < Long.parseLong(mobLockTimeOutMinute) * 60 * 1000L) {
            return false;
        }
        return true;
    }

    /**
     * 适用于列表视图单个功能按钮的互斥判断
     */
    public static boolean enableReentrant4ListViewOp(String entityId, Object pkId, String opKey, String pageId) {
        // Returns true only when a lock already exists for this record's group and was taken in
        // the current global session.
        RequestContext rs = RequestContext.get();
        Map<String, String> info = null;
        try (DataMutex dataMutex = DataMutex.create()) {
            info = dataMutex.getLockInfo(String.valueOf(pkId), getMutexGroupId(entityId, opKey), entityId);
        } catch (IOException e) {
            throwMutexCreateException(e);
        }
        // No existing lock returns false here, the opposite of enableReentrant, which treats a
        // free record as reusable.
        if (info == null || info.isEmpty()) {
            return false;
        }
        // 同一会话上再次操作
        String lockSessionId = info.get("GLOBALSESSION");
        if (rs.getGlobalSessionId().equals(lockSessionId)) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否可以通过websocket提供的能力重用被占用的锁：
     * 锁由当前用户在同类客户端的另一会话持有，且该会话已无websocket连接时可重用。
     *
     * @param entityId 实体编码
     * @param pkId     主键
     * @param opKey    操作编码
     * @return 返回true，则可以再次获得锁
     */
    public static boolean enableReentrant(String entityId, Object pkId, String opKey) {
        // A record with no lock info is reported as reusable (true), since nothing blocks a new
        // require.
        RequestContext rs = RequestContext.get();
        Map<String, String> info = null;
        try (DataMutex dataMutex = DataMutex.create()) {
            info = dataMutex.getLockInfo(String.valueOf(pkId), getMutexGroupId(entityId, opKey), entityId);
        } catch (IOException e) {
            throwMutexCreateException(e);
        }

        if (info == null || info.isEmpty()) {
            return true;
        }
        String lockUserId = info.get("userid");
        String lockSessionId = info.get("GLOBALSESSION");
        String lockClient = info.get("client");
        // Reuse is considered only for the same user on the same client type in a different global
        // session; locks held by others, or by this very session, return false.
        if (rs.getUserId().equals(lockUserId) && !rs.getGlobalSessionId().equals(lockSessionId)
                && rs.getClient().equals(lockClient)) {
            // Websocket ids are looked up under the current account for the holder's session; an
            // empty list means that session has no live connection.
            List<String> wsList = WebSocketIdReader.getWebSocketIds(rs.getAccountId(), lockSessionId);
            // 持锁会话已经不存在websocket连接了，可重用锁。
            if (wsList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清理当前用户已断开websocket连接的会话所持有的锁
     */
    public static void clearErrLockByWebSocket(String entityId, Object pkId, String opKey) {
        // Frees a lock held by the current user's disconnected session, then frees the page or
        // session that held it, so a following require can succeed.
        Map<String, String> info = null;
        try (DataMutex dataMutex = DataMutex.create()) {
            String group = getMutexGroupId(entityId, opKey);
            info = dataMutex.getLockInfo(String.valueOf(pkId), group, entityId);
            if (info == null || info.isEmpty()) {
                return;
            }
            String lockSessionId = info.get("GLOBALSESSION");
            String lockUserId = info.get("userid");
            // The holder's operation keys are comma-separated and each is released on its own
            // below.
            String lockOpkeySetString = info.get("opkey");// 如：save,submit
            // 1. 仅当锁属于当前用户时才释放
            if (!RequestContext.get().getUserId().equals(lockUserId)) {
                // Locks held by other users are never cleared here.
                return;
            }
            List<String> socketIds = WebSocketIdReader.getWebSocketIds(RequestContext.get().getAccountId(),
                    lockSessionId);
            // 2. 检查持锁会话是否已断开socket连接
            if (socketIds.isEmpty()) {
                // 如果断开连接，则也需要考虑释放被占用的操作
                if (StringUtils.isNotBlank(lockOpkeySetString)) {
                    String[] opKeyArr = StringUtils.split(lockOpkeySetString, ",");
                    for (String op : opKeyArr) {
                        // Each listed operation is released on the same object and entity, so one
                        // stale session does not keep blocking other operations.
                        dataMutex.release(String.valueOf(pkId), entityId, op);
                    }
                }

                FormService formService = ServiceFactory.getService(FormService.class);
                // Reads the page id that register stored under this operation key; it exists only
                // when a form page required the lock.
                byte[] pageId = getCache().hget(MutexHelper.getPageRelationKey(entityId, group, pkId.toString()),
                        opKey.getBytes());
                if (pageId != null && pageId.length > 0) {
                    // 若是主动调require锁的情况，则需先释放root页面
                    formService.releaseRootPage(new String(pageId), false);
                } else {
                    formService.sessionEnd(lockSessionId);
                }
                // Released last for the requested operation, which may already be among those
                // freed above.
                dataMutex.release(String.valueOf(pkId), entityId, opKey);
            }
        } catch (IOException e) {
            throwMutexCreateException(e);
        }
    }

    /**
     * batch and MQ both map to the background-task text; any other or unknown client type falls
     * back to the PC wording.
     */
    private static String getClientDescription(String clientType) {
        if ("web".equals(clientType)) {
            return ResManager.loadKDString("正在PC端编辑该记录", "MutexHelper_10", BOS_FORM_CORE, new Object[0]);
        }
        if ("mobile".equals(clientType)) {
            return ResManager.loadKDString("正在移动端编辑该记录", "MutexHelper_11", BOS_FORM_CORE, new Object[0]);
        }
        if ("batch".equals(clientType) || "MQ".equals(clientType)) {
            return ResManager.loadKDString("正在后台任务编辑该记录", "MutexHelper_12", BOS_FORM_CORE, new Object[0]);
        }
        // 默认使用PC端提示。
        return ResManager.loadKDString("正在PC端编辑该记录", "MutexHelper_10", BOS_FORM_CORE, new Object[0]);
    }


    //*****************************************************************
    //                     瞬时互斥Start
    //*****************************************************************
    /**
     * @param view     表单或列表view
     * @param entityId 实体编码
     * @param pkId     主键
     * @param errorMsg 错误提示
     * @return 申请成功时返回意向锁key，否则返回null
     */
    public static String requireIntent(IFormView view, String entityId, Object pkId,
                                       StringBuilder errorMsg) {
        // Each request uses the current time and a random UUID as its intent key; a null
        // IntentLockInfo from DataMutex means the intent lock was refused and null is returned.
        try (DataMutex dataMutex = DataMutex.create()) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String intentKey = UUID.randomUUID().toString();
            IntentLockInfo lockInfo = dataMutex.requireIntent(String.valueOf(pkId), entityId, timestamp, intentKey);
            if (lockInfo != null) {
                // 保存前端页面使用的互斥信息
                IPageCache pageCache = view.getService(IPageCache.class);
                pageCache.put(HENTITY_ID, entityId);
                pageCache.put(HOBJ_PKID, String.valueOf(pkId));
                // The key is stored per primary key so checkIntent can find it from the model's
                // current key value.
                pageCache.put(INTENT_KEY + pkId, intentKey);
            } else {
                intentKey = null;
            }
            return intentKey;
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR, ResManager.loadKDString("申请意向锁出错;error:",
                    "MutexHelper_14", BOS_FORM_CORE, new Object[0]) + e.getMessage());
            throw new KDException(e, ec, new Object[0]);
        }
    }

    /**
     * 释放意向锁资源
     *
     * @param view 表单或列表view对象
     * @return 返回释放结果
     */
    public static boolean releaseIntent(IFormView view, String intentKey, StringBuilder errorMsg) {
        // For list views each selected row's intent lock is released without a key; then the
        // page-cache entity and key, if present, are released with or without intentKey. The value
        // returned comes from the last release call made.
        boolean release = false;
        try (DataMutex dataMutex = DataMutex.create()) {
            if (view instanceof IListView) {
                ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
                for (ListSelectedRow selectedRow : selectedRows) {
                    String entityId = ((IListView) view).getBillFormId();
                    Object pkId = selectedRow.getPrimaryKeyValue();
                    release = dataMutex.releaseIntent(entityId, String.valueOf(pkId));
                }
            }
            IPageCache pageCache = view.getService(IPageCache.class);
            String entityId = pageCache.get(HENTITY_ID);
            String pkId = pageCache.get(HOBJ_PKID);
            // Without both page-cache values no page-level release is attempted, so a list with no
            // selection and no cached entity returns false.
            if (StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkId)) {
                if (StringUtils.isNotBlank(intentKey)) {
                    release = dataMutex.releaseIntent(entityId, pkId, intentKey);
                } else {
                    release = dataMutex.releaseIntent(entityId, pkId);
                }
            }
        } catch (IOException e) {
            // IOException is logged rather than thrown, leaving the result false.
            log.error("申请意向锁出错,error: %s", e.getMessage());
        }
        return release;
    }


    public static boolean releaseAndApplyIntent(IFormView view, StringBuilder errorMsg) {
        // releaseIntent does not clear HENTITY_ID, so the entity id read next still names the
        // entity of the lock just released.
        boolean releaseIntent = releaseIntent(view, null, errorMsg);
        IPageCache pageCache = view.getService(IPageCache.class);
        String entityId = pageCache.get(HENTITY_ID);
        Object pkValue = view.getModel().getDataEntity().getPkValue();
        String requireIntent = null;
        // A blank key value in the model skips the new request, so the method returns false.
        if (StringUtils.isNotBlank(pkValue)) {
            // The key comes from the model rather than HOBJ_PKID, so the new intent lock follows
            // the record currently loaded.
            requireIntent = requireIntent(view, entityId, String.valueOf(pkValue), new StringBuilder());
        }
        return releaseIntent && StringUtils.isNotBlank(requireIntent);
    }

    /**
     * A missing stored intent key counts as valid (true); otherwise DataMutex is asked whether
     * that key still exists, and any IOException yields false.
     */
    public static boolean checkIntent(IFormView view) {
        try (DataMutex dataMutex = DataMutex.create()) {
            String entityId = view.getEntityId();
            Object pkValue = view.getModel().getDataEntity().getPkValue();
            String intentKey = view.getPageCache().get(INTENT_KEY + String.valueOf(pkValue));
            if (StringUtils.isBlank(intentKey)) {
                return true;
            }
            // Checks the entity and key that are still needed once the intent key is known to be
            // present.
            if (StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkValue) && StringUtils.isNotBlank(intentKey)) {
                return dataMutex.checkIntentExist(entityId, String.valueOf(pkValue), intentKey);
            }
        } catch (IOException e) {
            log.error("检查意向锁是否存在出错,error: %s", e.getMessage());
        }
        return false;
    }

    /**
     * 获取意向锁key
     */
    public static String getIntentKey(String entityKey, String timestamp) {
        // Joins entity key and timestamp with an underscore, e.g. bill and 123 give bill_123.
        StringBuilder intentKey = new StringBuilder();
        intentKey.append(entityKey).append("_").append(timestamp);
        return intentKey.toString();
    }

    public static void removeIntentCache(IFormView view) {
        // Reads HOBJ_PKID before removing it, since that value is needed to remove the per-key
        // intent entry.
        IPageCache pageCache = view.getService(IPageCache.class);
        String pkId = pageCache.get(HOBJ_PKID);
        pageCache.remove(HENTITY_ID);
        pageCache.remove(HOBJ_PKID);
        pageCache.remove(HYPERLINK);
        // This removes the bare INTENT_KEY prefix and the entry stored by requireIntent under
        // INTENT_KEY + pkId for the cached primary key.
        pageCache.remove(INTENT_KEY);
        if (StringUtils.isNotBlank(pkId)) {
            pageCache.remove(INTENT_KEY + pkId);
        }
    }

    /**
     * 是否开启意向锁总开关
     */
    public static boolean isOpenIntentLocks() {
        // Only a stored value equal to Boolean.TRUE turns the switch on; a missing value, any
        // other value or any exception leaves it off.
        boolean intentlocks = false;
        try {
            SystemParamService paramService = ServiceFactory.getService(SystemParamService.class);
            intentlocks = Boolean.TRUE.equals(paramService.loadPublicParameterFromCache("intentlocks"));
        } catch (Exception e) {
            log.error("invoke isOpenIntentLocks error: %s", e.getMessage());
        }
        return intentlocks;
    }

    //*****************************************************************
    //                     瞬时互斥End
    //*****************************************************************

    // 分布式缓存
    private static DistributeSessionlessCache cache = null;

    /**
     * 延迟加载cache
     */
    private static DistributeSessionlessCache getCache() {
        // Created on first use and then reused for every later call.
        if (cache != null) {
            return cache;
        }

        // All page-relation entries live in this named distributed cache region.
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mutexHelper_pageRelation");
        return cache;
    }

    private static String getPageRelationKey(String entityKey, String group, String objId) {
        // Prefixed with the account id so tenants do not collide, e.g. account A1, entity bill,
        // group g1, object 100 give A1_mutex_lastlockpage_bill_g1_100.
        String accountId = RequestContext.get().getAccountId();
        return accountId + "_mutex_lastlockpage_" + entityKey + "_" + group + "_" + objId;
    }

    /**
     * Public entry that resolves the mutex group itself; with no group only the auto-release hook
     * is registered.
     */
    public static void register(IFormView view, String mutexObjId, String mutexEntityKey, String mutexOperationKey) {
        String group = MutexHelper.getMutexGroupId(mutexEntityKey, mutexOperationKey);
        register(view, mutexObjId, mutexEntityKey, mutexOperationKey, group);
    }

    private static void register(IFormView view, String mutexObjId, String mutexEntityKey, String mutexOperationKey,
                                 String group) {
        // Registers automatic release when the page closes, then maps operation key to page id
        // under the record's relation key so stale locks can later free their page.
        AutoReleaseLock.create().register(mutexObjId, mutexEntityKey, mutexOperationKey);
        if (StringUtils.isNotBlank(group)) {
            // 保存页面id，清理无效锁时用于释放对应页面
            getCache().hset(getPageRelationKey(mutexEntityKey, group, mutexObjId), mutexOperationKey.getBytes(),
                    view.getPageId().getBytes(), getPageRelationTimeOut());
        }
    }

    /**
     * The value is in seconds: the default 14400 is 4 × 3600, and a non-numeric property makes
     * parseInt throw.
     */
    private static Integer getPageRelationTimeOut() {
        // 默认4小时
        return Integer.parseInt(System.getProperty("mutex.pagerelation.timeout_s", "14400"));
    }

}
