/*
 * Static helpers that turn data-entity properties into tree nodes. They provide filters that
 * decide which entity types and properties may appear, a builder for a single property node, and a
 * recursive expansion of a referenced basedata type into its properties. buildRefBaseDataTypeNodes
 * walks a type's fields and hands nested basedata and multi-basedata references to the two private
 * expanders, which call it again on the referenced type with longer key and caption prefixes. Ids
 * join names with dots, so a nested property node reads like "material.unit.name", wrapped in
 * braces when dynamic text is on.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;

/**
 * Inherits isAssignableFrom from BuildHelper for filtering by class type.
 */
class PropTreeBuildHelper extends BuildHelper {
    /**
     * Both tests must pass, so an empty selectedEntity set rejects every entity type.
     */
    public static boolean canAddEntry(EntityType entityType, Collection<Class<?>> invalidClsSet, Set<String> selectedEntity) {
        return (!(BuildHelper.isAssignableFrom(invalidClsSet, entityType.getClass())))
                && (selectedEntity.contains(entityType.getName()));
    }

    /**
     * The checks run in order. Invalid types reject first. A non-empty matched-type list must then
     * contain a supertype of the property's class. Finally, a matched property narrows further: a
     * basedata matched property accepts only properties it reports as coming from the same master,
     * and any other matched property accepts instances of its runtime class, subclasses included.
     */
    public static boolean canAddProperty(IDataEntityProperty property, PropTreeBuildOption option) {
        if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), property.getClass())) {
            return false;
        }
        if ((option.getMatchedClassTypes() != null) && (!(option.getMatchedClassTypes().isEmpty()))
                && (!(BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), property.getClass())))) {
            return false;
        }
        if (option.getMatchedProperty() != null) {
            if ((option.getMatchedProperty() instanceof BasedataProp)) {
                if (!(((BasedataProp) option.getMatchedProperty()).isFromSampleMaster(property))) {
                    return false;
                }
            } else if (!(option.getMatchedProperty().getClass().isInstance(property))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: keyPrefix "material", property name "name", capPrefix "Material", display name
     * "Name", dynamic text on gives id "{material.name}" and text "Material.Name". A blank
     * keyPrefix leaves just the name. A null property gives null, and any other property must be a
     * DynamicProperty.
     */
    public static TreeNode buildPropNode(IDataEntityProperty property, TreeNode parentNode, String keyPrefix,
                                         String capPrefix, boolean isDynamicText) {
        TreeNode fldNode = null;
        DynamicProperty prop = (DynamicProperty) property;
        if (prop != null) {
            String fullPropName = StringUtils.isBlank(keyPrefix) ? prop.getName() : keyPrefix + "." + prop.getName();
            String fldNodeId = fullPropName;
            if (isDynamicText) {
                fldNodeId = "{" + fullPropName + "}";
            }
            String fldNodeName =
                    prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            if (StringUtils.isNotBlank(capPrefix)) {
                fldNodeName = capPrefix + "." + fldNodeName;
            }
            fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
            // New property nodes start collapsed.
            fldNode.setIsOpened(false);
        }
        return fldNode;
    }

    /**
     * A null type yields an empty list, which callers treat as nothing to expand. The list holds
     * only direct results; deeper nodes hang under the returned nodes.
     */
    public static List<TreeNode> buildRefBaseDataTypeNodes(MainEntityType refBDType, TreeNode bdFieldNode, String keyPrefix,
                                                           String capPrefix, PropTreeBuildOption option) {
        if (refBDType == null) {
            return new ArrayList<>(0);
        }
        List<TreeNode> refNodes = new ArrayList<>();
        for (IDataEntityProperty refProp : refBDType.getFields().values()) {
            // This branch comes before the collection check, so multi-basedata properties are
            // expanded even though the loop skips other collection properties.
            if ((refProp instanceof MulBasedataProp)) {
                refNodes.addAll(buildRefMuliBaseProp2Node((MulBasedataProp) refProp, bdFieldNode, keyPrefix,
                        capPrefix, option));
            }
            if (refProp instanceof ICollectionProperty) {
                continue;
            }
            // Basedata properties are recursed into rather than filtered here, since they may
            // contribute nested nodes even when they do not match themselves.
            if (refProp instanceof BasedataProp) {
                refNodes.addAll(
                        buildRefBaseProp2Node((BasedataProp) refProp, bdFieldNode, keyPrefix, capPrefix, option));
            } else if (canAddProperty(refProp, option)) {
                refNodes.add(buildPropNode(refProp, bdFieldNode, keyPrefix, capPrefix, option.isDynamicText()));
            }
        }
        return refNodes;
    }

    /**
     * The reference node is built even when it fails the filter, so it can serve as a container.
     * Unmatched but with matching descendants, it is returned holding them; unmatched with none,
     * it is dropped. Example: "unit" does not match but its type's "name" does, so the result is
     * one "material.unit" node with the child "material.unit.name".
     */
    private static List<TreeNode> buildRefBaseProp2Node(BasedataProp refBDProp, TreeNode bdFieldNode, String keyPrefix,
                                                        String capPrefix, PropTreeBuildOption option) {
        List<TreeNode> nodes = new ArrayList<>();
        boolean matched = canAddProperty(refBDProp, option);
        TreeNode refPropNode =
                buildPropNode(refBDProp, bdFieldNode, keyPrefix, capPrefix, option.isDynamicText());
        if (matched) {
            nodes.add(refPropNode);
        }
        MainEntityType bdType2 = (MainEntityType) refBDProp.getComplexType();
        if (bdType2 == null) {
            return nodes;
        }
        // The key and caption prefixes grow by one level, e.g. "material" becomes "material.unit".
        String keyPrefix2 = keyPrefix + "." + refBDProp.getName();
        // 取字段的多语言显示名称
        String capPrefix2 = capPrefix + "." + (
                refBDProp.getDisplayName() == null ? refBDProp.getName() : refBDProp.getDisplayName().toString());
        List<TreeNode> refNodes2 = buildRefBaseDataTypeNodes(bdType2, refPropNode, keyPrefix2, capPrefix2, option);
        if (refNodes2.size() > 0) {
            // An id node is added only under a matched reference node, only when includeBDPropPK
            // is set, and it goes before the nested property nodes.
            if (!matched) {
                nodes.add(refPropNode);
            } else if (option.isIncludeBDPropPK()) {
                TreeNode idNode = buildPropNode(bdType2.getPrimaryKey(), refPropNode, keyPrefix2, capPrefix2,
                        option.isDynamicText());
                idNode.setText(capPrefix2 + ResManager.loadKDString(".内码", "PropTreeBuildHelper_0", "bos-metadata", new Object[0]));
                refPropNode.addChild(idNode);
            }
            refPropNode.addChildren(refNodes2);
        }
        return nodes;
    }

    /**
     * Applies the same container rule as buildRefBaseProp2Node, but the referenced type comes from
     * the multi-basedata property's underlying basedata property. When that property or its
     * complex type is missing, only the matched node, if any, is returned.
     */
    private static List<TreeNode> buildRefMuliBaseProp2Node(MulBasedataProp refMuliBDProp, TreeNode bdFieldNode,
                                                            String keyPrefix, String capPrefix, PropTreeBuildOption option) {
        List<TreeNode> nodes = new ArrayList<>();
        boolean matched = canAddProperty(refMuliBDProp, option);
        TreeNode refPropNode =
                buildPropNode(refMuliBDProp, bdFieldNode, keyPrefix, capPrefix, option.isDynamicText());
        if (matched) {
            nodes.add(refPropNode);
        }
        BasedataProp refBDProp = (BasedataProp) refMuliBDProp.getRefBaseProp();
        if ((refBDProp == null) || (refBDProp.getComplexType() == null)) {
            return nodes;
        }
        MainEntityType bdType2 = (MainEntityType) refBDProp.getComplexType();
        String keyPrefix2 = keyPrefix + "." + refMuliBDProp.getName();
        String capPrefix2 = capPrefix + "." + (
                refMuliBDProp.getDisplayName() == null ? refMuliBDProp.getName() : refMuliBDProp.getDisplayName().toString());
        List<TreeNode> refNodes2 = buildRefBaseDataTypeNodes(bdType2, refPropNode, keyPrefix2, capPrefix2, option);
        if (refNodes2.size() > 0) {
            if (!matched) {
                nodes.add(refPropNode);
            } else if (option.isIncludeBDPropPK()) {
                TreeNode idNode = buildPropNode(bdType2.getPrimaryKey(), refPropNode, keyPrefix2, capPrefix2,
                        option.isDynamicText());
                idNode.setText(capPrefix2 + ResManager.loadKDString(".内码", "PropTreeBuildHelper_0", "bos-metadata", new Object[0]));
                refPropNode.addChild(idNode);
            }
            refPropNode.addChildren(refNodes2);
        }
        return nodes;
    }

    /**
     * A main entity type's primary key gets no prefix, while other types are prefixed with the
     * entity node id, e.g. node "entryentity" gives "entryentity.id". An entry type also gets its
     * "seq" property when present and allowed. The texts are the entity node text plus localized
     * internal-id or sequence suffixes.
     */
    public static List<TreeNode> buildPKFieldNode(EntityType entityType, TreeNode entityNode,
                                                  PropTreeBuildOption option) {
        List<TreeNode> nodes = new ArrayList<>();
        if (canAddProperty(entityType.getPrimaryKey(), option)) {
            String prefix = entityType instanceof MainEntityType ? "" : entityNode.getId();
            TreeNode idNode = buildPropNode(entityType.getPrimaryKey(), entityNode, prefix, "",
                    option.isDynamicText());
            idNode.setText(entityNode.getText() + ResManager.loadKDString(".内码", "PropTreeBuildHelper_0", "bos-metadata", new Object[0]));
            nodes.add(idNode);
        }
        if ((entityType instanceof EntryType)) {
            IDataEntityProperty seqProp = entityType.getProperty("seq");
            if ((seqProp != null) && (canAddProperty(seqProp, option))) {
                TreeNode seqNode = buildPropNode(seqProp, entityNode, entityNode.getId(), "", option.isDynamicText());
                seqNode.setText(entityNode.getText() + ResManager.loadKDString(".序号", "PropTreeBuildHelper_1", "bos-metadata", new Object[0]));
                nodes.add(seqNode);
            }
        }
        return nodes;
    }
}
