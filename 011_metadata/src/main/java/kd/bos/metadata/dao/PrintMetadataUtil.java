/*
 * Builds the field trees a print template designer picks from, working from form and entity
 * metadata. The static builders return nested maps whose nodes carry Id, Type, Name and optional
 * Items, DsType and IsDS keys. The instance methods build TreeNode hierarchies instead, and
 * getListFields/getFieldlist return a flat ListField list. Each map builder starts from the root
 * entity's items and sends entries through entryEntityNode and basedata fields through
 * basedataEntityNode. basedataEntityNode reads the referenced basedata metadata and recurses until
 * a height limit, and nearly every node is made by putInToItemsList. Workflow nodes come from
 * IWorkflowService, attachment nodes from runtime form metadata, and the only shared state is
 * constants.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.RefProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PeriodField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * <h3>打印数据树工具类</h3>
 * <p>构造{@link #DS_TYPE_HEAD}，{@link #DS_TYPE_ENTRY}，{@link #DS_TYPE_SUBENTRY}，{@link #DS_TYPE_CUSTOM}等数据树 也可建立基础资料子节点数据树</p>
 */
@Deprecated
public class PrintMetadataUtil {


    /**
     * 单据头节点中的一类
     */
    public static final String DS_TYPE_HEAD = "1";

    /**
     * 分录节点
     */
    public static final String DS_TYPE_ENTRY = "2";

    /**
     * 子分录节点
     */
    public static final String DS_TYPE_SUBENTRY = "3";

    /**
     * 审批流审批历史数据
     */
    public static final String DS_TYPE_APPROVELINE = "4";

    /**
     * 页面自定义的节点
     */
    public static final String DS_TYPE_CUSTOM = "5";

    /**
     * 主表节点，查询类型下使用此节点
     */
    public static final String DS_TYPE_MAINENT = "6";

    /**
     * 报表查询查询类型下使用此节点
     */
    public static final String DS_TYPE_QUERYENTITY = "7";

    /**
     * 审批流审批节点
     */
    public static final String DS_TYPE_APPROVEACTIVITY = "8";
    
    /**
     * 关联导入
     */
    public static final String DS_TYPE_IMPORTENTITY = "9";

    /**
     * 打印项,附件带打印，使用该类型
     */
    public static final String DS_TYPE_ATTACH = "10";

    /**
     * Used as both the Id and the Type of the attachment panel root built by buildAttachPanelTree.
     */
    public static final String DS_NAME_ATTACH = "attachpanel";

    /**
     * Id of the approval-line data source node, paired with DsType DS_TYPE_APPROVELINE in
     * buildWorkflowNodes.
     */
    public static final String DS_NAME_APPROVELINE = "workflow.approveline";
    /**
     * Id of the approval-activity data source node, paired with DsType DS_TYPE_APPROVEACTIVITY in
     * buildWorkflowNodes.
     */
    public static final String DS_NAME_ACTIVITY = "workflow.activity";
    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_METADATA = "bos-metadata";
    private static final String TWO_STR_PLACEHOLDER = "%s.%s";
    /**
     * Map key under which a node's data source type code is stored.
     */
    private static final String DS_TYPE = "DsType";
    /**
     * Map key under which a node's child list is stored; putInToItemsList leaves it out when there
     * are no children.
     */
    private static final String ITEMS = "Items";
    /**
     * Type value given to synthetic nodes that are not backed by a metadata field, such as
     * formulas, workflow items and query select fields.
     */
    private static final String TEXT_FIELD = "TextField";
    /**
     * Suffix appended to entry node text in initTreeFields; it is also the default text for
     * resource key PrintMetadataUtil_16.
     */
    private static final String BILL_BODY = "(单据体)";
    /**
     * Field classes that isSupportInPrint rejects. The match is on the exact runtime class, so a
     * subclass of one of these is not rejected.
     */
    private static final List<Class<?>> NO_SUPPORT_FIELDS = Arrays.asList(PeriodField.class,
            AdminDivisionField.class, TimeRangeField.class);

    /**
     * 设置打印数据源时过滤掉的字段
     *
     * @param field
     * @return 是否支持
     */
    public static boolean isSupportInPrint(EntityItem<?> field) {
        // List.contains compares Class objects by equality, so only fields whose class is exactly
        // one of NO_SUPPORT_FIELDS return false.
        return !NO_SUPPORT_FIELDS.contains(field.getClass());
    }

    /**
     *获取代表引用属性的字段
     *
     * @param fieldKey        基础资料字段key
     * @param basedataField   基础资料字段
     * @return  代表引用属性的字段
     */
    public static boolean isRefProp(String fieldKey, BasedataField basedataField) {
        // Compares fieldKey with each ref prop's full name, so "org.name" matches only a ref prop
        // named exactly "org.name". baseDataRefProps, by contrast, compares only the segment after
        // the last dot.
        List<RefProp> refProps = basedataField.getRefProps();
        return refProps.stream().anyMatch(refProp -> Objects.equals(fieldKey, refProp.getName()));
    }

    /**
     * 处理基础资料字段新增属性节点
     *
     * @param element
     * @param headId
     */
    public TreeNode baseDataRefProps(EntityItem<?> element, String headId) {

        // getName() is dereferenced without a null check, so the element needs a name here, unlike
        // getHeadTreeNode, which falls back to the key.
        String fieldName = element.getName().toString();
        String fieldKey = element.getKey();

        //1,构造根节点
        TreeNode node = new TreeNode();
        node.setParentid(headId);
        node.setId(fieldKey);
        // Root text is the localized label followed by the field name; the node's id is the bare
        // field key.
        node.setText(ResManager.loadKDString("基础资料名·", "PrintMetadataUtil_0", BOS_METADATA, new Object[0]) + fieldName);
        //2,遍历节点下的属性，设置
        if (null == ((BasedataField) element).getBaseEntityId() || ((BasedataField) element).getBaseEntityId().isEmpty()) {
            return node;
        }
        String baseId = ((BasedataField) element).getBaseEntityId();
        // Turns the design-time entity id into the entity number that the runtime cache is keyed
        // by; an id with no number also yields a childless node.
        String number = MetadataDao.getEntityNumberById(baseId);
        if (number == null) {
            return node;
        }
        // The runtime type of the referenced basedata; its name prefixes each child's text, as in
        // "Customer·Phone".
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType(number);
        String baseName = dt.getName();
        for (IDataEntityProperty prop : dt.getProperties()) {

            // Collection properties and long or varchar properties are skipped, so none of them
            // can become a child even if a ref prop names them.
            if ((prop instanceof ICollectionProperty) || (prop instanceof LongProp) || (prop instanceof VarcharProp)) {
                continue;
            }
            TreeNode baseNode = new TreeNode();
            String key = prop.getName();
            // For each remaining property, every ref prop whose last dotted segment equals the
            // property name adds a child. For example, ref prop "customer.phone" matches property
            // "phone", and the child id becomes fieldKey + ".phone".
            if (((BasedataField) element).getRefProps() != null) {
                List<RefProp> refProps = ((BasedataField) element).getRefProps();
                for (RefProp ref : refProps) {
                    String name = ref.getName();
                    name = name.substring(name.lastIndexOf('.') + 1);
                    if (key.equals(name)) {
                        // Assumes the property is a DynamicProperty so that its display name can
                        // be read.
                        String displayName = ((DynamicProperty) prop).getDisplayName().toString();
                        // The child's parent id is the element's id, while the root node created
                        // above uses headId as its parent id.
                        baseNode.setParentid(element.getId());
                        baseNode.setId(fieldKey + "." + key);
                        baseNode.setText(baseName + "·" + displayName);
                        node.addChild(baseNode);
                    }
                }
            }

        }
        return node;
    }

    /**
     * <p>根据打印元数据id，获得字段元数据列表</p>
     *
     * @param entityId 单据id
     * @return List<ListField>
     */
    public static List<ListField> getListFields(String entityId) {

        // Reads the design metadata for entityId; the cast throws ClassCastException if the id
        // resolves to something other than EntityMetadata.
        MetadataReader mReader = new MetadataReader();
        EntityMetadata meta = (EntityMetadata) mReader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
        return getFieldlist(meta);
    }

    /**
     * Collects the columns of the root entity and, recursively, of every nested entity into one
     * flat list in item order.
     */
    public static List<ListField> getFieldlist(EntityMetadata meta) {
        List<ListField> fieldlist = new ArrayList<>();

        MainEntity entity = meta.getRootEntity();
        addProperty(fieldlist, entity);
        return fieldlist;
    }

    /**
     * 添加新的字段
     *
     * @param fieldlist 字段集合
     * @param entity    实体
     */
    private static void addProperty(List<ListField> fieldlist, Entity<?, ?> entity) {
        // Field items without a storage field name are skipped. Basedata fields expand into one
        // column per referenced property, other fields give one column each, and nested Entity
        // items are recursed so that their fields join the same flat list without an entry prefix.
        for (EntityItem<?> item : entity.getItems()) {
            if (item instanceof Field) {
                if (StringUtils.isBlank(((Field) item).getFieldName())) {
                    continue;
                }
                if (item instanceof BasedataField) {
                    BasedataField basedataField = (BasedataField) item;
                    //基础资料的id
                    String baseEntityId = basedataField.getBaseEntityId();
                    // A basedata field with no base entity id, or whose id resolves to no entity
                    // number, contributes no columns at all.
                    if (baseEntityId == null) {
                        continue;
                    }
                    String number = MetadataDao.getEntityNumberById(baseEntityId);
                    if (number == null) {
                        continue;
                    }
                    // Gets the basedata type built from the field's runtime ref props;
                    // addBaseProperty then turns its properties into columns.
                    BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
                            .getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                    addBaseProperty(dt, fieldlist, item.getName().toString(), item.getKey());
                } else {
                    // A plain field's column id is its key and its header is its localized name.
                    ListField column = new ListField(item.getKey());
                    column.setHeader(item.getName());
                    fieldlist.add(column);
                }
            } else if (item instanceof Entity) {
                addProperty(fieldlist, (Entity<?, ?>) item);
            }
        }
    }

    /**
     * 添加基础资料属性
     *
     * @param dt        数据实体类型
     * @param fieldlist 字段集合
     * @param name      标题名称
     * @param key       key
     */
    private static void addBaseProperty(BasedataEntityType dt, List<ListField> fieldlist, String name, String key) {
        // Nested basedata properties give three-part ids: field "org" with property "parent"
        // showing "name" becomes "org.parent.name". Other FieldProps except the primary key give
        // two-part ids such as "org.number". Headers read "<field name>.<display name>", and any
        // other property kind is ignored.
        for (IDataEntityProperty property : dt.getProperties()) {
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                ListField column = new ListField(String.format("%s.%s.%s", key, basedataProp.getName(), basedataProp.getDisplayProp()));
                column.setHeader(new LocaleString(String.format("%s.%s", name, basedataProp.getDisplayName().toString())));
                column.setColType("ListColumnAp");
                fieldlist.add(column);
            } else if (property instanceof FieldProp && !(property instanceof PKFieldProp)) {
                ListField column = new ListField(String.format("%s.%s", key, property.getName()));
                column.setHeader(new LocaleString(String.format("%s.%s", name, ((DynamicSimpleProperty) property).getDisplayName().toString())));
                column.setColType("ListColumnAp");
                fieldlist.add(column);
            }

        }
    }

    /**
     * 构建单据头 map
     *
     * @param entityId 单据id
     * @return map 树
     */
    public static Map<String, Object> buildDataSourceTree(String entityId) {
        // Shortest entry point: no showFields filter and no entry key, so the header tree is built
        // with database-field checks on.
        return buildDataSourceTree(entityId, null);
    }

    /**
     * 构建打印数据源树
     *
     * @param entityId   单据id
     * @param showFields 字段类型
     * @return map
     */
    public static Map<String, Object> buildDataSourceTree(String entityId, List<Class<? extends Field<?>>> showFields) {
        // Delegates with a null entity key, which selects the header tree mode.
        return buildDataSourceTree(entityId, null, showFields);
    }

    /**
     * 构建打印数据源树
     *
     * @param entityId   单据id
     * @param entityKey  单据体key
     * @param showFields 字段类型
     * @return
     */
    public static Map<String, Object> buildDataSourceTree(String entityId, String entityKey, List<Class<? extends Field<?>>> showFields) {
        // Reads design metadata for the id, then builds with isCheckDBField fixed to true.
        MetadataReader mReader = new MetadataReader();
        EntityMetadata meta = (EntityMetadata) mReader.readMeta(entityId,
                OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
        return buildDataSourceTree(meta, entityKey, showFields, true);
    }

    /**
     * 构建单据头 map
     *
     * @param entityMetadata 单据元数据
     * @return Map
     */
    public static Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata) {
        // Delegates with showFields null, which in turn passes entityKey null and isCheckDBField
        // true.
        return buildDataSourceTree(entityMetadata, null);
    }

    public static Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata, boolean isCheckDBField) {
        // Header tree mode with no field-type filter and a caller-chosen database-field check.
        return buildDataSourceTree(entityMetadata, null, null, isCheckDBField);
    }

    /**
     * 构建单据头 map
     *
     * @param entityMetadata
     * @param showFields     字段类型
     * @return Map
     */
    public static Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata, List<Class<? extends Field<?>>> showFields) {
        // Header tree mode with isCheckDBField fixed to true.
        return buildDataSourceTree(entityMetadata, null, showFields, true);
    }

    /**
     * 构建打印数据源树
     *
     * @param entityMetadata 单据元数据
     * @param entityKey      单据体Key
     * @param showFields     字段类型
     * @return map
     */
    public static Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata, String entityKey, List<Class<? extends Field<?>>> showFields, boolean isCheckDBField) {
        // Indexes the metadata before its items and entities are walked, as initTreeFields also
        // does.
        entityMetadata.createIndex();
        Map<String, Object> root = new HashMap<>(4);
        List<Object> nodes = new ArrayList<>();
        // The entityKey chooses one of three modes. A blank key builds the header tree with DsType
        // "1", holding header fields and each entry. A key equal to the bill's own key, ignoring
        // case, builds only header fields with DsType "2". Any other key builds the matching
        // entity as an entry node, and the root then gets no DsType; with no match the returned
        // map is empty.
        if (StringUtils.isBlank(entityKey)) {
            for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
                if (element instanceof EntryEntity) {
                    // With isCheckDBField on, entries without a table name are left out.
                    if (isCheckDBField && StringUtils.isEmpty(((EntryEntity) element).getTableName())) {
                        continue;
                    }
                    // Entries start at height 1, so one level of subentries (height 2) is built
                    // and anything deeper is dropped by entryEntityNode.
                    entryEntityNode((EntryEntity) element, element.getKey(), element.getName().toString(), 1, nodes, showFields, isCheckDBField);
                }
                // 基础资料类型的字段
                if (element instanceof BasedataField) {
                    // Header basedata fields without a field name are skipped whatever
                    // isCheckDBField says.
                    if (StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
                        continue;
                    }
                    // Header basedata starts at height 2, so its own fields expand but a basedata
                    // nested inside it shows only number and name. The continue keeps it from also
                    // being added as a plain field.
                    basedataEntityNode((BasedataField) element, element.getKey(), element.getName().toString(), 2, nodes, showFields);
                    continue;
                }
                // 过滤掉不在showFields中的字段, 如果showFields为空则为全部显示
                if (element instanceof Field
                        && ((showFields == null || showFields.isEmpty() || !showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass())))
                        && !(element instanceof RadioField))) {
                    // 处理基础资料属性字段
                    if (element instanceof BasedataPropField) {
                        BasedataPropField basdataProp = (BasedataPropField) element;
                        if (basdataProp.getControlField() != null) {
                            // A basedata property field is keyed by its control field plus the
                            // referenced display property; for example, control "customer" with
                            // display prop "phone" gives "customer.phone". Without a control field
                            // nothing is added.
                            String newKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                            putInToItemsList(nodes, element, newKey, basdataProp.getName().getLocaleValue());
                        }
                    } else if (element instanceof MulBasedataField) {  // 多类型资料字段
                        putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
                    } else if (element instanceof DateRangeField) {
                        // 开始日期、结束日期
                        DateRangeField dateRange = (DateRangeField) element;
                        // A date range becomes two leaves, keyed by its start and end field keys
                        // and named with ".开始" and ".结束" suffixes. With isCheckDBField off, both
                        // are added without checking their storage names.
                        if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                            String newKey = dateRange.getStartDateFieldKey();
                            String newname = element.getName() + ".开始";
                            putInToItemsList(nodes, element, newKey, newname);
                        }
                        if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                            String newKey = dateRange.getEndDateFieldKey();
                            String newname = element.getName() + ".结束";
                            putInToItemsList(nodes, element, newKey, newname);
                        }
                    } else {
                        // Plain fields without a storage name are dropped only while
                        // isCheckDBField is on.
                        if (isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())) {
                            continue;
                        }
                        // 其他字段
                        putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
                    }
                }
            }
            // Root keys for header mode; Id and Name come from the bill metadata.
            root.put("Id", entityMetadata.getKey());
            root.put("Type", entityMetadata.getModelType());
            root.put("Name", entityMetadata.getName().toString());
            root.put(DS_TYPE, DS_TYPE_HEAD);
            root.put(ITEMS, nodes);
        } else if (entityMetadata.getKey().equalsIgnoreCase(entityKey)) {
            for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
                if (element instanceof BasedataField) {
                    // In this mode basedata fields are passed on without the field-name check used
                    // in header mode.
                    basedataEntityNode((BasedataField) element, element.getKey(), element.getName().toString(), 2, nodes, showFields);
                } else if (element instanceof Field) {
                    // 过滤掉不在showFields中的字段
                    if (!(element instanceof RadioField) && (showFields == null || showFields.isEmpty()
                            || !showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass())))) {
                        if (element instanceof BasedataPropField) {
                            BasedataPropField basdataProp = (BasedataPropField) element;
                            if (basdataProp.getControlField() != null) {
                                String newKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                                putInToItemsList(nodes, element, newKey, basdataProp.getName().getLocaleValue());
                            }
                        } else {
                            putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
                        }
                    }
                }
            }
            root.put("Id", entityMetadata.getKey());
            root.put("Type", entityMetadata.getModelType());
            root.put("Name", entityMetadata.getName().toString());
            root.put(DS_TYPE, DS_TYPE_ENTRY);
            root.put(ITEMS, nodes);

        } else {
            // Searches all entities of the metadata for the one whose key matches, ignoring case.
            // The match is cast to EntryEntity and appears as the single item in Items, while the
            // root Id, Type and Name stay those of the bill.
            Iterator<Entity<?, ?>> it = entityMetadata.getEntitys().iterator();
            while (it.hasNext()) {
                Entity<?, ?> ele = it.next();

                // If several entities matched, each would append its node and overwrite the same
                // root keys.
                if (entityKey.equalsIgnoreCase(ele.getKey())) {
                    entryEntityNode((EntryEntity) ele, ele.getKey(), ele.getName().toString(), 1, nodes, showFields, isCheckDBField);
                    root.put("Id", entityMetadata.getKey());
                    root.put("Type", entityMetadata.getModelType());
                    root.put("Name", entityMetadata.getName().toString());
                    root.put(ITEMS, nodes);
                }
            }
        }
        return root;
    }

    /**
     * 构建报表查询字段关键字 map
     *
     * @param entityMetadata
     * @return map
     */
    public static Map<String, Object> buildQueryEntityDataSourceTree(EntityMetadata entityMetadata) {
        // The root entity is cast to QueryEntity, and each select field becomes a TextField leaf
        // whose Id is the select alias and whose Name is its display name.
        Map<String, Object> root = new HashMap<>(4);
        List<Object> nodes = new ArrayList<>(10);
        QueryEntity rootEntiry = (QueryEntity) entityMetadata.getRootEntity();
        List<QuerySelectField> mainSelectFields = rootEntiry.getSelectFields();
        Map<String, Object> eleNode;
        for (QuerySelectField selectfield : mainSelectFields) {
            eleNode = new HashMap<>();
            eleNode.put("Id", selectfield.getAlias());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", selectfield.getDisplayName());
            nodes.add(eleNode);
        }
        // Unlike the bill modes, the root Id here is the root entity's key rather than the
        // metadata key.
        root.put("Id", rootEntiry.getKey());
        root.put("Type", entityMetadata.getModelType());
        root.put("Name", rootEntiry.getName().toString());
        root.put(ITEMS, nodes);

        return root;
    }

    /**
     * 构建公式 map
     */
    public static Map<String, Object> buildFormulaTree() {
        // Wraps the formula leaves in a root whose Id and Type are both "formula".
        List<Object> formulaNodes = buildFormulaNodes();
        Map<String, Object> formulaRoot = new HashMap<>(4);
        formulaRoot.put("Id", "formula");
        formulaRoot.put("Type", "formula");
        formulaRoot.put("Name", ResManager.loadKDString("公式", "PrintMetadataUtil_1", BOS_METADATA, new Object[0]));
        formulaRoot.put(ITEMS, formulaNodes);
        return formulaRoot;
    }

    /**
     * 构建工作流
     */
    public static Map<String, Object> buildWorkflowTree(String entityNumber) {
        // Wraps the approval line and activity nodes in a workflow root. The root has IsDS false,
        // while each child built by buildWorkflowNodes has IsDS true.
        List<Object> workflowNodes = buildWorkflowNodes(entityNumber);
        Map<String, Object> formulaRoot = new HashMap<>(4);
        formulaRoot.put("Id", "workflow");
        formulaRoot.put("Type", "workflow");
        formulaRoot.put("Name", ResManager.loadKDString("工作流", "PrintMetadataUtil_2", BOS_METADATA, new Object[0]));
        formulaRoot.put("IsDS", false);
        formulaRoot.put(ITEMS, workflowNodes);
        return formulaRoot;
    }


    /**
     * 构建一个节点
     *
     * @param fatherNode 要加入的为list
     * @param entry      entryEntity
     */
    public static void entryEntityNode(EntryEntity entry, String headKey, String headName, int treeHeight, List<Object> fatherNode, List<Class<? extends Field<?>>> showFields, boolean isCheckDBField) {

        // Adds nothing when treeHeight is above 2, so in practice an entry at height 1 and its
        // subentries at height 2 are built.
        Map<String, Object> eleNode;
        String curHeadKey = null;
        String curHeadName = null;
        List<Object> entityNodes = new ArrayList<>();

        //层级
        if (treeHeight <= 2) {
            // 未指定字段类型时加入分录序号字段
            if ((showFields == null || showFields.isEmpty()) && StringUtils.isNotBlank(entry.getSeqFieldName())) {
                eleNode = new HashMap<>();
                eleNode.put("Id", entry.getKey() + ".seq");
                eleNode.put("Type", String.class.getName());
                eleNode.put("Name", ResManager.loadKDString("序号", "PrintMetadataUtil_12", BOS_METADATA, new Object[0]));
                entityNodes.add(eleNode);
            }
            for (EntityItem<?> element : entry.getItems()) {
                // Child keys are the bare field keys and are not prefixed with the entry key.
                curHeadKey = element.getKey();
                curHeadName = element.getName().toString();
                //基础资料类型字段
                if (element instanceof BasedataField) {
                    // With isCheckDBField on, basedata children without a field name are skipped;
                    // the rest are built one level deeper than the entry.
                    if (isCheckDBField && StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
                        continue;
                    }
                    basedataEntityNode((BasedataField) element, curHeadKey, curHeadName, treeHeight + 1, entityNodes, showFields);
                    continue;
                }

                //子分录类型字段
                if (element instanceof SubEntryEntity) {
                    // Subentries without a table name are skipped whatever isCheckDBField says.
                    if (StringUtils.isEmpty(((SubEntryEntity) element).getTableName())) {
                        continue;
                    }
                    // The subentry is added to fatherNode, not to this entry's list. It therefore
                    // sits beside this entry in the parent list and comes before it, because this
                    // entry is only appended after the loop ends.
                    entryEntityNode((EntryEntity) element, curHeadKey, curHeadName, treeHeight + 1, fatherNode, showFields, isCheckDBField);
                } else if (element instanceof MulBasedataField) {  // 多类型资料字段
                    // Multi-basedata fields are added without the database-field or showFields
                    // checks applied to other fields.
                    putInToItemsList(entityNodes, element, curHeadKey, curHeadName);
                } else if (element instanceof Field) {
                    if (element instanceof DateRangeField) {
                        // 开始日期、结束日期
                        DateRangeField dateRange = (DateRangeField) element;
                        if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                            String newKey = dateRange.getStartDateFieldKey();
                            String newname = element.getName() + ".开始";
                            putInToItemsList(entityNodes, element, newKey, newname);
                        }
                        if (!isCheckDBField || StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                            String newKey = dateRange.getEndDateFieldKey();
                            String newname = element.getName() + ".结束";
                            putInToItemsList(entityNodes, element, newKey, newname);
                        }
                    } else {
                        // Skips a field that has no storage name while checking, or that no
                        // showFields class accepts, or that is a RadioField. Here the filter uses
                        // isInstance, so subclasses of a listed class pass, unlike the exact-class
                        // match in buildDataSourceTree.
                        if (isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())
                                || showFields != null && !showFields.isEmpty() && !(element instanceof SubEntryEntity)
                                && showFields.stream().noneMatch(clazz -> clazz.isInstance(element))
                                || element instanceof RadioField) {
                            continue;
                        }
                        if (element instanceof BasedataPropField) {
                            BasedataPropField basdataProp = (BasedataPropField) element;
                            if (basdataProp.getControlField() != null) {
                                // Same control-field key rule as the header: "<control
                                // key>.<display prop>".
                                curHeadKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                                curHeadName = basdataProp.getName().getLocaleValue();
                                putInToItemsList(entityNodes, element, curHeadKey, curHeadName);
                            }
                        } else {
                            putInToItemsList(entityNodes, element, curHeadKey, curHeadName);
                        }
                    }
                }
            }
            // The entry node gets DsType "2" because it is an EntryEntity, and it goes through the
            // five-argument overload, so isSupportInPrint is not applied to it.
            putInToItemsList(fatherNode, entry, entry.getKey(), entry.getName().toString(), entityNodes);
        }
    }

    /**
     * 构建基础资料node
     *
     * @param basedataField 基础资料字段对象
     * @param fatherNode   要加入的Map
     */
    public static void basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName, int treeHeight, List<Object> fatherNode, List<Class<? extends Field<?>>> showFields) {
        // Public form of the builder; it never treats the field as a master-id expansion.
        basedataEntityNode(basedataField, headKey, headName, treeHeight, fatherNode, showFields, Boolean.FALSE);
    }

    private static void basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName, int treeHeight,
                                           List<Object> fatherNode, List<Class<? extends Field<?>>> showFields, boolean isLoadMateriaBizData) {
        // Stays empty; it is added to fatherNode only when the basedata metadata has a blank key.
        Map<String, Object> eleNode = new HashMap<>();

        String baseEntityId = basedataField.getBaseEntityId();
        // Item class fields get fixed number and name children and no metadata read. A top-level
        // call keys the container by headKey itself. A nested call whose headKey is "org.item" for
        // field "item" keys it "org.item.item", while its children are "org.item.number" and
        // "org.item.name".
        if (basedataField instanceof ItemClassField) {
            List<Object> itemsList = new ArrayList<>();
            String curHeadKey = headKey + ".number";
            String curHeadName = headName + ResManager.loadKDString(".编码", "PrintMetadataUtil_13", BOS_METADATA, new Object[0]);
            putInToItemsList(itemsList, (EntityItem<?>) basedataField, curHeadKey, curHeadName);
            curHeadKey = headKey + ".name";
            curHeadName = headName + ResManager.loadKDString(".名称", "PrintMetadataUtil_14", BOS_METADATA, new Object[0]);
            putInToItemsList(itemsList, (EntityItem<?>) basedataField, curHeadKey, curHeadName);
            if (headKey.equals(basedataField.getKey())) {
                curHeadKey = headKey;
            } else {
                curHeadKey = headKey + "." + basedataField.getKey();
            }
            putInToItemsList(fatherNode, (EntityItem<?>) basedataField, curHeadKey, basedataField.getName().toString(), itemsList);
        } else if (StringUtils.isNotBlank(baseEntityId) && StringUtils.isNotBlank(basedataField.getFieldName())) {
            //获取基础资料元数据

            MetadataReader bsdReader = new MetadataReader();
            // Reads the referenced basedata's design metadata; its key is the entity number used
            // for the runtime type lookups below.
            EntityMetadata baseMetadata = (EntityMetadata) bsdReader.readMeta(baseEntityId,
                    OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
            String number = baseMetadata.getKey();
            // A blank key adds an empty map to fatherNode, and the code below still runs.
            if (StringUtils.isBlank(number)) {
                fatherNode.add(eleNode);
            }

            boolean isControlShowfield = showFields != null && !showFields.isEmpty();

            List<Object> itemsList = new ArrayList<>();
            // Full expansion happens only below height 3 and not for bill type or assistant
            // fields. Otherwise only the basedata's number and name properties are listed, and
            // only when no showFields filter is given. For example, a header basedata (height 2)
            // expands, while a basedata inside it (height 3) lists just number and name.
            if (treeHeight < 3 && !(basedataField instanceof BillTypeField) && !(basedataField instanceof AssistantField)) {
                // Organization fields expand only without a showFields filter. Each property of
                // the runtime type is matched by key against the basedata's metadata items.
                if (basedataField instanceof OrgField) {
                    if (!isControlShowfield) {
                        BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
                                .getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                        Map<String, IDataEntityProperty> allFields = dt.getAllFields();
                        Set<String> properties = allFields.keySet();
                        for (String property : properties) {
                            for (EntityItem<?> element : baseMetadata.getItems()) {
                                if (element.getKey().equals(property)) {
                                    if (element instanceof BasedataField) {
                                        // subEType is built from the same number and ref props as
                                        // dt, so a nested basedata property contributes only those
                                        // items whose keys equal the org type's own name and
                                        // number properties, keyed like "org.parent.number".
                                        BasedataEntityType subEType = (BasedataEntityType) EntityMetadataCache
                                                .getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                                        String nameProperty = subEType.getNameProperty();
                                        String numberProperty = subEType.getNumberProperty();
                                        for (EntityItem<?> item : baseMetadata.getItems()) {
                                            if (!item.getKey().equals(nameProperty) && !item.getKey().equals(numberProperty)) {
                                                continue;
                                            }
                                            String curHeadKey = headKey + "." + element.getKey() + "." + item.getKey();
                                            String curHeadName = headName + "." + element.getName() + "." + item.getName();
                                            // These leaves carry the outer basedata field as their
                                            // element, so their Type and the isSupportInPrint
                                            // check come from that field's class, not from the
                                            // property.
                                            putInToItemsList(itemsList, (EntityItem<?>) basedataField, curHeadKey, curHeadName);
                                        }
                                    } else {
                                        String curHeadKey = headKey + "." + element.getKey();
                                        String curHeadName = headName + "." + element.getName();
                                        putInToItemsList(itemsList, (EntityItem<?>) basedataField, curHeadKey, curHeadName);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Non-organization basedata walks its root entity items; each item is checked
                    // in turn by the filters below.
                    for (EntityItem<?> element : baseMetadata.getRootEntity().getItems()) {
                        // Date ranges add start and end leaves prefixed by headKey, then continue
                        // through the checks below like any other item.
                        if (element instanceof DateRangeField) {
                            // 开始日期、结束日期
                            DateRangeField dateRange = (DateRangeField) element;
                            if (StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                                String newKey = headKey + "." + dateRange.getStartDateFieldKey();
                                String newname = headName + "." + element.getName() + ".开始";
                                putInToItemsList(itemsList, element, newKey, newname);
                            }
                            if (StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                                String newKey = headKey + "." + dateRange.getEndDateFieldKey();
                                String newname = headName + "." + element.getName() + ".结束";
                                putInToItemsList(itemsList, element, newKey, newname);
                            }
                        }
                        // Fields other than multi-basedata fields without a storage name are
                        // skipped.
                        if (!(element instanceof MulBasedataField) && element instanceof Field
                                && StringUtils.isBlank(((Field) element).getFieldName())) {
                            continue;
                        }
                        // 过滤掉不在showFields中的字段
                        if ((showFields == null || showFields.isEmpty() || !showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass())))
                                && !(element instanceof AssistantField) && !(element instanceof ItemClassTypeField) && !(element instanceof ItemClassField)) {
                            if (element instanceof RadioField) {
                                continue;
                            } else if (element instanceof EntryEntity) {
                                EntryEntity entityElement = (EntryEntity) element;
                                if (StringUtils.isEmpty(entityElement.getTableName())) {
                                    continue;
                                }
                                for (EntityItem<?> ele : entityElement.getItems()) {
                                    String curHeadKey = headKey + "." + entityElement.getKey() + "." + ele.getKey();
                                    String curHeadName = headName + "." + entityElement.getName() + "." + ele.getName();
                                    if (ele instanceof BasedataField) {
                                        if (StringUtils.isBlank(((BasedataField) ele).getFieldName())) {
                                            continue;
                                        }
                                        String curHeadKey1 = curHeadKey + ".number";
                                        String curHeadName1 = curHeadName + ResManager.loadKDString(".编码", "PrintMetadataUtil_13", BOS_METADATA, new Object[0]);
                                        putInToItemsList(itemsList, (EntityItem<?>) ele, curHeadKey1, curHeadName1);
                                        curHeadKey1 = curHeadKey + ".name";
                                        curHeadName1 = curHeadName + ResManager.loadKDString(".名称", "PrintMetadataUtil_14", BOS_METADATA, new Object[0]);
                                        putInToItemsList(itemsList, (EntityItem<?>) ele, curHeadKey1, curHeadName1);
                                    } else if (ele instanceof Field && !StringUtils.isBlank(((Field) ele).getFieldName())) {
                                        putInToItemsList(itemsList, (EntityItem<?>) ele, curHeadKey, curHeadName);
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                        String curHeadKey = headKey + "." + element.getKey();
                        String curHeadName = headName + "." + element.getName();

                        // For a biz basedata field whose item is a master id field, the recursion
                        // stays at the same height with the flag on. The master id's container
                        // then keeps headKey, for example "material.masterid", instead of having
                        // the field key appended again.
                        boolean isLoadMateriel = false;
                        isLoadMateriel = basedataField instanceof BasedataField && ((BasedataField) basedataField).isBizBasedata() && element instanceof MasterIdField;
                        if (isLoadMateriel) {
                            basedataEntityNode((AbstractBasedataField) element, curHeadKey, curHeadName, treeHeight, itemsList, showFields, Boolean.TRUE);
                        } else if (element instanceof BasedataField) {
                            // Other nested basedata fields recurse one level deeper, so at the
                            // height limit they show only number and name.
                            basedataEntityNode((BasedataField) element, curHeadKey, curHeadName, treeHeight + 1, itemsList, showFields);
                        } else if (element instanceof Field) {
                            putInToItemsList(itemsList, element, curHeadKey, curHeadName);
                        }
                    }
                }
            } else {
                // At the height limit, or for bill type and assistant fields, only the entries
                // whose keys match the type's name and number properties are listed.
                if (!isControlShowfield) {
                    BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
                            .getSubDataEntityType(number, basedataField.getRuntimeRefProps());

                    String nameProperty = dt.getNameProperty();
                    String numberProperty = dt.getNumberProperty();

                    for (EntityItem<?> element : baseMetadata.getItems()) {
                        if (!element.getKey().equals(nameProperty) && !element.getKey().equals(numberProperty)) {
                            continue;
                        }
                        String curHeadKey = headKey + "." + element.getKey();
                        String curHeadName = headName + "." + element.getName();
                        // As in the organization branch, the leaves carry the outer basedata field
                        // as their element.
                        putInToItemsList(itemsList, (EntityItem<?>) basedataField, curHeadKey, curHeadName);
                    }
                }

            }

            //主表字段或者子表字段
            String curHeadKey;
            // A top-level field, or a master id expansion, keeps headKey; otherwise the field key
            // is appended, for example "a" and "b" give "a.b".
            if (headKey.equals(basedataField.getKey()) || isLoadMateriaBizData) {
                curHeadKey = headKey;
            } else {
                curHeadKey = headKey + "." + basedataField.getKey();
            }
            // A basedata that produced no children is left out instead of being added as an empty
            // node.
            if (itemsList.size() > 0) {
                putInToItemsList(fatherNode, (EntityItem<?>) basedataField, curHeadKey, basedataField.getName().toString(), itemsList);
            }
        }
    }

    /**
     * Leaf form: drops fields whose class is in NO_SUPPORT_FIELDS before building the node. The
     * five-argument overload does no such check.
     */
    private static void putInToItemsList(List<Object> entityNodes, EntityItem<?> field, String curHeadKey, String curHeadName) {
        if (!isSupportInPrint(field)) {
            return;
        }
        putInToItemsList(entityNodes, field, curHeadKey, curHeadName, null);
    }

    private static void putInToItemsList(List<Object> entityNodes, EntityItem<?> element, String curHeadKey, String curHeadName, List<Object> items) {
        Map<String, Object> eleNode;
        eleNode = new HashMap<>();
        eleNode.put("Id", curHeadKey);
        // The Type is the simple class name of the element passed in, which for basedata
        // sub-leaves is the outer field.
        eleNode.put("Type", element.getClass().getSimpleName());
        eleNode.put("Name", curHeadName);
        // Items is set only for a non-empty child list, so leaves and empty containers have no
        // Items key.
        if (items != null && !items.isEmpty()) {
            eleNode.put(ITEMS, items);
        }
        // Only EntryEntity elements are tagged with DsType "2"; other nodes carry no DsType.
        if (element instanceof EntryEntity) {
            //分录节点
            eleNode.put(DS_TYPE, DS_TYPE_ENTRY);
        }

        entityNodes.add(eleNode);
    }

    /**
     * 初始化树
     *
     * @param entityMetadata 元数据对象
     * @param isOnlyHeader   是否只显示单据头
     * @return TreeNode跟节点
     */
    public TreeNode initTreeFields(EntityMetadata entityMetadata, boolean isOnlyHeader) {

        // The root has empty id and parent id. Its text is the root entity name, or the metadata
        // key when the name is null.
        entityMetadata.createIndex();
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId("");
        if (entityMetadata.getRootEntity().getName() == null) {
            root.setText(entityMetadata.getKey());
        } else {
            root.setText(entityMetadata.getRootEntity().getName().toString());
        }

        // 单据头节点
        String headId = entityMetadata.getRootEntity().getId();
        // The header node is added only when it has at least one child.
        TreeNode headNode = getHeadTreeNode(entityMetadata, ResManager.loadKDString("单据头", "PrintMetadataUtil_15", BOS_METADATA, new Object[0]));
        if (headNode.getChildren() != null && !headNode.getChildren().isEmpty()) {
            root.addChild(headNode);
        }

        if (!isOnlyHeader) {

            // Each EntryEntity in getEntitys gets a node whose parent id is the root entity's id.
            // The node is filled by entityToTreeNode with subentries allowed.
            for (Entity<?, ?> element : entityMetadata.getEntitys()) {
                if (element instanceof EntryEntity) {
                    TreeNode entryNode = new TreeNode();
                    entryNode.setParentid(headId);
                    entryNode.setId(element.getKey());
                    if (element.getName() == null) {
                        entryNode.setText(element.getKey() + ResManager.loadKDString(BILL_BODY, "PrintMetadataUtil_16", BOS_METADATA, new Object[0]));
                    } else {
                        entryNode.setText(element.getName().toString() + ResManager.loadKDString(BILL_BODY, "PrintMetadataUtil_16", BOS_METADATA, new Object[0]));
                    }
                    entityToTreeNode(entryNode, element, true);
                    root.addChild(entryNode);
                }
            }
        }

        return root;
    }

    /**
     * Builds only the entry whose key equals entryName exactly (case-sensitive) and adds no header
     * node. If no entry matches, the root has no children.
     */
    public TreeNode initTreeFields(EntityMetadata entityMetadata, String entryName) {

        entityMetadata.createIndex();
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId("");
        if (entityMetadata.getRootEntity().getName() == null) {
            root.setText(entityMetadata.getKey());
        } else {
            root.setText(entityMetadata.getRootEntity().getName().toString());
        }

        // 单据头节点
        String headId = entityMetadata.getRootEntity().getId();

        for (Entity<?, ?> element : entityMetadata.getEntitys()) {
            if (element instanceof EntryEntity) {
                if (element.getKey().equals(entryName)) {
                    TreeNode entryNode = new TreeNode();
                    entryNode.setParentid(headId);
                    entryNode.setId(element.getKey());
                    if (element.getName() == null) {
                        entryNode.setText(element.getKey() + ResManager.loadKDString(BILL_BODY, "PrintMetadataUtil_16", BOS_METADATA, new Object[0]));
                    } else {
                        entryNode.setText(element.getName().toString() + ResManager.loadKDString(BILL_BODY, "PrintMetadataUtil_16", BOS_METADATA, new Object[0]));
                    }
                    entityToTreeNode(entryNode, element, true);
                    root.addChild(entryNode);
                }

            }
        }

        return root;
    }

    /**
     * 获取单据头节点对象
     *
     * @param entityMetadata
     * @param title
     * @return
     */
    public TreeNode getHeadTreeNode(EntityMetadata entityMetadata, String title) {
        // A fixed id that all header children use as their parent id; the header node's own parent
        // is the root entity's id.
        String headId = "_headNode_";
        TreeNode headNode = new TreeNode();
        headNode.setParentid(entityMetadata.getRootEntity().getId());
        headNode.setId(headId);

        headNode.setText(title);
        for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {

            String fieldName = "";
            if (element.getName() == null) {
                fieldName = element.getKey();
            } else {
                fieldName = element.getName().toString();
            }
            String fieldKey = element.getKey();

            // 基础资料字段，类型为树形展开
            if (element instanceof BasedataField) {
                TreeNode baseNode = baseDataRefProps(element, headId);
                headNode.addChild(baseNode);
                continue;
            } else if (!(element instanceof EntryEntity || element instanceof MuliLangTextField) && element instanceof Field) {
                //处理非分录对象
                TreeNode node = new TreeNode();
                node.setParentid(headId);
                node.setId(fieldKey);

                node.setText(fieldName + "(" + fieldKey + ")");
                headNode.addChild(node);
            }
        }
        return headNode;
    }

    /**
     * 实体转换为树型结构
     *
     * @param entityTreeNode
     * @param element
     * @param subentry       子分录是否执行
     */
    public void entityToTreeNode(TreeNode entityTreeNode, Entity<?, ?> element, Boolean subentry) {
        // Basedata items become ref-prop subtrees and plain fields become "name(key)" leaves; here
        // a field's name is used without a null check.
        for (EntityItem<?> controlAp : element.getItems()) {
            if (controlAp instanceof BasedataField) {
                TreeNode baseNode = baseDataRefProps(controlAp, entityTreeNode.getId());
                entityTreeNode.addChild(baseNode);
            } else if (controlAp instanceof Field) {
                TreeNode node = new TreeNode();
                node.setParentid(entityTreeNode.getId());
                node.setId(controlAp.getKey());
                node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
                entityTreeNode.addChild(node);
            } else if (controlAp instanceof SubEntryEntity && subentry) {
                TreeNode subNode = new TreeNode();
                subNode.setParentid(entityTreeNode.getId());
                subNode.setId(controlAp.getKey());
                if (controlAp.getName() == null) {
                    subNode.setText(controlAp.getKey() + ResManager.loadKDString("(子单据体)", "PrintMetadataUtil_17", BOS_METADATA, new Object[0]));
                } else {
                    subNode.setText(controlAp.getName() + ResManager.loadKDString("(子单据体)", "PrintMetadataUtil_17", BOS_METADATA, new Object[0]));
                }
                entityTreeNode.addChild(subNode);
                entityToTreeNode(subNode, (Entity<?, ?>) controlAp, false);
            }
        }

    }

    /**
     * Each key is the formula expression used as the node Id. The two page-text formulas are
     * localized, so their Ids vary with the language.
     */
    private static List<Object> buildFormulaNodes() {
        // 尽量做到多语言兼容，提示是需要国际化的字符串
        String key1 = "=getPageNumber()";
        String key2 = "=getPageTotal()";
        // 这是总页数的提示文本
        String key3 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\"", "PrintMetadataUtil_3", BOS_METADATA, new Object[0]);
        // 这是总页数的提示文本
        String key4 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"", "PrintMetadataUtil_4", BOS_METADATA, new Object[0]);
        // 这是当前时间
        String key5 = "=now()";
        // 当前登陆人
        String key6 = "=getUserName()";
        // 这是当前行号
        String key7 = "=getRowNumber(0)";
        // LinkedHashMap keeps insertion order, so the seven formula leaves come out in the order
        // they are put.
        Map<String, Object> fieldMap = new LinkedHashMap<>();
        fieldMap.put(key1, ResManager.loadKDString("页码", "PrintMetadataUtil_5", BOS_METADATA, new Object[0]));
        fieldMap.put(key2, ResManager.loadKDString("总页数", "PrintMetadataUtil_6", BOS_METADATA, new Object[0]));
        fieldMap.put(key3, ResManager.loadKDString("第X/Y页", "PrintMetadataUtil_7", BOS_METADATA, new Object[0]));
        fieldMap.put(key4, ResManager.loadKDString("第X页, 共Y页", "PrintMetadataUtil_8", BOS_METADATA, new Object[0]));
        fieldMap.put(key5, ResManager.loadKDString("当前时间", "PrintMetadataUtil_9", BOS_METADATA, new Object[0]));
        fieldMap.put(key6, ResManager.loadKDString("当前用户", "PrintMetadataUtil_20", BOS_METADATA, new Object[0]));
        fieldMap.put(key7, ResManager.loadKDString("数据行行号", "PrintMetadataUtil_21", BOS_METADATA, new Object[0]));
        List<Object> formulaNodes = new ArrayList<>(10);
        Map<String, Object> eleNode;
        for (Map.Entry<String, Object> entry : fieldMap.entrySet()) {
            eleNode = new HashMap<>();
            eleNode.put("Id", entry.getKey());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", entry.getValue());
            formulaNodes.add(eleNode);
        }
        return formulaNodes;
    }

    /**
     * The approval line node is added only when the approval record metadata is non-empty, and the
     * activity node only when the entity has activities. The result can therefore be empty.
     */
    private static List<Object> buildWorkflowNodes(String entityNumber) {
        List<Object> workflowNodes = new ArrayList<>();

        Map<String, Object> aplNode;
        List<Object> eleNodes = buildApproveLineNodes();
        if (!eleNodes.isEmpty()) {
            aplNode = new HashMap<>();
            aplNode.put("Id", DS_NAME_APPROVELINE);
            aplNode.put("Type", TEXT_FIELD);
            aplNode.put("IsDS", true);
            aplNode.put(DS_TYPE, DS_TYPE_APPROVELINE);
            aplNode.put("Name", ResManager.loadKDString("审批线路", "PrintMetadataUtil_10", BOS_METADATA, new Object[0]));

            aplNode.put(ITEMS, eleNodes);
            workflowNodes.add(aplNode);
        }

        List<Object> activityNodes = buildActivityNodes(entityNumber);
        if (!activityNodes.isEmpty()) {
            Map<String, Object> activityNode = new HashMap<>();
            activityNode.put("Id", DS_NAME_ACTIVITY);
            activityNode.put("Type", TEXT_FIELD);
            activityNode.put("IsDS", true);
            activityNode.put(DS_TYPE, DS_TYPE_APPROVEACTIVITY);
            activityNode.put("Name", ResManager.loadKDString("审批节点", "PrintMetadataUtil_11", BOS_METADATA, new Object[0]));
            activityNode.put(ITEMS, activityNodes);
            workflowNodes.add(activityNode);
        }

        return workflowNodes;
    }

    /**
     * Reads the runtime form metadata, and each attachment panel control becomes a TextField leaf
     * with the control key as its Id and its localized name as its Name.
     */
    public static Map<String, Object> buildAttachPanelTree(String entityNumber) {
        List<Object> attachPanelNodes = new ArrayList<>(10);
        Map<String, Object> attachPanelRoot = new HashMap<>(16);
        attachPanelRoot.put("Id", DS_NAME_ATTACH);
        attachPanelRoot.put("Type", DS_NAME_ATTACH);
        attachPanelRoot.put("IsDS", true);
        attachPanelRoot.put(DS_TYPE, DS_TYPE_ATTACH);
        attachPanelRoot.put("Name", ResManager.loadKDString("附件面板", "PrintMetadataUtil_2", BOS_METADATA, new Object[0]));
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(entityNumber, MetaCategory.Form);
        Map<String, Object> eleNode;
        for (ControlAp<?> element : formMetadata.getItems()) {
            if (element instanceof AttachmentPanelAp) {
                eleNode = new HashMap<>();
                eleNode.put("Id", element.getKey());
                eleNode.put("Type", TEXT_FIELD);
                eleNode.put("Name", element.getName().getLocaleValue());
                attachPanelNodes.add(eleNode);
            }
        }
        // Returns null instead of an empty root when the form has no attachment panel, so callers
        // must check for null.
        if (attachPanelNodes.isEmpty()) {
            //如果自己没附件面板，返回null
            return null;
        }
        attachPanelRoot.put(ITEMS, attachPanelNodes);
        return attachPanelRoot;
    }

    /**
     * One TextField leaf for each approval record metadata entry, with the entry key as Id and its
     * value as Name.
     */
    private static List<Object> buildApproveLineNodes() {

        List<Object> eleNodes = new ArrayList<>(10);

        IWorkflowService workflowService = getWFService();
        Map<String, String> approvalRecord = workflowService.getApprovalRecordMeta();
        Map<String, Object> eleNode;
        for (Map.Entry<String, String> entry : approvalRecord.entrySet()) {
            eleNode = new HashMap<>();
            eleNode.put("Id", entry.getKey());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", entry.getValue());
            eleNodes.add(eleNode);
        }

        return eleNodes;
    }

    /**
     * Each activity map is read for bizIdentifyKey, activityName and printMeta, and printMeta is
     * cast to a map without a check.
     */
    private static List<Object> buildActivityNodes(String entityNumber) {

        IWorkflowService workflowService = getWFService();
        // 获取所有审批节点
        Collection<Map<String, Object>> activities = workflowService.getPrintMetaEntityNumber(entityNumber);

        List<Object> activityNodes = new ArrayList<>(10);

        Iterator<Map<String, Object>> it = activities.iterator();
        while (it.hasNext()) {
            Map<String, Object> active = it.next();
            Map<String, Object> eleNode = new HashMap<>();
            Object bizIdentifyKey = active.get("bizIdentifyKey");
            Object activityName = active.get("activityName");

            Map<String, Object> printMeta = (Map<String, Object>) active.get("printMeta");

            List<Object> detailNodes = new ArrayList<>(10);
            Map<String, Object> eleNode1;
            // Detail Ids join the activity key and meta key with "_", and names join them with
            // "."; for example, activity "act1" named "Review" with meta "opinion"→"Opinion" gives
            // Id "act1_opinion" and Name "Review.Opinion".
            for (Map.Entry<String, Object> entry : printMeta.entrySet()) {
                eleNode1 = new HashMap<>();
                eleNode1.put("Id", bizIdentifyKey + "_" + entry.getKey());
                eleNode1.put("Type", TEXT_FIELD);
                eleNode1.put("Name", activityName + "." + entry.getValue());
                detailNodes.add(eleNode1);
            }

            eleNode.put("Id", bizIdentifyKey);
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", activityName);

            eleNode.put(ITEMS, detailNodes);
            activityNodes.add(eleNode);
        }
        return activityNodes;
    }

    /**
     * Looks up the workflow service through ServiceFactory on every call; the result is not kept.
     */
    private static IWorkflowService getWFService() {
        return ServiceFactory.getService(IWorkflowService.class);
    }
}
