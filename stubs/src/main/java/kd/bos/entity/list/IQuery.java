// Stand-in for the platform's IQuery: the bill-list query engine a list reads its pages and group tree from.
package kd.bos.entity.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IQuery {

	/** The rows of the page the builder asks for; counts and totals go to getQueryResult(). */
	DynamicObjectCollection getData(QueryBuilder queryBuilder);

	QueryResult getQueryResult();

	/** The groups under the parent (the top groups for a null parent), as tree nodes. */
	List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas);

	/** The ids of the group with the long number and of all groups below it. */
	List<String> getChildsId(GroupProp groupProp, String longNumber);
}
