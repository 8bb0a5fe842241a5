package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.MulBasedataField;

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
		prop.setItemType(MulBasedataField.createRowType(getKey(), tableName, new LongProp(), ATTACHMENT_ENTITY));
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
