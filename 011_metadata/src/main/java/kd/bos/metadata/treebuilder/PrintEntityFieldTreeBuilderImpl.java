/*
 * Builds a tree of selectable fields from form entity metadata: a root node for the root entity,
 * one child node per included entity (head, entries, sub-entries), and under each its fields, with
 * basedata fields optionally expanded into the properties of the data they reference. The
 * constructor indexes the metadata, defaults the option and works out the matched-entity set and
 * the head flag. build() then walks the entities once, filtering entities with these and fields
 * with the option's class lists. It keeps an entity node only if it gained children.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

class PrintEntityFieldTreeBuilderImpl implements IFormTreeBuilder {
    private EntityMetadata entityMetadata;
    private MainEntity rootEntity;
    private EntityFieldTreeBuildOption option;
    /**
     * Starts true, so with no current entity in the option the head entity is always offered.
     */
    private boolean includeHead = true;
    /**
     * Ids or keys of entities the entry filter accepts; left empty it means every entry and
     * sub-entry passes canAddEntry.
     */
    private Set<String> matchedEntitys = new HashSet<>();

    /**
     * Runs once from the constructor, after the option is defaulted. With a blank current entity
     * nothing changes. Otherwise the current entity is added even if the metadata has no item for
     * it, and then only entries matching it by id or key pass.
     */
    private void initParameter() {
        if (StringUtils.isNotBlank(this.option.getCurrentEntity())) {
            this.matchedEntitys.add(this.option.getCurrentEntity());
            EntityItem<?> currItem = this.entityMetadata.getItemById(this.option.getCurrentEntity());
            if (currItem != null) {
                // Example: current entity is an entry and includeParentEntity is false, so
                // includeHead becomes false and the head node is dropped.
                this.includeHead = (this.option.isIncludeParentEntity()) || (currItem instanceof MainEntity);
                //add parent entity
                if ((this.option.isIncludeParentEntity()) && (currItem instanceof SubEntryEntity)) {
                    // Only a sub-entry adds its parent here; an entry's parent is governed by
                    // includeHead instead.
                    this.matchedEntitys.add(currItem.getParentId());
                }
                //add child entitys
                if (this.option.isIncludeChildEntity()) {
                    // Only direct children qualify, since each item's parent id is compared with
                    // the current id; grandchildren are not added.
                    for (EntityItem<?> item : this.entityMetadata.getEntitys()) {
                        if (StringUtils.equals(currItem.getId(), item.getParentId())) {
                            this.matchedEntitys.add(item.getId());
                        }
                    }
                }
            }
        }
    }

    public PrintEntityFieldTreeBuilderImpl(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option) {
        this.entityMetadata = entityMetadata;
        // Indexing is done before initParameter performs its getItemById lookup.
        this.entityMetadata.createIndex();
        this.rootEntity = this.entityMetadata.getRootEntity();
        this.option = option;
        // A null option is replaced with a default one so every later option call has an object to
        // read.
        if (this.option == null) {
            this.option = new EntityFieldTreeBuildOption();
        }
        initParameter();
    }

    @Override
    public TreeNode build() {
        TreeNode root = buildRootNode();
        //entitys
        for (Entity<?, ?> entity : this.entityMetadata.getEntitys()) {
            if (entity instanceof MainEntity) {
                if (!(this.includeHead)) {
                    continue;
                }
            } else if ((this.option.isOnlyBillHead()) || (!(canAddEntry(entity)))) {
                continue;
            }
            TreeNode entityNode = buildEntityAndFields(entity);
            // An entity with no child nodes is left out, e.g. an entry whose fields were all
            // filtered away while primary-key nodes are off.
            if ((entityNode != null) && (entityNode.getChildren() != null)
                    && (!entityNode.getChildren().isEmpty())) {
                root.addChild(entityNode);
            }
        }
        return root;
    }

    /**
     * The root has empty id and parent id; its data carries the root entity id, and its text is
     * the entity name, or the key when there is no name.
     */
    private TreeNode buildRootNode() {
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId("");
        root.setIsOpened(true);
        root.setData(this.rootEntity.getId());
        if (this.rootEntity.getName() == null) {
            root.setText(this.rootEntity.getKey());
        } else {
            root.setText(this.rootEntity.getName().toString());
        }
        return root;
    }

    private TreeNode buildEntityNode(Entity<?, ?> entity) {
        TreeNode entityNode = new TreeNode();
        // The head uses the fixed id "_headNode_"; entries use their key as id, with a localized
        // suffix telling sub-entries from entries.
        if ((entity instanceof MainEntity)) {
            entityNode.setParentid(this.rootEntity.getId());
            entityNode.setId("_headNode_");
            entityNode.setText(ResManager.loadKDString("单据头", "PrintEntityFieldTreeBuilderImpl_0", "bos-metadata", new Object[0]));
        } else {
            entityNode.setParentid(this.rootEntity.getId());
            entityNode.setId(entity.getKey());
            String entityTypeName = (entity instanceof SubEntryEntity)
                    ? ResManager.loadKDString("(子单据体)", "PrintEntityFieldTreeBuilderImpl_1", "bos-metadata", new Object[0])
                    : ResManager.loadKDString("(单据体)", "PrintEntityFieldTreeBuilderImpl_2", "bos-metadata", new Object[0]);
            if (entity.getName() == null) {
                entityNode.setText(entity.getKey() + entityTypeName);
            } else {
                entityNode.setText(entity.getName().toString() + entityTypeName);
            }
        }
        return entityNode;
    }

    private TreeNode buildEntityAndFields(Entity<?, ?> entity) {
        TreeNode entityNode = buildEntityNode(entity);
        // Primary-key nodes, when wanted, come before the fields, which follow in item order.
        if (this.option.isIncludePKField()) {
            entityNode.addChildren(buildPKFieldNode(entity, entityNode));
        }
        for (EntityItem<?> entityItem : entity.getItems()) {
        	// Skips non-fields, fields rejected by the class filters, and multi-basedata and
        	// item-class fields.
        	if (!(entityItem instanceof Field) || !canAddField((Field<?>) entityItem) || entityItem instanceof MulBasedataField || entityItem instanceof ItemClassField
					|| entityItem instanceof ItemClassTypeField) {
				continue;
			} else if (entityItem instanceof BasedataField) {
                TreeNode bdFldNode = buildBaseFieldNode((AbstractBasedataField<?>) entityItem, entityNode);
                if (bdFldNode != null)
                    entityNode.addChild(bdFldNode);
				continue;
            } else if ((entityItem instanceof MasterIdField)
                    && ((MasterIdField) entityItem).getMasterIdType() == 2) {
                // 主数据字段节点构建
                TreeNode bdFldNode = buildBaseFieldNode((AbstractBasedataField<?>) entityItem, entityNode);
                if (bdFldNode != null)
                    entityNode.addChild(bdFldNode);
				continue;
            }
            // Any remaining field, including a MasterIdField whose master id type is not 2,
            // becomes a plain leaf node.
            entityNode.addChild(buildFieldNode((Field<?>) entityItem, entityNode));
        }
        return entityNode;
    }

    /**
     * Starts from a plain leaf node. With basedata reference properties enabled, it resolves the
     * referenced entity id to a number; a blank id or an unknown number returns the leaf as is.
     * Otherwise it loads the referenced type and adds an id node followed by the property nodes.
     */
    private TreeNode buildBaseFieldNode(AbstractBasedataField<?> bdField, TreeNode parentNode) {
        TreeNode bdFieldNode = null;
        bdFieldNode = buildFieldNode(bdField, parentNode);
        String capPreFix = bdField.getName() == null ? bdField.getKey() : bdField.getName().toString();
        if (this.option.isIncludeBDRefProp()) {
            String refBaseEntityId = bdField.getBaseEntityId();
            if (StringUtils.isBlank(refBaseEntityId)) {
                return bdFieldNode;
            }
            String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
            if (refBaseEntityNumber == null) {
                return bdFieldNode;
            }
            if (bdFieldNode == null) {
                bdFieldNode = buildFieldNode(bdField, parentNode);
            }
            BasedataEntityType dt = null;
            // A master id field with all master props loads the full type and retitles the node as
            // display name plus key, e.g. "Customer(fcustomer)"; otherwise the type is narrowed to
            // the field's runtime reference properties.
            if ((bdField instanceof MasterIdField) && this.option.isIncludeAllMasterProps()) {
                dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(refBaseEntityNumber);
                // 取基础资料类型的多语言显示名称
                capPreFix = dt.getDisplayName() == null ? capPreFix : dt.getDisplayName().toString();
                bdFieldNode.setText(capPreFix + "(" + bdField.getKey() + ")");
            } else {
                dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,
                        bdField.getRuntimeRefProps());
            }
            List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(dt, bdFieldNode, bdField.getKey(),
                    capPreFix, this.option);
            // The id node is added only when at least one property node was built, so a field
            // without usable properties stays a leaf.
            if (!(refPropNodes.isEmpty())) {
                TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode, bdField.getKey(), "",
                        this.option.isDynamicText());
                // Caption prefix plus a localized id suffix, e.g. the field name followed by that
                // suffix.
                idNode.setText(capPreFix + ResManager.loadKDString(".内码", "PrintEntityFieldTreeBuilderImpl_3", "bos-metadata", new Object[0]));
                bdFieldNode.addChild(idNode);
                bdFieldNode.addChildren(refPropNodes);
            }
        }
        return bdFieldNode;
    }

    /**
     * Same flow as buildBaseFieldNode without the master-id branch, so the caption prefix is
     * always the field name or key.
     */
    private TreeNode buildMuliBaseFieldNode(MulBasedataField muliBDField, TreeNode parentNode) {
        TreeNode bdFieldNode = null;
        bdFieldNode = buildFieldNode(muliBDField, parentNode);
        if (this.option.isIncludeBDRefProp()) {
            String refBaseEntityId = muliBDField.getBaseEntityId();
            if (StringUtils.isBlank(refBaseEntityId)) {
                return bdFieldNode;
            }
            String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
            if (refBaseEntityNumber == null) {
                return bdFieldNode;
            }
            if (bdFieldNode == null) {
                bdFieldNode = buildFieldNode(muliBDField, parentNode);
            }
            BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,
                    muliBDField.getRuntimeRefProps());
            String capPreFix = muliBDField.getName() == null ? muliBDField.getKey() : muliBDField.getName().toString();
            List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(dt, bdFieldNode, muliBDField.getKey(),
                    capPreFix, this.option);
            if (!(refPropNodes.isEmpty())) {
                TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode, muliBDField.getKey(),
                        "", this.option.isDynamicText());
                idNode.setText(
                        capPreFix + ResManager.loadKDString(".内码", "PrintEntityFieldTreeBuilderImpl_3", "bos-metadata", new Object[0]));
                bdFieldNode.addChild(idNode);
                bdFieldNode.addChildren(refPropNodes);
            }
        }
        return bdFieldNode;
    }

    private List<TreeNode> buildPKFieldNode(Entity<?, ?> entity, TreeNode parentNode) {
        List<TreeNode> nodes = new ArrayList<>();
        // Ids are the entity key plus ".id" or ".seq", e.g. "entryentity.id". The text uses the
        // entity name, or the key when there is no name.
        String entityName = entity.getName() == null ? entity.getKey() : entity.getName().toString();
        TreeNode idNode = new TreeNode(parentNode.getId(), entity.getKey() + ".id",
                entityName + ResManager.loadKDString(".内码", "PrintEntityFieldTreeBuilderImpl_3", "bos-metadata", new Object[0]));
        nodes.add(idNode);
        // Only EntryEntity instances also get a seq node; the main entity gets just the id node.
        if ((entity instanceof EntryEntity)) {
            TreeNode seqNode = new TreeNode(parentNode.getId(), entity.getKey() + ".seq",
                    entityName + ResManager.loadKDString(".序号", "PrintEntityFieldTreeBuilderImpl_4", "bos-metadata", new Object[0]));
            nodes.add(seqNode);
        }
        return nodes;
    }

    private TreeNode buildFieldNode(Field<?> field, TreeNode parentNode) {
        TreeNode node = new TreeNode();
        node.setParentid(parentNode.getId());
        // With isOutKey the node id is the field key, otherwise the field id; text looks like
        // "Amount(famount)".
        node.setId(this.option.isOutKey() ? field.getKey() : field.getId());
        // A field with no name shows its key, as the entity node does.
        node.setText((field.getName() == null ? field.getKey() : field.getName().toString()) + "(" + field.getKey() + ")");
        return node;
    }

    /**
     * Matches by id or by key, because the set holds the option's current entity as given
     * alongside ids of parents and children.
     */
    private boolean canAddEntry(Entity<?, ?> entity) {
        if (!(this.matchedEntitys.isEmpty())) {
            return (this.matchedEntitys.contains(entity.getId())) || (this.matchedEntitys.contains(entity.getKey()));
        }
        return true;
    }

    private boolean canAddField(Field<?> field) {
        // The invalid list is checked first, so a class in both lists is rejected; an empty
        // matched list lets every other class through.
        if (BuildHelper.isAssignableFrom(this.option.getInvalidClassTypes(), field.getClass())) {
            return false;
        }
        if ((!(this.option.getMatchedClassTypes().isEmpty()))
                && (!(BuildHelper.isAssignableFrom(this.option.getMatchedClassTypes(), field.getClass())))) {
            return false;
        }
        return true;
    }
}
