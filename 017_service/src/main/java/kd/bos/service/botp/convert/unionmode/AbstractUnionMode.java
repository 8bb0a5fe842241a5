package kd.bos.service.botp.convert.unionmode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * Base of the ways a field mapping combines the values of the source rows of one target row. The
 * rows of a group repeat a header or entry row once for each of its child rows, so values are taken
 * once for each row of the entity the value comes from, told apart by that entity's primary key.
 */
public abstract class AbstractUnionMode implements IUnionMode {

	private IGetValueMode valueMode;

	/**
	 * The variable of the primary key of the deepest source entity the value reads: "id",
	 * "entry.id" or "entry.sub.id".
	 */
	protected String entryPKPropName = "id";

	@Override
	public IGetValueMode getValueMode() {
		return valueMode;
	}

	@Override
	public void setValueMode(IGetValueMode valueMode) {
		this.valueMode = valueMode;
		this.entryPKPropName = "id";
		int depth = 0;
		for (Object var : valueMode.getVars()) {
			if (var instanceof SourceFieldVariable && ((SourceFieldVariable) var).getSourceField() != null) {
				IDataEntityType entityType = ((SourceFieldVariable) var).getSourceField().getParent();
				String path = "";
				int level = 0;
				while (entityType != null && !(entityType instanceof MainEntityType)) {
					path = entityType.getName() + "." + path;
					entityType = entityType.getParent();
					level++;
				}
				if (level > depth) {
					depth = level;
					this.entryPKPropName = path + "id";
				}
			}
		}
	}

	/**
	 * The values of the rows, one for each distinct row of the source entity; every row's value
	 * when the rows do not carry that entity's key.
	 */
	protected List<Object> getDistinctValues(Map<String, DynamicProperty> fldProperties,
			List<DynamicObject> sourceRows) {
		DynamicProperty pkProp = fldProperties.get(entryPKPropName);
		List<Object> values = new ArrayList<>(sourceRows.size());
		Set<Object> ids = new HashSet<>(sourceRows.size());
		for (DynamicObject sourceRow : sourceRows) {
			if (pkProp != null && !ids.add(pkProp.getValueFast(sourceRow))) {
				continue;
			}
			values.add(getValueMode().getValue(fldProperties, sourceRow));
		}
		return values;
	}
}
