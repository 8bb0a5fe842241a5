package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.AbstractEntityMap;
import kd.bos.service.botp.convert.compiler.DependEntityMap;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;

/**
 * Reads the rows of the source entities the target depends on, below the source rows of their
 * anchors; a map anchored on another depended map is read after it.
 */
public class LoadDependEntityRowsAction extends AbstractConvertAction {

	public LoadDependEntityRowsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		for (DependEntityMap entityMap : sortByAnchor(ruleContext.getRuleCompiler().getDependEntityMaps().values())) {
			entityMap.getQFilters().clear();
			entityMap.compileQFilter();
			List<DynamicObject> rows = queryRows(context.getSourceMainType().getName(), entityMap,
					entityMap.getQFilters().toArray(new QFilter[0]));
			entityMap.getSourceRows().clear();
			entityMap.getSourceRows().addAll(rows);
		}
	}

	/**
	 * The maps in an order in which each comes after the map it is anchored on.
	 */
	static List<DependEntityMap> sortByAnchor(Iterable<DependEntityMap> entityMaps) {
		List<DependEntityMap> pending = new ArrayList<>();
		entityMaps.forEach(pending::add);
		List<DependEntityMap> sorted = new ArrayList<>(pending.size());
		Set<AbstractEntityMap> done = new HashSet<>();
		while (!pending.isEmpty()) {
			boolean moved = false;
			for (int i = 0; i < pending.size(); i++) {
				DependEntityMap entityMap = pending.get(i);
				AbstractEntityMap anchor = entityMap.getTargetAnchorEntityMap();
				if (anchor instanceof LinkEntityMap || done.contains(anchor)) {
					sorted.add(entityMap);
					done.add(entityMap);
					pending.remove(i);
					moved = true;
					break;
				}
			}
			if (!moved) {
				sorted.addAll(pending);
				break;
			}
		}
		return sorted;
	}

	/**
	 * Reads the map's fields of the rows passing the filters, and sets the map's properties of the
	 * read rows when not set yet.
	 */
	static List<DynamicObject> queryRows(String entityNumber, AbstractEntityMap entityMap, QFilter[] filters) {
		DynamicObjectCollection rows;
		ORM orm = ORM.create();
		try (DataSet ds = orm.queryDataSet(LoadDependEntityRowsAction.class.getName(), entityNumber,
				entityMap.getSrcSelectString(), filters)) {
			rows = orm.toPlainDynamicObjectCollection(ds);
		}
		if (entityMap.getSrcFldPropertys().isEmpty()) {
			DynamicObjectType dType = rows.getDynamicObjectType();
			Map<String, DynamicProperty> props = new HashMap<>();
			for (Map.Entry<String, String> alias : entityMap.getSrcFldAlias().entrySet()) {
				props.put(alias.getKey(), dType.getProperty(alias.getValue()));
			}
			entityMap.setSrcFldPropertys(props);
		}
		return new ArrayList<>(rows);
	}
}
