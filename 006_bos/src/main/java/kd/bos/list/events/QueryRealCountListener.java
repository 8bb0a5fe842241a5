package kd.bos.list.events;

public abstract interface QueryRealCountListener {

    /**
     * 查询总数据量
     * @param e QueryRealCountEvent
     */
    void queryRealCount(QueryRealCountEvent e);
}
