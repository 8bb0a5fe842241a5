/*
 * Builds the runtime basedata entity type from this design-time model. createDataEntityType
 * creates a BasedataEntityType with the "basedata" DB route key. After the parent has registered
 * its properties, registerProperties looks up the stored number, name and flex field ids, copies
 * the master-id setup, and turns the enabled controller plugins into runtime plugins ordered by
 * row key. resetItemId keeps the stored field ids in step with renamed item ids, so later lookups
 * in registerProperties still find the fields.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * 基础资料动态模型类<br>
 */

public class BaseEntity extends BillEntity {
	private String numberFieldId;
	private String nameFieldId;
	private String flexFieldId;
	private String mobileList;

	@SimplePropertyAttribute
	public String getMobileList() {
		return mobileList;
	}

	@Override
	protected MainEntityType createDataEntityType() {
		BasedataEntityType et = new BasedataEntityType();
		et.setDBRouteKey("basedata");
		return et;
	}

	@Override
	protected void registerProperties(MainEntityType mdt) {
		super.registerProperties(mdt);

		BasedataEntityType dt = (BasedataEntityType) mdt;

		// Field ids are looked up through entityMetadata. A field whose field name is blank counts
		// as absent, so both the bill number and the number property fall back to an empty string
		// rather than null.
		Field<?> numberField = entityMetadata.getFieldById(this.numberFieldId);
		if (numberField != null && StringUtils.isNotBlank(numberField.getFieldName())) {
			// 单据编号
			dt.setBillNo(numberField.getKey());
			dt.setNumberProperty(numberField.getKey());
		} else {
			dt.setBillNo("");
			dt.setNumberProperty("");
		}

		Field<?> nameField = entityMetadata.getFieldById(this.nameFieldId);
		if (nameField != null && StringUtils.isNotBlank(nameField.getFieldName())) {
			dt.setNameProperty(nameField.getKey());
		} else {
			dt.setNameProperty("");
		}

		// Unlike the number and name fields, the flex field only has to exist; its field name is
		// not checked.
		Field<?> flexField = entityMetadata.getFieldById(this.flexFieldId);
		if (flexField != null) {
			dt.setFlexProperty(flexField.getKey());
		} else {
			dt.setFlexProperty("");
		}

		// Only the first MasterIdField among the items is used, because the break ends the loop.
		// Its type is always copied, but the property name is set only when the type is nonzero.
		for (EntityItem<?> item : getItems()) {
			if (!(item instanceof MasterIdField)) {
				continue;
			}

			MasterIdField<?> masterFld = (MasterIdField<?>) item;

			dt.setMasteridType(masterFld.getMasterIdType());
			if (masterFld.getMasterIdType() != 0) {
				dt.setMasteridPropName(masterFld.getKey());
			}
			break;
		}

		// A null custom controller leaves the type's controller property as it was.
		if (this.getCustomController() != null) {
			dt.setCustomControllerProperty(this.getCustomController());
		}
		List<kd.bos.entity.plugin.Plugin> plugins = new ArrayList<kd.bos.entity.plugin.Plugin>();
		// Disabled plugins are skipped; each enabled one is copied field by field into a new
		// runtime plugin.
		for (Plugin p : basedataControllers) {
			if (p.isEnabled()) {
				kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
				pl.setClassName(p.getClassName());
				pl.setType(p.getType());
				pl.setScriptNumber(p.getScriptNumber());
				pl.setRowKey(p.getRowKey());
				plugins.add(pl);
			}
		}
		// Orders the runtime plugins by ascending row key; for example, row keys 3, 1, 2 end up in
		// the order 1, 2, 3.
		Collections.sort(plugins, new Comparator<kd.bos.entity.plugin.Plugin>() {
			@Override
			public int compare(kd.bos.entity.plugin.Plugin o1, kd.bos.entity.plugin.Plugin o2) {
				Integer rowkey1 = o1.getRowKey();
				Integer rowkey2 = o2.getRowKey();
				return rowkey1.compareTo(rowkey2);
			}
		});
		dt.setBasedataControllersProp(plugins);
	}

	@SimplePropertyAttribute
	public String getNumberFieldId() {
		return numberFieldId;
	}

	public void setNumberFieldId(String numberFieldId) {
		this.numberFieldId = numberFieldId;
	}

	@SimplePropertyAttribute
	public String getNameFieldId() {
		return nameFieldId;
	}

	public void setNameFieldId(String nameFieldId) {
		this.nameFieldId = nameFieldId;
	}

	@SimplePropertyAttribute
	public String getFlexFieldId() {
		return flexFieldId;
	}

	public void setFlexFieldId(String flexFieldId) {
		this.flexFieldId = flexFieldId;
	}

	/**
	 * Remaps the stored number, name and flex field ids after item ids change. Ids missing from
	 * idMap keep their old value.
	 */
	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);

		String newid = idMap.get(getNumberFieldId());
		if (newid != null) {
			setNumberFieldId(newid);
		}

		newid = idMap.get(getNameFieldId());
		if (newid != null) {
			setNameFieldId(newid);
		}

		newid = idMap.get(getFlexFieldId());
		if (newid != null) {
			setFlexFieldId(newid);
		}
	}

	private String customController;

	@SimplePropertyAttribute(name = "CustomController")
	public String getCustomController() {
		return customController;
	}

	public void setCustomController(String customController) {
		this.customController = customController;
	}

	/**
	 * Starts as an empty list, so a new entity registers no controller plugins until some are
	 * added.
	 */
	private List<Plugin> basedataControllers = new ArrayList<Plugin>();

	@CollectionPropertyAttribute(name = "BasedataControllers", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getBasedataControllers() {
		return basedataControllers;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}

}
