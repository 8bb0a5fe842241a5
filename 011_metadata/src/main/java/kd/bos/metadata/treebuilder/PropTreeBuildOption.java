/*
 * Mutable option object for the property-tree builders. It adds entity selection, a matched
 * property, and switches for key and text format to the class-type filters inherited from
 * BuildOption, and the builders read it through its getters.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropTreeBuildOption extends BuildOption {
    //当前实体
    private String currentEntity;
    //是否包含子实体
    private boolean includeChildEntity = true;
    //是否包含父实体
    private boolean includeParentEntity = true;
    //需要包含的实体
    private HashSet<String> selectedEntity = new HashSet<>();

    //需要包含的特定属性与类型,一般用于设置类型时就已经执行大致类型过滤时用于进一步匹配筛选
    private IDataEntityProperty matchedProperty = null;

    private boolean onlyPhysicsField = true;

    /**
     * When true, buildPropNode wraps node ids in braces, e.g. "{material.name}".
     */
    private boolean dynamicText = false;

    /**
     * When true, the print field tree builder puts id and, for entries, sequence nodes before the
     * fields.
     */
    private boolean includePKField = false;

    /**
     * Only matched nested basedata reference nodes get this id child, which is placed before their
     * properties.
     */
    private boolean includeBDPropPK = true;//是否包含数据包名称属性中的内码

    private boolean includeEntryEntityAsKeyPrefix = false;

    public PropTreeBuildOption() {
    }

    /**
     * The given set is copied, so later changes to it do not reach this option. A null set leaves
     * the selection empty, which makes PropTreeBuildHelper.canAddEntry reject every entity type.
     */
    public PropTreeBuildOption(HashSet<String> selectedEntity, IDataEntityProperty matchedProperty) {
        if (selectedEntity != null) {
            this.selectedEntity.addAll(selectedEntity);
        }
        this.matchedProperty = matchedProperty;
    }

    /**
     * Copies the selection the same way, and registers the class type as a wanted type through the
     * inherited addMatchedClassTypes.
     */
    public PropTreeBuildOption(HashSet<String> selectedEntity, Class<?> matchedClassType) {
        if (selectedEntity != null) {
            this.selectedEntity.addAll(selectedEntity);
        }
        addMatchedClassTypes(matchedClassType);
    }

    /**
     * Read by the print field tree builder, which compares it with both entity ids and keys.
     */
    public String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }

    public boolean isIncludeParentEntity() {
        return includeParentEntity;
    }

    public void setIncludeParentEntity(boolean includeParentEntity) {
        this.includeParentEntity = includeParentEntity;
    }

    public boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    /**
     * Returns the live set, so callers can add entities to it directly.
     */
    public HashSet<String> getSelectedEntity() {
        return selectedEntity;
    }

    public IDataEntityProperty getMatchedProperty() {
        return matchedProperty;
    }

    public void setMatchedProperty(IDataEntityProperty matchedProperty) {
        this.matchedProperty = matchedProperty;
    }

    public boolean isOnlyPhysicsField() {
        return onlyPhysicsField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isIncludeBDPropPK() {
        return includeBDPropPK;
    }

    public void setIncludeBDPropPK(boolean includeBDPropPK) {
        this.includeBDPropPK = includeBDPropPK;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return this.includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }
}
