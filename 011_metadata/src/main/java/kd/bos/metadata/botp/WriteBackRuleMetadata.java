/*
 * Wraps a write-back rule element as storable metadata and maps it to and from design-time
 * records. The id and name are not held here but read from and written to the wrapped rule
 * element, so replacing that element also replaces both. Saving copies the id, dates, modifier id,
 * entity numbers and statuses into a DesignWriteBackRuleMeta. Loading reads the dates, modifier
 * id, entity numbers and system status back. Per-locale names go into DesignMetaL records, and
 * getLocaleItems gathers the translatable values through the domain model for the model type.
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
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

public class WriteBackRuleMetadata extends AbstractMetadata {

    private static final long serialVersionUID = -1437128553480882745L;

    private WriteBackRuleElement ruleElement;

    /**
     * Defaults to the moment of construction and is overwritten when the rule is loaded from a
     * design record.
     */
    private Date createDate = new Date();

    /**
     * True only between beginInit and endInit, and false for a freshly built instance.
     */
    private boolean _isInitialize;

    public WriteBackRuleMetadata() {
        super();
        setModelType("WriteBackRuleModel");
        // The element must exist before any id or name access, since those accessors delegate to
        // it.
        ruleElement = new WriteBackRuleElement();
    }

    @Override
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return this.ruleElement.getId();
    }

    @Override
    public void setId(String id) {
        this.ruleElement.setId(id);
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return this.ruleElement.getName();
    }

    public void setName(LocaleString name) {
        this.ruleElement.setName(name);
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute(value="WriteBackRuleModel")
    public String getModelType() {
        return super.getModelType();
    }

    @ComplexPropertyAttribute
    public WriteBackRuleElement getRuleElement() {
        return ruleElement;
    }

    /**
     * The id and name reported afterwards come from this new element.
     */
    public void setRuleElement(WriteBackRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    // 以下属性为设计使用的属性

    @SimplePropertyAttribute
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void beginInit() {
        _isInitialize = true;
    }

    @Override
    public void endInit() {
        _isInitialize = false;
    }

    @Override
    public boolean isInitialized() {
        return _isInitialize;
    }

    @Override
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    }

    @Override
    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class);
    }

    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);

        WriteBackRuleElement rule = this.getRuleElement();
        DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta) designMeta;

        this.setCreateDate(designRuleMeta.getCreateDate());
        // A null modifier id in the design record becomes the string "0" rather than "null", so
        // the reverse mapping in setDesignMeta can parse it.
        this.setModifierId(designRuleMeta.getModifierId() == null ? "0" : String.valueOf(designRuleMeta.getModifierId()));
        this.setModifyDate(designRuleMeta.getModifyDate());

        rule.setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
        rule.setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
        rule.setSysStatus(designRuleMeta.getSysStatus());
    }

    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);

        WriteBackRuleElement rule = this.getRuleElement();
        DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta) designMeta;

        // A rule is numbered by its id.
        designRuleMeta.setNumber(this.getId());
        designRuleMeta.setCreateDate(this.getCreateDate());
        // A blank modifier id is stored as 0, which mirrors the load path; any other value must be
        // numeric or Long.valueOf throws NumberFormatException.
        designRuleMeta.setModifierId(StringUtils.isBlank(this.getModifierId()) ? Long.valueOf(0L) : Long.valueOf(this.getModifierId()));
        designRuleMeta.setModifyDate(this.getModifyDate());

        designRuleMeta.setSourceEntityNumber(rule.getSourceEntityNumber());
        designRuleMeta.setTargetEntityNumber(rule.getTargetEntityNumber());
        designRuleMeta.setSysStatus(rule.getSysStatus());
        designRuleMeta.setCustStatus(rule.getCustStatus());
    }

    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        // Picks one translation per locale, so each localized design record carries only the name
        // in its own language.
        designMetaL.setName(this.getName().getItem(localeId));
    }

    public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
        // The domain model type resolved from the model type, "WriteBackRuleModel" by default,
        // decides which properties the builder treats as locale resources.
        DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        builder.builderResouces(this, null);
        return builder.getLocaleItemValues();
    }
}
