package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.FieldEdit;

/**
 * Field holding attachments: the ids of its attachments are kept in a table of their own, named by
 * TableName, one row an attachment.
 */
public class AttachmentField extends Field<AttachmentProp> {

	private static final String ATTACHMENT_ENTITY = "bd_attachment";

	private String tableName;

	@SimplePropertyAttribute
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected AttachmentProp createDynamicProperty() {
		return new AttachmentProp();
	}

	/** The property with its rows in the field's table: a key each, and the attachment (bd_attachment) with its id. */
	@Override
	protected void setDynamicProperty(AttachmentProp prop) {
		super.setDynamicProperty(prop);
		prop.setBaseEntityId(ATTACHMENT_ENTITY);
		DynamicObjectType rows = new DynamicObjectType(getKey());
		rows.setAlias(tableName);
		LongProp key = new LongProp();
		key.setName("pkid");
		key.setAlias("fpkid");
		key.setPrimaryKey(true);
		rows.addProperty(key);
		LongProp id = new LongProp();
		id.setName(MulBasedataProp.KEY_BASEDATAID_ID);
		id.setAlias(MulBasedataProp.KEY_BASEDATAID);
		rows.addProperty(id);
		BasedataProp attachment = new BasedataProp();
		attachment.setName(MulBasedataProp.KEY_BASEDATAID);
		attachment.setAlias(MulBasedataProp.KEY_BASEDATAID);
		attachment.setBaseEntityId(ATTACHMENT_ENTITY);
		attachment.setRefIdPropName(id.getName());
		rows.addProperty(attachment);
		prop.setItemType(rows);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "attachment");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new AttachmentEdit();
	}
}
