/*
 * Holds one chunk's state shared between its SyncTask worker and the EntityTableSyncTask thread
 * that polls it: the id slice, the name mapping common to every chunk, the finished and cancel
 * flags, a progress counter and any error. Atomic and volatile fields let the polling thread see
 * worker writes without locks.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class SyncTaskContext {

    private ConcurrentMap<String, String> tableNameMapping;

    /**
     * Set by the worker on every exit and by the coordinator's finally block; the worker also
     * treats it as a stop signal.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);

    private AtomicBoolean cancel = new AtomicBoolean(false);

    private List<String> entityIds;

    /**
     * The worker stores its running id count after each batch; the coordinator sums it across
     * chunks for the percentage.
     */
    private AtomicInteger progress = new AtomicInteger(0);

    /**
     * The failure of a batch of this chunk, set before the chunk is marked finished.
     */
    private volatile Exception error;

    public ConcurrentMap<String, String> getTableNameMapping() {
        return tableNameMapping;
    }

    public void setTableNameMapping(ConcurrentMap<String, String> tableNameMapping) {
        this.tableNameMapping = tableNameMapping;
    }

    public AtomicBoolean getFinished() {
        return finished;
    }

    public void setFinished(AtomicBoolean finished) {
        this.finished = finished;
    }

    public AtomicBoolean getCancel() {
        return cancel;
    }

    public AtomicInteger getProgress() {
        return progress;
    }

    public void setProgress(AtomicInteger progress) {
        this.progress = progress;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public List<String> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    public void setCancel(AtomicBoolean cancel) {
        this.cancel = cancel;
    }

    public SyncTaskContext(ConcurrentMap<String, String> tableNameMapping, List<String> entityIds) {
        this.tableNameMapping = tableNameMapping;
        this.entityIds = entityIds;
    }
}
