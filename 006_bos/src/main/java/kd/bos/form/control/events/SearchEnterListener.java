package kd.bos.form.control.events;

import java.util.List;

/**
 * 查询区 点击查询，重置及模糊查询框键入事件的参数有所不同
 *
 */
public interface SearchEnterListener {
	
	/**
	 * 模糊查询
	 * @param evt 事件参数
	 */
    void search(SearchEnterEvent evt);

    /**
     * 模糊查询结果处理接口，默认返回null
     * @param evt 事件参数
	 * @return 返回查询的文本列表（全匹配）
     */
    default List<String> getSearchList(SearchEnterEvent evt){
    	// Null signals that no custom result list was supplied.
    	return null;
    }
    
    /**
     * 模糊查询结果处理接口，默认返回null
	 * @param evt 事件参数
	 * @return 返回查询的文本列表
	 */
    default List<Object> getComPlexSearchList(SearchEnterEvent evt) {
    	// Same null convention as getSearchList, for results that are not plain strings.
    	return null;
    }
}
