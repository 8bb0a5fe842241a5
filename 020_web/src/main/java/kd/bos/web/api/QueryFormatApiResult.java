/*
 * Holds a detail query's result as plain fields with no checks. Nothing ties count to rows.size()
 * or the row maps' keys to header, so whoever fills it keeps them consistent.
 */
package kd.bos.web.api;

import java.util.List;
import java.util.Map;

/**
 * 开放接口明细查询的结果：行数、表头字段和数据行
 */
public class QueryFormatApiResult {

    private int count;
    private List<String> header;
    private List<Map<String, Object>> rows;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getHeader() {
        return header;
    }

    public void setHeader(List<String> header) {
        this.header = header;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
}
