/*
 * Lets listeners add query filters for a tree list node, or cancel the build; the node id is fixed
 * at construction and the filters accumulate in one list.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 树列表界面构建过滤条件事件
 */
public class BuildTreeListFilterEvent extends EventObject {

	private static final long serialVersionUID = 4822133746354361125L;

	private Object nodeId;
	/**
	 * Created empty and never replaced, so getFilters always returns this same list.
	 */
	private List<QFilter> filters = new ArrayList<>();
	private boolean cancel = false;

	public BuildTreeListFilterEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	/**
	 * 获取当前节点id
	 * 
	 * @return 当前树列表树节点id
	 */
	public Object getNodeId() {
		return this.nodeId;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 获取查询树列表相关的过滤条件
	 * 
	 * @return 查询条件
	 */
	public List<QFilter> getFilters() {
		return filters;
	}

	/**
	 * 增加额外的过滤条件
	 * 
	 * @param filter
	 *            过滤条件
	 */
	public void addQFilter(QFilter filter) {
		// Neither duplicates nor null are rejected; each call simply appends.
		filters.add(filter);
	}
	
}
