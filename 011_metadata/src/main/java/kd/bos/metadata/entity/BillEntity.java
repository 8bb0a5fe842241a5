package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * Root entity of a bill: stored in its own table (tableName) under the primary key column
 * pkFieldName, a string key when pkType is 0 and a long one otherwise. It names its number and
 * status fields, and carries the bill's parameter form, signature rules and link (tracking) set.
 */
public class BillEntity extends MainEntity {

	private String pkFieldName = "FID";
	private String billNo;
	private String billStatus;
	private String entityTypeId;
	private String billParameter;
	private String defaultPageSetting;
	private LinkSet linkSet;
	private List<CertRule> signField = new ArrayList<>();
	private List<OrgRelationConfig> orgRelationConfigList = new ArrayList<>();

	@SimplePropertyAttribute
	@DefaultValueAttribute("FID")
	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	/**
	 * The layouts the bill opens with by default, as JSON: {"pcbill", "pclist", "mbbill", "mblist"}.
	 */
	@SimplePropertyAttribute
	public String getDefaultPageSetting() {
		return defaultPageSetting;
	}

	public void setDefaultPageSetting(String defaultPageSetting) {
		this.defaultPageSetting = defaultPageSetting;
	}

	/**
	 * Id of the field that holds the bill number.
	 */
	@SimplePropertyAttribute
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * Id of the field that holds the bill status.
	 */
	@SimplePropertyAttribute
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	/**
	 * Column that tells which entity (layout) a row was saved from, when the table is shared.
	 */
	@SimplePropertyAttribute
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * Number of the form that holds the bill's parameters.
	 */
	@SimplePropertyAttribute
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}

	@ComplexPropertyAttribute
	public LinkSet getLinkSet() {
		return linkSet;
	}

	public void setLinkSet(LinkSet linkSet) {
		this.linkSet = linkSet;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CertRule.class)
	public List<CertRule> getSignField() {
		return signField;
	}

	public List<OrgRelationConfig> getOrgRelationConfigList() {
		return orgRelationConfigList;
	}

	public void setOrgRelationConfigList(List<OrgRelationConfig> orgRelationConfigList) {
		this.orgRelationConfigList = orgRelationConfigList;
	}

	@Override
	protected MainEntityType createDataEntityType() {
		return new BillEntityType();
	}

	/**
	 * The primary key comes first, then the designed items; the type takes the table, the number
	 * and status fields' keys and the parameter form.
	 */
	@Override
	protected void registerProperties(MainEntityType dt) {
		dt.setAlias(getTableName());
		DynamicSimpleProperty pk = getPkType() == 0 ? new VarcharProp() : new LongProp();
		pk.setName("id");
		pk.setAlias(pkFieldName);
		pk.setPrimaryKey(true);
		dt.addProperty(pk);
		super.registerProperties(dt);
		if (dt instanceof BillEntityType) {
			BillEntityType bt = (BillEntityType) dt;
			Field<?> billNoField = entityMetadata.getFieldById(billNo);
			if (billNoField != null) {
				bt.setBillNo(billNoField.getKey());
			}
			Field<?> billStatusField = entityMetadata.getFieldById(billStatus);
			if (billStatusField != null) {
				bt.setBillStatus(billStatusField.getKey());
			}
			if (StringUtils.isNotBlank(entityTypeId)) {
				bt.setEntityTypeId(entityTypeId);
			}
			bt.setBillParameter(billParameter);
		}
	}
}
