/*
 * Rebuilds the metadata table dictionary from scratch as a scheduled task. It reads entity design
 * ids and empties T_META_TABLEDICT and T_META_TABLEREF. It then splits the ids into chunks that
 * SyncTask workers process on a shared pool, and writes the name mapping they share through
 * EntityTableDictUtil.insertTableDict. The coordinating thread polls each chunk's SyncTaskContext
 * for completion, progress and errors, and a distributed lock keeps a second run from starting
 * while one holds it. Cancellation arrives through a distributed cache entry written by cancelTask
 * and read by isCancel, which this class turns into per-chunk cancel flags.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class EntityTableSyncTask extends AbstractTask {

    private static Log log = LogFactory.getLog(EntityTableSyncTask.class);

    /**
     * Worker limit comes from the system property entityTableSync.maxThread, default 5; Math.max
     * raises zero or negative settings to 1, so buildTask never divides by zero.
     */
    private static int concurrency = Math.max(Integer.getInteger("entityTableSync.maxThread", 5), 1);

    /**
     * Static, so every instance and every run shares one pool of at most concurrency threads, with
     * a core size of 1.
     */
    private static ThreadPool pool = ThreadPools.newCachedThreadPool("entityTableSyncPool", 1, concurrency);

    /**
     * Set once when the workers are submitted; feedBackTotalProgress measures its 15 second quiet
     * period from it.
     */
    private long lastSyncTime = 0L;

    @Override
    public void execute(final RequestContext requestContext, final Map<String, Object> params)
            throws KDException {
        // A cancel entry already left for this task id stops the run before it takes the lock or
        // touches any table.
        if (isCancel()) {
            return;
        }
        final List<SyncTaskContext> contexts = new ArrayList<>();
        try (DLock lock = DLock.create("entitydesignerplugin_tableinfo_sync")) {
            // A zero wait means a second run returns at once instead of queueing behind the one
            // holding the lock.
            if (!lock.tryLock(0)) {
                log.info("EntityTableSyncTask.log : task is already running");
                return;
            }
            List<String> mainEntityIds =
                    DB.query(DBRoute.meta, " select t1.fid from t_meta_entitydesign t1 " + "where t1.ftype != '2'",
                            resultSet -> {
                                List<String> idList = new ArrayList<>(10);
                                while (resultSet.next()) {
                                    idList.add(resultSet.getString("fid"));
                                }
                                return idList;
                            });
            // Both tables are emptied before any worker starts, so the run rebuilds them from
            // nothing; the cancel and failure paths below empty them again so no half-filled
            // result remains.
            clearAllData();

            // 共享映射容器
            ConcurrentHashMap<String, String> mapping = new ConcurrentHashMap<>(mainEntityIds.size());

            //构建任务
            List<SyncTask> tasks = buildTask(mainEntityIds, mapping, concurrency);
            // Tasks run with the caller's request context, and their contexts are collected so the
            // polling loop and the finally block can read and mark them.
            for (SyncTask task : tasks) {
                //提交任务
                pool.execute(task, requestContext);
                contexts.add(task.getContext());
            }

            lastSyncTime = System.currentTimeMillis();
            // The loop ends by writing the mapping once every chunk is finished with no error, by
            // throwing on the first recorded error, or by clearing all data when a cancel entry
            // appears; otherwise each pass reports progress.
            do {
                //所有任务完成 或者 收到取消信号
                if (isfinished(contexts) || isCancel()) {
                    if (isCancel()) {
                        //执行停止任务，清除映射表数据
                        stopTask(tasks);
                        mapping.clear();
                        clearAllData();
                        return;
                    }
                    // A chunk whose batch failed leaves the mapping incomplete, so both tables
                    // are emptied and the run fails instead of writing it.
                    for (SyncTaskContext context : contexts) {
                        if (context.getError() != null) {
                            clearAllData();
                            throw new KDException(context.getError(),
                                    new ErrorCode("EntityTableSyncTask", context.getError().getMessage()), new Object[0]);
                        }
                    }
                    //同步数据
                    EntityTableDictUtil.insertTableDict(mapping);
                    return;
                }
                feedBackTotalProgress(contexts);
            } while (!isCancel());
            // Reached only when the loop condition sees a cancel that the check at its top missed;
            // it does the same clean-up as the cancel branch inside the loop.
            stopTask(tasks);
            mapping.clear();
            clearAllData();
        } finally {
            // Marking every context finished also tells any worker still running to stop before
            // its next id, since SyncTask returns once its finished flag is set; this covers the
            // early returns and the thrown exception too.
            for (SyncTaskContext context : contexts) {
                context.getFinished().compareAndSet(false, true);
            }
        }
    }

    /**
     * 清除所有数据
     */
    private void clearAllData() {
        DB.execute(DBRoute.meta, "TRUNCATE TABLE T_META_TABLEDICT;");
        DB.execute(DBRoute.meta, "TRUNCATE TABLE T_META_TABLEREF;");
    }

    /**
     * 将任务分解，方便多线程执行
     */
    private List<SyncTask> buildTask(List<String> mainEntityIds, ConcurrentHashMap<String, String> shareMapping,
                                     int maxConcurrency) {
        List<SyncTask> tasks = new ArrayList<>(1);
        // Up to maxConcurrency ids go to one task; above that the chunk size is size /
        // maxConcurrency + 1, which keeps the task count at or below maxConcurrency. For example
        // 12 ids with 5 threads give chunks of 3 at 0, 3, 6 and 9, four tasks. An empty id list
        // still yields one task with no ids, which finishes at once.
        if (mainEntityIds.size() <= maxConcurrency) {
            SyncTaskContext taskContext = new SyncTaskContext(shareMapping, mainEntityIds);
            SyncTask task = new SyncTask();
            task.setContext(taskContext);
            tasks.add(task);
        } else {
            // 实体id数量 > 线程数时，将任务分解
            int singleTaskNums = mainEntityIds.size() / maxConcurrency + 1;
            for (int i = 0; i < mainEntityIds.size(); i += singleTaskNums) {
                // Each chunk is a subList view of mainEntityIds, not a copy.
                SyncTaskContext context = new SyncTaskContext(shareMapping,
                        mainEntityIds.subList(i, Math.min(i + singleTaskNums, mainEntityIds.size())));
                SyncTask task = new SyncTask();
                task.setContext(context);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * 反馈总任务进度
     */
    private void feedBackTotalProgress(List<SyncTaskContext> contexts) {
        int total = 0;
        int current = 0;
        for (SyncTaskContext context : contexts) {
            total += context.getEntityIds().size();
            current += context.getProgress().get();
        }
        // Percent over all chunks, with a zero total treated as 1: chunks of 300, 300 and 100 ids
        // with summed progress 301 give 30100 / 700 = 43.
        int progress = (current * 100) / (total == 0 ? 1 : total);
        long interval = System.currentTimeMillis() - lastSyncTime;
        // Because lastSyncTime is not updated here, nothing is reported in the first 15 seconds
        // after submission, and after that every call below 100 percent reports.
        if ((progress < 100) && (interval >= 15 * 1000)) {
            feedbackProgress(progress);
        }
    }

    /**
     * 判断是否执行完成
     */
    private boolean isfinished(List<SyncTaskContext> contexts) {
        for (SyncTaskContext context : contexts) {
            if (!context.getFinished().get()) {
                return false;
            }
        }
        return true;
    }

    public static void cancelTask(String taskId) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // The key joins the current account id with a fixed suffix, so each account keeps one
        // cancel entry holding the requested task id, stored with a timeout of 3600; isCancel on
        // the running task compares it with its own id.
        cache.put(String.format("%s_%s", RequestContext.get().getAccountId(), "entitytabledictsynctask"), taskId,
                3600);
    }

    private boolean isCancel() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String taskId =
                cache.get(String.format("%s_%s", RequestContext.get().getAccountId(), "entitytabledictsynctask"));
        // Only an entry equal to this task's id counts as a cancel; a missing entry gives null,
        // and equals then returns false.
        return this.taskId.equals(taskId);
    }

    /**
     * 更改任务取消标志
     */
    private void stopTask(List<SyncTask> tasks) {
        for (SyncTask task : tasks) {
            // Workers read this flag before each id, so they stop between ids and not inside a
            // batch.
            task.getContext().getCancel().compareAndSet(false, true);
        }
    }

}
