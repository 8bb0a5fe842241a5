/*
 * Builds a tree of selectable field nodes for a main entity type, with a root for the entity, one
 * node per header or entry that passes the selection filter, and under each its key, simple fields
 * and base-data fields, with the referenced base-data fields nested under those. The constructor
 * fills the selected-entity set from the option before build can use it. Build collects a flat
 * node list and links each node to its parent by id. Filtering and creating the node for a single
 * property are done by PropTreeBuildHelper.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;

class PropTreeBuilderImpl implements IFormTreeBuilder{

    private MainEntityType mainType;
    /**
     * The constructor replaces a null option with a default instance, so later calls never see
     * null here.
     */
    private PropTreeBuildOption option;
    //返回结果为其子集或其本身
    Set<String> selectedEntity = new HashSet<String>();

    /**
     * Selected entities are resolved first, then LinkEntryType is added to the invalid class types
     * that canAddEntry receives for every entity.
     */
    private void initParameter(){

        initSelectedEntitys();

        option.addInvalidClassTypes(LinkEntryType.class);
    }

    /**
     * Explicit selections from the option are always kept. A blank current entity selects every
     * entity. An unknown current entity name adds nothing more. A known one adds itself and, by
     * flag, its ancestors and children.
     */
    private void initSelectedEntitys(){

        selectedEntity.addAll(option.getSelectedEntity());

        if(StringUtils.isBlank(option.getCurrentEntity())){
            selectedEntity.addAll(mainType.getAllEntities().keySet());
        }
        else {

            EntityType selectedType = mainType.getAllEntities().get(option.getCurrentEntity());

            if(selectedType != null){

                selectedEntity.add(option.getCurrentEntity());

                if(option.isIncludeParentEntity()){
                    IDataEntityType parent = selectedType.getParent();

                    // Walks the parent chain up to the top, so for an entry under an entry both
                    // the outer entry and the header names are added.
                    while (parent != null){
                        selectedEntity.add(parent.getName());
                        parent = parent.getParent();
                    }
                }

                if(option.isIncludeChildEntity()){

                    // Children of the main entity means every entity. Otherwise only entities
                    // whose direct parent has the selected name are added, not their own
                    // sub-entries.
                    if(selectedType instanceof MainEntityType){
                        selectedEntity.addAll(mainType.getAllEntities().keySet());
                    }
                    else{
                        for (EntityType entryType : mainType.getAllEntities().values()) {

                            if(entryType.getParent() != null && StringUtils.equals(entryType.getParent().getName(), selectedType.getName())){
                                selectedEntity.add(entryType.getName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * initParameter runs here, so the selection set and invalid types are fixed for the object's
     * life. Changes to the option after construction only affect settings read later.
     */
    public PropTreeBuilderImpl(MainEntityType mainType, PropTreeBuildOption option){
        this.mainType = mainType;
        this.option = option;
        if(this.option == null){
            this.option = new PropTreeBuildOption();
        }

        initParameter();
    }

    @Override
    public TreeNode build(){

        // The root's id is the main type name and its parent id is empty.
        TreeNode root = new TreeNode("", this.mainType.getName(), this.mainType.getDisplayName().toString());
        root.setIsOpened(true);

        List<TreeNode> fldNodes = buildFldTreeNodes();

        // The id map is filled in a separate pass, so parent lookup doesn't depend on list order.
        // With duplicate ids the later node wins.
        Map<String, TreeNode> nodeMap = new HashMap<String, TreeNode>(16);
        for (TreeNode node : fldNodes) {
            nodeMap.put(node.getId(), node);
        }

        for (TreeNode node : fldNodes) {

            TreeNode parentNode = nodeMap.get(node.getParentid());

            // Any node whose parent id isn't in the list is hung under the root and gets the root
            // id as its parent.
            if(parentNode == null){
                node.setParentid(root.getId());
                root.addChild(node);
            }
            else {
                parentNode.addChild(node);
            }
        }

        return root;
    }

    private List<TreeNode> buildFldTreeNodes(){


        List<TreeNode> nodes = new ArrayList<TreeNode>();

        // Every entity is visited, the main entity included. Which ones are kept is decided by
        // canAddEntry against the invalid types and selected names.
        for (Map.Entry<String, EntityType> entry : this.mainType.getAllEntities().entrySet()) {

            EntityType entityType = entry.getValue();

            if(!PropTreeBuildHelper.canAddEntry(entityType, option.getInvalidClassTypes(), selectedEntity)) {
                continue;
            }

            TreeNode entityNode = buildEntityNode(entityType);
            List<TreeNode> entityFldNodes = new ArrayList<TreeNode>();

            // Primary key nodes go in ahead of the ordinary fields.
            if(option.isIncludePKField()){
                entityFldNodes.addAll(PropTreeBuildHelper.buildPKFieldNode(entityType, entityNode, option));
            }

            // Only entry entities get their own name as a key prefix, and only when the option
            // asks for it. Header fields keep an empty prefix.
            String bdKeyPrefix = "";
            if(option.isIncludeEntryEntityAsKeyPrefix() && entityType instanceof EntryType){
                bdKeyPrefix = entityType.getName();
            }

            for (IDataEntityProperty property : entityType.getFields().values()) {

                // Among collection properties only multi base-data fields make nodes. Among
                // complex properties only base-data fields do. Other collection or complex
                // properties are skipped.
                if(property instanceof ICollectionProperty){
                    if(property instanceof MulBasedataProp){
                        entityFldNodes.addAll(buildMuliBDFieldNode((MulBasedataProp)property, entityNode, bdKeyPrefix)) ;
                    }
                }
                else if(property instanceof IComplexProperty){
                    if(property instanceof BasedataProp ){
                        entityFldNodes.addAll(buildBDFieldNode((BasedataProp)property, entityNode, bdKeyPrefix)) ;
                    }
                }
                else if(property instanceof ISimpleProperty){
                    entityFldNodes.addAll(buildFieldNode((ISimpleProperty)property, entityNode, bdKeyPrefix)) ;
                }
            }

            // An entity with no field nodes is left out entirely, entity node included.
            if(entityFldNodes.size() > 0){
                nodes.add(entityNode);
                nodes.addAll(entityFldNodes);
            }
        }

        return nodes;
    }

    private TreeNode buildEntityNode(EntityType entityType){

        String entityNodeId = entityType.getName();
        String entityNodeName = "";

        // The main entity always gets the fixed id "billhead" and a localized header label. An
        // entry with no display name gets empty text.
        if(entityType instanceof MainEntityType){

            entityNodeName = ResManager.loadKDString("单据头","PropTreeBuilderImpl_0", "bos-metadata");
            entityNodeId = "billhead";
        }
        else if(entityType.getDisplayName() != null){
            entityNodeName = entityType.getDisplayName().toString();
        }

        // The entity node's parent id is the main type name, the same as the root id.
        TreeNode entityNode = new TreeNode(mainType.getName(), entityNodeId, entityNodeName);
        entityNode.setIsOpened(true);

        return entityNode;

    }

    private List<TreeNode> buildFieldNode(ISimpleProperty property, TreeNode entityNode, String keyPrefix){

        List<TreeNode> nodes = new ArrayList<TreeNode>();

        // With the physical-only option, a field without a column alias is dropped.
        if(option.isOnlyPhysicsField() && StringUtils.isBlank(property.getAlias())){

            return nodes;
        }

        //主键前面已经添加
        if("id".equalsIgnoreCase(property.getName()) || "seq".equalsIgnoreCase(property.getName())){
            return nodes;
        }

        if(PropTreeBuildHelper.canAddProperty(property,option)) {
            nodes.add(PropTreeBuildHelper.buildPropNode(property, entityNode, keyPrefix, "", this.option.isDynamicText()));
        }
        return nodes;
    }

    private List<TreeNode> buildMuliBDFieldNode(MulBasedataProp muliBDProp, TreeNode entityNode, String keyPrefix){

        List<TreeNode> nodes = new ArrayList<TreeNode>();

        // Whether the field itself passes the filter is decided up front. The node is built
        // anyway, because its referenced fields may still keep it in the tree.
        boolean matched = PropTreeBuildHelper.canAddProperty(muliBDProp,option);
        TreeNode fldNode = PropTreeBuildHelper.buildPropNode(muliBDProp, entityNode, keyPrefix, "", option.isDynamicText());

        // Without a referenced base property or its type, nothing is returned, even when the field
        // itself matched.
        if(muliBDProp.getRefBaseProp() != null && muliBDProp.getRefBaseProp().getComplexType() != null){

            MainEntityType bdType = (MainEntityType) muliBDProp.getRefBaseProp().getComplexType();
            // Nested keys join with a dot, so prefix "entry" and field "material" give
            // "entry.material", and an empty prefix gives "material".
            String refKeyPrefix = StringUtil.isBlank(keyPrefix) ? muliBDProp.getName() : keyPrefix + "." + muliBDProp.getName();

            List<TreeNode> refNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(bdType, fldNode, refKeyPrefix, muliBDProp.getDisplayName().toString(), option);

            if(refNodes.size() > 0){
                // The key child is added only when referenced nodes exist, the field matched and
                // the option includes base-data keys. Its text becomes the field text followed by
                // a localized key suffix.
                if(matched && option.isIncludeBDPropPK()) {
                    TreeNode idNode = PropTreeBuildHelper.buildPropNode(bdType.getPrimaryKey(), fldNode, refKeyPrefix, muliBDProp.getDisplayName().toString(), option.isDynamicText());
                    idNode.setText(fldNode.getText() + ResManager.loadKDString(".内码","PropTreeBuilderImpl_1", "bos-metadata"));
                    fldNode.addChild(idNode);
                }

                fldNode.addChildren(refNodes);
            }

            // The field node is returned if it matched or if it gained any children.
            if(matched || (fldNode.getChildren() != null && !fldNode.getChildren().isEmpty())){
                nodes.add(fldNode);
            }
        }

        return nodes;
    }

    private List<TreeNode> buildBDFieldNode(BasedataProp bdProp, TreeNode entityNode, String keyPrefix){
        List<TreeNode> nodes = new ArrayList<TreeNode>();

        boolean matched = PropTreeBuildHelper.canAddProperty(bdProp,option);

        TreeNode fldNode = PropTreeBuildHelper.buildPropNode(bdProp, entityNode, keyPrefix, "", option.isDynamicText());

        // Unlike the multi-value case, the complex type is used without a null check and cast to
        // MainEntityType.
        MainEntityType bdType = (MainEntityType) bdProp.getComplexType();

        String refKeyPrefix = StringUtil.isBlank(keyPrefix) ? bdProp.getName() : keyPrefix + "." + bdProp.getName();

        List<TreeNode> refNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(bdType, fldNode, refKeyPrefix, bdProp.getDisplayName().toString(), option);

        // As with multi base-data fields, the key child is only considered when the referenced
        // type yields at least one node.
        if(refNodes.size() > 0){

            if(matched && option.isIncludeBDPropPK()) {
                TreeNode idNode = PropTreeBuildHelper.buildPropNode(bdType.getPrimaryKey(), fldNode, refKeyPrefix, bdProp.getDisplayName().toString(), option.isDynamicText());
                idNode.setText(fldNode.getText() + ResManager.loadKDString(".内码","PropTreeBuilderImpl_1", "bos-metadata"));
                fldNode.addChild(idNode);
            }

            fldNode.addChildren(refNodes);
        }

        // A non-matching base-data field still appears when some of its referenced fields passed
        // the filter.
        if(matched || (fldNode.getChildren() != null && !fldNode.getChildren().isEmpty())){
            nodes.add(fldNode);
        }

        return  nodes;
    }

}
