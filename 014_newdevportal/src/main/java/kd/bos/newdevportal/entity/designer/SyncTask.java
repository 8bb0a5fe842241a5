package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

/**
 * Worker for one chunk of entity ids. It never throws, and on every exit path it marks its context
 * finished so the polling loop can end; a failed batch is kept on the context for the coordinator.
 */
class SyncTask implements Runnable {

    private SyncTaskContext context;

    public SyncTaskContext getContext() {
        return context;
    }

    public void setContext(SyncTaskContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        // A failure outside the try still sets finished, so the coordinator does not poll forever.
        Thread.currentThread()
                .setUncaughtExceptionHandler((t, e) -> context.getFinished().compareAndSet(false, true));
        try {
            int i = 1;
            int batch = 300;
            ConcurrentMap<String, String> mapping = context.getTableNameMapping();
            List<String> entityList = new ArrayList<>();
            for (String entityId : context.getEntityIds()) {
                if (context.getCancel().get() || context.getFinished().get()) {
                    context.getFinished().compareAndSet(false, true);
                    return;
                }
                // Entities are flushed in batches of 300; a flush runs before the 301st entity is
                // added.
                if (entityList.size() >= batch) {
                    EntityTableDictUtil.batchUpdateEntityTableDict(entityList, mapping);
                    entityList.clear();
                    // i counts the entities added so far plus one, so progress can overstate by 1,
                    // up to the chunk size plus 1 after the last flush.
                    context.getProgress().set(i);
                }
                entityList.add(entityId);
                i++;
            }
            if (!entityList.isEmpty()) {
                EntityTableDictUtil.batchUpdateEntityTableDict(entityList, mapping);
                entityList.clear();
                context.getProgress().set(i);
            }
            context.getFinished().compareAndSet(false, true);
        } catch (Exception e) {
            //出现异常时标记任务完成，不向外抛出
            context.setError(e);
            context.getFinished().compareAndSet(false, true);
        }
    }

}
