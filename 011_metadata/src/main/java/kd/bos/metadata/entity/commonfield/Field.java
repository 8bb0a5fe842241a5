/*
 * Abstract base for entity fields in form metadata. It keeps shared settings (column name, table
 * suffix, must-input, encryption, group control, features, compare-type config) and copies them
 * onto the runtime dynamic property in setDynamicProperty, which subclasses extend by calling
 * super first. It also builds the client editor map, the server editor (createServerEditor
 * followed by setServerEditorProperties) and the designer tree node that describes the field for
 * list columns and filters. Subclasses specialize by overriding getFieldDBType, getCompareGroupID,
 * getFilterControlType and createServerEditor.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.Features;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.balance.IBalanceField;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.IChildElement;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.list.ListColumnAp;

/**
 * 字段基类
 */
public abstract class Field<T extends DynamicProperty> extends EntityItem<T> implements IChildElement, IBalanceField {

	/**
	 * 字段特征
	 */
	protected Features features = new Features();

	/**
	 * Marked transient, so it is left out of Java serialization, though it is still exposed as a
	 * complex property through its getter.
	 */
	private transient CompareTypeConfig compareTypeConfig;

	private String fieldName;
	/**
	 * 是否必录
	 */
	private boolean mustInput;
	/**
	 * 后缀
	 */
	private String suffix;
	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 是否分组控件
	 */
	private boolean isGroupControl;

	/**
	 * 是否加密
	 */
	private boolean encrypt;

	/**
	 * 字段业务数据类型
	 */
	private String bizDataType;

	/**
	 * 是否允许空
	 */
	private boolean enableNull;

	/**
	 * 引用字段id
	 */
	private String libFieldId;

	/**
	 * 字段特征
	 */
	@ComplexPropertyAttribute
	public Features getFeatures() {
		return features;
	}

	/**
	 * A null argument is ignored, so features is never null. setDynamicProperty relies on this
	 * when it calls getFeatures().getValue().
	 */
	public void setFeatures(Features features) {
		if (features != null) {
			this.features = features;
		}
	}

	@ComplexPropertyAttribute
	public CompareTypeConfig getCompareTypeConfig() {
		return compareTypeConfig;
	}

	public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
		this.compareTypeConfig = compareTypeConfig;
	}

	@SimplePropertyAttribute(name = "GroupControl")
	@DefaultValueAttribute("false")
	public boolean isGroupControl() {
		return isGroupControl;
	}

	public void setGroupControl(boolean isGroupControl) {
		this.isGroupControl = isGroupControl;
	}

	/**
	 * 获取ServerApi调用时的表名。
	 * 
	 * @param entity
	 *            字段所属实体
	 */
	public String getTableName(Entity<?, ?> entity) {
		// Without a suffix, this returns the entity's table name, or "" when there is no entity.
		// With a suffix, it joins the two with "_": table "t_x" with suffix "a" gives "t_x_a".
		// Either way the result is also stored in tableName.
		if (StringUtils.isBlank(this.suffix)) {
			if (entity != null) {
				tableName = entity.getTableName();
				return tableName;
			}
			return "";
		} else {
			tableName = entity.getTableName() + "_" + this.suffix;
			return tableName;
		}
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		// A null argument leaves the previous name unchanged. Other values are trimmed, so " fname
		// " is stored as "fname".
		if (fieldName == null) {
			return;
		}
		this.fieldName = fieldName.trim();
	}

	/**
	 * 获取需要用过滤方案面板中的比较类型分组ID，默认为0，1，2
	 */
	public String getCompareGroupID() {
		return "0,1,2";
	}

	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean value) {
		mustInput = value;
	}

	@SimplePropertyAttribute
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String value) {
		suffix = value;
	}

	/**
	 * 获取字段数据库类型
	 */
	public int getFieldDBType() {
		return Types.NVARCHAR;
	}

	@Override
	public String toString() {
		return getName().toString();
	}

	/**
	 * ORM默认值，基类不设置。
	 */
	protected Object getOrmDefaultValue() {
		return null;
	}

	/** The field of that id on the field's entity; null while the field belongs to no entity. */
	protected Field<?> getFieldById(String fieldId) {
		return entityMetadata == null ? null : entityMetadata.getFieldById(fieldId);
	}

	/**
	 * 获取控件的客户端属性
	 */
	public Map<String, Object> createEditor() {
		// The base map holds only "mi", the must-input flag. Subclasses add their own keys to the
		// map this returns.
		Map<String, Object> editor = new HashMap<String, Object>();
		editor.put("mi", this.isMustInput());
		return editor;
	}

	@Override
	protected void setDynamicProperty(T prop) {
		// Copies the shared settings onto the property. The suffix becomes the table group of
		// simple and complex properties, and only simple properties receive the encrypt flag.
		prop.setName(this.getKey());
		prop.setDisplayName(this.getName());
		if (prop instanceof DynamicSimpleProperty) {
			((DynamicSimpleProperty) prop).setTableGroup(getSuffix());
			((DynamicSimpleProperty) prop).setEncrypt(isEncrypt());
		} else if (prop instanceof DynamicComplexProperty) {
			((DynamicComplexProperty) prop).setTableGroup(getSuffix());
		}
		if (prop instanceof FieldProp) {
			FieldProp fieldProp = (FieldProp) prop;
			fieldProp.setMustInput(this.isMustInput());
		}
		// A missing column name gives an empty alias, and a blank one marks the property dbIgnore.
		prop.setAlias(getFieldName() == null ? "" : getFieldName());
		prop.setDbIgnore(StringUtils.isBlank(getFieldName()));

		if (prop instanceof IFieldHandle) {
			IFieldHandle iFieldHandle = (IFieldHandle) prop;
			iFieldHandle.setFeatures(getFeatures().getValue());
			iFieldHandle.setGroupControl(isGroupControl());
		}
		if (prop instanceof ICompareTypeConfig) {
			((ICompareTypeConfig) prop).setCompareTypeConfig(getCompareTypeConfig());
		}
	}

	/**
	 * 创建服务端控件
	 */
	public FieldEdit buildServerEditor() {
		// Creation and configuration are split, so a subclass can change the editor type in
		// createServerEditor and still get the field key set here.
		FieldEdit editor = createServerEditor();
		setServerEditorProperties(editor);
		return editor;
	}

	/**
	 * 设置服务端控件的属性
	 * 
	 * @param editor
	 *            服务端控件
	 */
	protected void setServerEditorProperties(FieldEdit editor) {
		editor.setFieldKey(getKey());
	}

	/**
	 * 创建对应服务端控件，<b>请注意：</b>基类返回的是<font color="red">FieldEdit</font>，改变此方法时不要影响其他正常功能。
	 */
	protected FieldEdit createServerEditor() {
		return new FieldEdit();
	}

	public Field<?> getControlField() {
		return null;
	}

	public String getLock() {
		return null;
	}

	/**
	 * 创建树节点
	 * 
	 * @param isAllNode
	 *            是否包含未设置字段名的节点
	 * @param level
	 *            层级
	 * @param isIncludeEntry
	 *            是否包含分录
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
		// level and isIncludeEntry are ignored. The result depends only on isAllNode.
		return createEntityTreeNodes(isAllNode);
	}

	public Map<String, Object> createEntityTreeNode() {
		// Expects entityMetadata to be set, because the parent item is looked up through it.
		Map<String, Object> col = new HashMap<>(5);
		col.put("Id", getKey());
		col.put("Type", ListColumnAp.class.getSimpleName());
		col.put("Name", getName().toString());
		col.put("CreateType", 1);
		col.put("compareGroupId", this.getCompareGroupID());
		col.put("IsMulti", false);
		col.put("Custom", false);
		col.put("SeqType", SeqColumnType.NotSeq);
		// The parent item decides the "EntryEntity" flag. When the parent is a basedata field, the
		// node also carries its basedata type; otherwise it carries None.
		EntityItem<?> entityItem = this.entityMetadata.getItemById(this.getParentId());
		col.put("EntryEntity", entityItem instanceof EntryEntity);
		// 父实体项是否为基础资料字段
		if (entityItem instanceof IBasedataField) {
			col.put("IsBaseData", true);
			col.put("BaseDateType", ((IBasedataField) entityItem).getBasedataTypeEnum());
		} else {
			col.put("IsBaseData", false);
			col.put("BaseDateType", BasedataTypeEnum.None);
		}
		col.put("DataType", this.getFilterControlType());

		// A fresh dynamic property is created only to read its client type. Properties that are
		// not FieldProp leave "ClientType" out.
		T property = createDynamicProperty();
		if (property instanceof FieldProp) {
			col.put("ClientType", ((FieldProp) property).getClientType());
		}

		col.put("FilterApType", "FilterColumnAp");
		col.put("CommonFilterApType", "CommonFilterColumnAp");
		col.put("SchemeFilterApType", "SchemeFilterColumnAp");

		col.put("IsFieldPropAliasEmpty", StringUtils.isBlank(getFieldName()));
		col.put("Encrypt",this.isEncrypt());
		return col;
	}

	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode) {
		List<Map<String, Object>> cols = new ArrayList<>();
		// Unless isAllNode is true, a field without a column name produces an empty list and so
		// stays out of the tree.
		if (!isAllNode && StringUtils.isBlank(this.getFieldName())) {
			return cols;
		}
		Map<String, Object> col = createEntityTreeNode();
		if (!col.isEmpty()) {
			cols.add(col);
		}
		return cols;
	}

	/**
	 * 获取字段的比较类型列表
	 */
	public List<CompareType> getCompareTypes() {
		// The group ID string selects the compare types. For example, EmailField passes "0,1,2,3".
		return FilterMetadata.get().getCompareTypes(getCompareGroupID());
	}

	/**
	 * 取过滤方案列表中的DataType
	 */
	@Override
	public String getFilterControlType() {
		return null;
	}

	@Override
	@SimplePropertyAttribute
	public String getBizDataType() {
		return this.bizDataType;
	}

	@Override
	public void setBizDataType(String bizDataType) {
		this.bizDataType = bizDataType;
	}

	/**
	 * 是否允许空
	 */
	@SimplePropertyAttribute(name = "EnableNull")
	public boolean isEnableNull() {
		return enableNull;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getEncryptFieldName() {
		// Returns "" when there is no column name; otherwise it appends "_enp", so "femail" gives
		// "femail_enp".
		if (StringUtils.isBlank(getFieldName())) {
			return "";
		}
		return getFieldName() + "_enp";
	}

	@SimplePropertyAttribute
	public String getLibFieldId() {
		return libFieldId;
	}

	public void setLibFieldId(String libFieldId) {
		this.libFieldId = libFieldId;
	}

}
