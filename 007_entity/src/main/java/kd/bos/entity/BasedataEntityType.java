/*
 * Extends the bill entity type with the keys of the number, name, flex and forbid-status fields, a
 * search key, master-data settings and a list of basedata controller plug-ins. Each value is a
 * plain property with getter and setter. The only derived value is getSearchNumberKey, which falls
 * back to the number field key when no search key is set.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.plugin.Plugin;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 基础资料主实体：编码、名称、辅助属性、禁用状态字段的标识，主数据设置，以及基础资料控制插件
 */
@KSObject
public class BasedataEntityType extends BillEntityType {

	private static final long serialVersionUID = 2178826548425442713L;

	private String numberProperty;
	private String nameProperty;
	private String flexProperty;
	private String forbidStatus;
	/**
	 * May be left null; read it through getSearchNumberKey, which applies the fallback.
	 */
	private String searchNumberKey;
	/**
	 * 主数据类型：0 无主数据，其他值表示由主数据字段引用主数据
	 */
	private int masteridType;
	/**
	 * Only meaningful when masteridType is not 0.
	 */
	private String masteridPropName;
	private String customControllerProperty;
	/**
	 * Starts as an empty list, not null, so callers can add plug-ins without a null check until a
	 * setter replaces it.
	 */
	private List<Plugin> basedataControllersProp = new ArrayList<>();

	public BasedataEntityType() {
	}

	/**
	 * The name goes up through BillEntityType to MainEntityType; the field keys are filled
	 * afterwards through the setters.
	 */
	public BasedataEntityType(String name) {
		super(name);
	}

	/**
	 * 编码字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getNumberProperty() {
		return numberProperty;
	}

	/**
	 * Also changes what getSearchNumberKey returns while no search key is set.
	 */
	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	/**
	 * 名称字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	/**
	 * 辅助属性字段标识
	 */
	@SimplePropertyAttribute
	public String getFlexProperty() {
		return flexProperty;
	}

	public void setFlexProperty(String flexProperty) {
		this.flexProperty = flexProperty;
	}

	/**
	 * 禁用状态字段标识
	 */
	@SimplePropertyAttribute
	public String getForbidStatus() {
		return forbidStatus;
	}

	public void setForbidStatus(String forbidStatus) {
		this.forbidStatus = forbidStatus;
	}

	/**
	 * 按编码搜索时匹配的字段标识；未设置时为编码字段
	 */
	@SimplePropertyAttribute
	public String getSearchNumberKey() {
		// Example: numberProperty "number" with searchNumberKey null returns "number"; once
		// setSearchNumberKey("code") is called, it returns "code".
		return searchNumberKey == null || searchNumberKey.isEmpty() ? numberProperty : searchNumberKey;
	}

	public void setSearchNumberKey(String searchNumberKey) {
		this.searchNumberKey = searchNumberKey;
	}

	@SimplePropertyAttribute
	public int getMasteridType() {
		return masteridType;
	}

	/**
	 * The field starts at 0, so a new type has no master data until this is set.
	 */
	public void setMasteridType(int masteridType) {
		this.masteridType = masteridType;
	}

	/**
	 * 主数据字段标识
	 */
	@SimplePropertyAttribute
	public String getMasteridPropName() {
		return masteridPropName;
	}

	public void setMasteridPropName(String masteridPropName) {
		this.masteridPropName = masteridPropName;
	}

	@SimplePropertyAttribute
	public String getCustomControllerProperty() {
		return customControllerProperty;
	}

	public void setCustomControllerProperty(String customControllerProperty) {
		this.customControllerProperty = customControllerProperty;
	}

	/**
	 * 启用的基础资料控制插件，按行号排序
	 */
	@CollectionPropertyAttribute(name = "BasedataControllersProp", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getBasedataControllersProp() {
		return basedataControllersProp;
	}

	/**
	 * Replaces the list outright; passing null makes the getter return null.
	 */
	public void setBasedataControllersProp(List<Plugin> basedataControllersProp) {
		this.basedataControllersProp = basedataControllersProp;
	}
}
