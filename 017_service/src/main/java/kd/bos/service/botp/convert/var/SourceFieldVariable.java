package kd.bos.service.botp.convert.var;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;

/**
 * A variable that names a field of the source bill. Besides the field it knows the field's full
 * path for a query ("entry.qty", "entry.sub.qty", "customer.name") and the properties read on the
 * referenced data ("name" for "customer.name").
 */
public class SourceFieldVariable extends FieldVariable {

	private String fullPropName;
	private String[] refProps;

	public SourceFieldVariable(String var, String[] keyItems, IDataEntityProperty sourceField, String fullPropName,
			String[] refProps) {
		super(var, keyItems, sourceField);
		this.fullPropName = fullPropName;
		this.refProps = refProps;
	}

	/**
	 * The variable for a field path of the source bill: a field key with optional referenced
	 * properties ("qty", "customer.name"), "id", or an entity's primary key or row seq ("entry.id",
	 * "entry.sub.id", "entry.seq"). An unknown path gives an UnknowVariable.
	 */
	public static FieldVariable create(BillEntityType srcMainType, String var) {
		String[] keyItems = var.trim().split("\\.");
		String last = keyItems[keyItems.length - 1];
		// An entity's own primary key, named by the entity path and "id", or its row seq.
		if ("id".equalsIgnoreCase(last) || keyItems.length > 1 && "seq".equalsIgnoreCase(last)) {
			EntityType entityType = keyItems.length == 1 ? srcMainType
					: srcMainType.getAllEntities().get(keyItems[keyItems.length - 2]);
			IDataEntityProperty own = entityType == null ? null
					: "id".equalsIgnoreCase(last) ? entityType.getPrimaryKey() : entityType.getProperties().get("seq");
			if (own != null) {
				return new SourceFieldVariable(var, keyItems, own, buildEntityPath(entityType) + last.toLowerCase(),
						new String[0]);
			}
		}
		IDataEntityProperty property = srcMainType.findProperty(keyItems[0]);
		if (property == null) {
			return new UnknowVariable(var, keyItems);
		}
		String fullPropName = buildEntityPath(property.getParent()) + var.trim();
		String[] refProps = Arrays.copyOfRange(keyItems, 1, keyItems.length);
		return new SourceFieldVariable(var, keyItems, property, fullPropName, refProps);
	}

	/**
	 * The path of an entity below the bill head, ending with a dot: "" for the head, "entry." or
	 * "entry.sub.".
	 */
	private static String buildEntityPath(IDataEntityType entityType) {
		StringBuilder path = new StringBuilder();
		IDataEntityType type = entityType;
		while (type != null && !(type instanceof MainEntityType)) {
			path.insert(0, type.getName() + ".");
			type = type.getParent();
		}
		return path.toString();
	}

	/**
	 * The source field the variable's first part names.
	 */
	public IDataEntityProperty getSourceField() {
		return getFieldProp();
	}

	/**
	 * The path of the value in a query of the source bill.
	 */
	public String getFullPropName() {
		return fullPropName;
	}

	/**
	 * The properties read on the referenced data, empty for a plain field.
	 */
	public String[] getRefProps() {
		return refProps;
	}
}
