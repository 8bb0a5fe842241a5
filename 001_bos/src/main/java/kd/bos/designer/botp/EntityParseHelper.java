package kd.bos.designer.botp;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.tree.TreeNode;

/**
 * Reads a bill's entities and fields for the rule designers: the tree of fields a rule may use,
 * the captions fields are shown with, and which fields a rule may fill.
 */
public class EntityParseHelper {
	private static final String ROOT_ID = "0";
	private static final String SEPARATOR = ".";

	private EntityParseHelper() {
	}

	/**
	 * The tree of the bill's fields: the bill, below it each entity offered (the header first),
	 * below each entity its fields; a node's id is the entity's or the field's key.
	 */
	public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
		MainEntityType mainType = parameter.getMainType();
		TreeNode root = new TreeNode("", ROOT_ID, getCaption(mainType));
		root.setIsOpened(true);
		root.setChildren(new ArrayList<>());
		for (EntityType entityType : mainType.getAllEntities().values()) {
			if (!parameter.getSelectedEntity().isEmpty() && !parameter.getSelectedEntity().contains(entityType.getName())) {
				continue;
			}
			TreeNode entityNode = new TreeNode(ROOT_ID, entityType.getName(), getCaption(entityType));
			entityNode.setChildren(new ArrayList<>());
			IDataEntityProperty primaryKey = entityType.getPrimaryKey();
			if (parameter.isIncludePKField() && primaryKey != null) {
				entityNode.addChild(new TreeNode(entityType.getName(), primaryKey.getName(), getCaption(primaryKey)));
			}
			for (IDataEntityProperty property : entityType.getFields().values()) {
				if (property != primaryKey && !parameter.isFormDisVisitField(property)) {
					entityNode.addChild(new TreeNode(entityType.getName(), property.getName(), getCaption(property)));
				}
			}
			root.addChild(entityNode);
		}
		return root;
	}

	/** "Entity.Field", by the field's key in the bill; the key itself when the bill has no such field. */
	public static String buildPropFullCaption(MainEntityType mainType, String propertyKey) {
		IDataEntityProperty property = mainType.findProperty(propertyKey);
		return property == null ? propertyKey : buildPropFullCaption(property);
	}

	/** "Entity.Field": the caption of the field's entity and its own. */
	public static String buildPropFullCaption(IDataEntityProperty property) {
		IDataEntityType entity = property.getParent();
		return entity == null ? getCaption(property) : getCaption(entity) + SEPARATOR + getCaption(property);
	}

	/** Whether a rule may fill the field: a field of the bill that is not the primary key of its entity. */
	public static boolean isSupportConvField(MainEntityType mainType, IDataEntityProperty property) {
		return property instanceof IFieldHandle && !isPrimaryKey(property);
	}

	/**
	 * Whether a field may be matched to the source field of the same key on its own: not a field
	 * the system fills (creator, dates...), nor the bill's number or status, which the target bill
	 * gives itself.
	 */
	public static boolean isSupportAutoBatch(MainEntityType mainType, IDataEntityProperty property) {
		if (!isSupportConvField(mainType, property) || ((IFieldHandle) property).isSysField()) {
			return false;
		}
		if (mainType instanceof BillEntityType) {
			BillEntityType billType = (BillEntityType) mainType;
			return !property.getName().equalsIgnoreCase(billType.getBillNo())
					&& !property.getName().equalsIgnoreCase(billType.getBillStatus());
		}
		return true;
	}

	private static boolean isPrimaryKey(IDataEntityProperty property) {
		IDataEntityType entity = property.getParent();
		return entity != null && entity.getPrimaryKey() == property;
	}

	private static String getCaption(IDataEntityType type) {
		return type.getDisplayName() == null ? type.getName() : type.getDisplayName().toString();
	}

	private static String getCaption(IDataEntityProperty property) {
		return property.getDisplayName() == null ? property.getName() : property.getDisplayName().toString();
	}
}
