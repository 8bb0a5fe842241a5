/*
 * The base for list queries. Subclasses supply paged loading through getData and queryDB, while
 * this class holds the query result and answers group-tree requests. getGroupNodes lists the
 * direct children of one node of a group base data entity. getChildsId lists the ids of a node and
 * all nodes below it by long number.
 */
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 列表查询：分页取数（由子类实现），以及分组树的节点查询
 */
public abstract class Query implements IQuery {

	protected static final Log log = LogFactory.getLog(Query.class);

	private static final String LONGNUMBER = "longnumber";
	private static final String ISLEAF = "isleaf";

	/** 后台缓存查询结果的线程池 */
	protected static final ThreadPool es = ThreadPools.newCachedThreadPool("BillListQuery");

	protected QueryResult queryResult = new QueryResult();

	/** 查询时另行指定的实体类型（如关联实体），按名称交给ORM */
	protected List<IDataEntityType> dataEntityTypes;

	@Override
	public abstract DynamicObjectCollection getData(QueryBuilder queryBuilder);

	protected abstract DataSet queryDB(QueryBuilder queryBuilder);

	@Override
	public QueryResult getQueryResult() {
		return queryResult;
	}

	@Override
	public List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas) {
		BasedataEntityType groupType = groupProp.getEntityType();
		String numberKey = groupType.getNumberProperty();
		String nameKey = groupType.getNameProperty();
		String parentKey = getParentKey(groupType);
		// The optional longnumber and isleaf columns are looked up on the group type, so the query
		// selects only fields that exist.
		boolean hasLongNumber = groupType.getProperties().containsKey(LONGNUMBER);
		boolean hasLeaf = groupType.getProperties().containsKey(ISLEAF);

		List<QFilter> groupFilters = new ArrayList<>();
		if (filters != null) {
			groupFilters.addAll(filters);
		}
		// With no parent property every node is returned at once; with one, a null parentId
		// selects root nodes, which have either a null or a zero parent.
		if (parentKey != null) {
			groupFilters.add(parentId == null ? QFilter.isNull(parentKey).or(parentKey, "=", 0L)
					: new QFilter(parentKey, "=", parentId));
		}
		StringBuilder fields = new StringBuilder("id");
		// Null or blank keys are dropped, so a type with number key number, name key name and no
		// long number or leaf flag selects id,number,name.
		for (String field : new String[] { numberKey, nameKey, hasLongNumber ? LONGNUMBER : null,
				hasLeaf ? ISLEAF : null }) {
			if (StringUtils.isNotBlank(field)) {
				fields.append(',').append(field);
			}
		}
		List<TreeNode> nodes = new ArrayList<>();
		try (DataSet ds = ORM.create().queryDataSet(getClass().getName() + ".getGroupNodes", groupType.getName(),
				fields.toString(), groupFilters.toArray(new QFilter[0]), StringUtils.isNotBlank(numberKey) ? numberKey : "id")) {
			for (Row row : ds) {
				// The format's {name} and {number} placeholders are replaced, and the default is
				// the name alone; for example, {number} {name} with 01 and Sales gives 01 Sales,
				// and a null value becomes the text null through String.valueOf.
				String text = textFormat == null ? "{name}" : textFormat;
				text = text.replace("{name}", StringUtils.isNotBlank(nameKey) ? String.valueOf(row.getString(nameKey)) : "")
						.replace("{number}", StringUtils.isNotBlank(numberKey) ? String.valueOf(row.getString(numberKey)) : "");
				// Children of the root get an empty parent id; the last argument is false only
				// when the type has isleaf and the row's value is true.
				TreeNode node = new TreeNode(parentId == null ? "" : parentId.toString(), row.getString("id"), text,
						!hasLeaf || !Boolean.TRUE.equals(row.getBoolean(ISLEAF)));
				if (hasLongNumber) {
					node.setLongNumber(row.getString(LONGNUMBER));
				}
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public List<String> getChildsId(GroupProp groupProp, String longNumber) {
		BasedataEntityType groupType = groupProp.getEntityType();
		List<String> ids = new ArrayList<>();
		// A type without a longnumber property gives an empty list.
		if (!groupType.getProperties().containsKey(LONGNUMBER)) {
			return ids;
		}
		// Matches the node itself and everything below it: for long number 01 it matches 01 and 01
		// followed by the separator and more text, but not 010.
		QFilter filter = new QFilter(LONGNUMBER, "=", longNumber).or(QFilter.like(LONGNUMBER, longNumber + TreeNode.LNUMBERDLM + "%"));
		try (DataSet ds = ORM.create().queryDataSet(getClass().getName() + ".getChildsId", groupType.getName(), "id",
				new QFilter[] { filter })) {
			for (Row row : ds) {
				ids.add(row.getString("id"));
			}
		}
		return ids;
	}

	private static String getParentKey(BasedataEntityType groupType) {
		// The first ParentBasedataProp found is the parent link; null means the group has no
		// hierarchy.
		for (IDataEntityProperty prop : groupType.getProperties()) {
			if (prop instanceof ParentBasedataProp) {
				return prop.getName();
			}
		}
		return null;
	}
}
