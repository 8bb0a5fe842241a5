package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;

/**
 * An entry whose rows make a tree: each row holds the key of its parent row in
 * entryParentPkFieldName.
 */
public class TreeEntryEntity extends EntryEntity {

	private String entryParentPkFieldName = "FPid";

	@SimplePropertyAttribute
	@DefaultValueAttribute("FPid")
	public String getEntryParentPkFieldName() {
		return entryParentPkFieldName;
	}

	public void setEntryParentPkFieldName(String entryParentPkFieldName) {
		this.entryParentPkFieldName = entryParentPkFieldName;
	}

	@Override
	protected EntryType createDataEntityType() {
		return new TreeEntryType();
	}

	/**
	 * The parent row's key ("pid") follows the row key, of the same kind; "isGroupNode", kept in no
	 * column, marks the rows that have rows under them.
	 */
	@Override
	protected void prepareProperties(EntryType edt) {
		super.prepareProperties(edt);
		DynamicSimpleProperty pid = entityMetadata.getRootEntity().getPkType() == 0 ? new VarcharProp() : new LongProp();
		pid.setName("pid");
		pid.setAlias(entryParentPkFieldName);
		edt.addProperty(pid);
		BooleanProp groupNode = new BooleanProp();
		groupNode.setName("isGroupNode");
		groupNode.setDbIgnore(true);
		edt.addProperty(groupNode);
	}
}
