/*
 * Callback receiving the event that checks whether a query exceeds its maximum count.
 */
package kd.bos.list.events;

public abstract interface QueryExceedMaxCountListener {
    public abstract void queryExceedMaxCount(QueryExceedMaxCountEvent e);
}
