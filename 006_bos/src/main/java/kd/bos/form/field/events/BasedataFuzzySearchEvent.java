/*
 * Event carrying the fuzzy-search input for a base data field as a list that handlers can read or
 * replace.
 */
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.script.annotations.KSObject;

/**
 * 模糊查询事件类
 *
 */

@KSObject
public class BasedataFuzzySearchEvent extends EventObject  {
	private static final long serialVersionUID = 5383444459953635674L;
	
	/**
     * 搜索框中输入的模糊查询关键字，表格编辑框输入的值
     */
	private List<Object> queryData;

    /**
     * Constructs a BasedataFuzzySearchEvent object.
     *
     * @param queryData: 搜索框中输入的模糊查询关键字，表格编辑框输入的值
     * @throws IllegalArgumentException if source is null.
     */
    public BasedataFuzzySearchEvent(Object source, List<Object> queryData) {
        super(source);
        // Stores the caller's list itself, so any change a handler makes to it is seen by whoever
        // passed it in.
        this.queryData = queryData;

    }

    public List<Object> getQueryData() {
        return queryData;
    }

    public void setQueryData(List<Object> queryData) {
        this.queryData = queryData;
    }

}
