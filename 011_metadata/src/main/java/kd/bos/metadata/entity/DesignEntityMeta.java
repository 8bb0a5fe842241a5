/*
 * Stores an entity's design record, mapped to table T_META_ENTITYDESIGN on route sys.meta, and
 * adds an Enabled flag that is kept in column FENABLED and defaults to true.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * 实体设计模型，用于保存实体的一些设计信息
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITYDESIGN", dbRouteKey = "sys.meta")
public class DesignEntityMeta extends DesignMeta
{
    private boolean enabled = true;

    /**
     * 是否启用
     */
    @DefaultValueAttribute("true")
    @SimplePropertyAttribute(name = "Enabled", alias = "FENABLED", dbType = 1)
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
