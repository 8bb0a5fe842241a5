/*
 * Wraps a ConvertRuleElement as storable metadata: id and name are read from and written to the
 * element, so replacing the element with setRuleElement also changes the id and name. When saving,
 * setDesignMeta and setDesignMetaL copy the number, dates, modifier, localized name and source and
 * target entity numbers into the design records, and convertFromDesignMeta copies them back when
 * loading. A flag set by beginInit and cleared by endInit reports whether initialization is in
 * progress.
 */
package kd.bos.metadata.botp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

public class ConvertRuleMetadata extends AbstractMetadata {

	private static final long serialVersionUID = 3486457334516498841L;
	private ConvertRuleElement ruleElement;
	/**
	 * Starts as the construction time and is overwritten from the design record when the rule is
	 * loaded.
	 */
	private Date createDate = new Date();

	/**
	 * True only between a beginInit call and the following endInit call.
	 */
	private boolean _isInitialize;

	public ConvertRuleMetadata() {
		super();
		// The model type is fixed at construction, matching the default declared on getModelType.
		setModelType("ConvertRuleModel");
		this.ruleElement = new ConvertRuleElement();

	}

	@Override
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return ruleElement.getId();
	}

	@Override
	public void setId(String id) {
		ruleElement.setId(id);
	}

	public LocaleString getName() {
		return ruleElement.getName();
	}

	public void setName(LocaleString name) {
		ruleElement.setName(name);
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "ConvertRuleModel")
	public String getModelType() {
		return super.getModelType();
	}

	@ComplexPropertyAttribute
	public ConvertRuleElement getRuleElement() {
		return ruleElement;
	}

	public void setRuleElement(ConvertRuleElement ruleElement) {
		this.ruleElement = ruleElement;
	}

	@SimplePropertyAttribute
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public void beginInit() {
		this._isInitialize = true;
	}

	@Override
	public void endInit() {
		this._isInitialize = false;
	}

	@Override
	public boolean isInitialized() {
		return this._isInitialize;
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignConvertRuleMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class);
	}

	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		super.convertFromDesignMeta(designMeta);
		ConvertRuleElement rule = getRuleElement();
		DesignConvertRuleMeta designRuleMeta = (DesignConvertRuleMeta) designMeta;
		setCreateDate(designRuleMeta.getCreateDate());
		// A null modifier id on the design record becomes the string "0".
		setModifierId(designRuleMeta.getModifierId() == null ? "0" : String.valueOf(designRuleMeta.getModifierId()));
		setModifyDate(designRuleMeta.getModifyDate());

		rule.setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
		rule.setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
	}

	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		ConvertRuleElement rule = getRuleElement();
		DesignConvertRuleMeta designRuleMeta = (DesignConvertRuleMeta) designMeta;
		// A rule is numbered by its id.
		designRuleMeta.setNumber(getId());
		designRuleMeta.setCreateDate(getCreateDate());
		// A blank modifier id is stored as 0; any other value must parse as a long, or
		// Long.valueOf throws NumberFormatException. Example: "" gives 0, "123" gives 123.
		designRuleMeta.setModifierId(StringUtils.isBlank(getModifierId()) ? Long.valueOf(0L) : Long.valueOf(getModifierId()));
		designRuleMeta.setModifyDate(getModifyDate());

		designRuleMeta.setSourceEntityNumber(rule.getSourceEntityNumber());
		designRuleMeta.setTargetEntityNumber(rule.getTargetEntityNumber());
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);

		// Writes only the name text for the given locale into that locale's design row.
		designMetaL.setName(getName().getItem(localeId));
	}

	// Collects the multilingual resource values of this rule
	public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
		// Builds the resource list by walking this object through a binder over the domain model
		// of its model type.
		DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);
		LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
		builder.builderResouces(this, null);
		return builder.getLocaleItemValues();
	}
}
