/*
 * Serves a web API call that returns the translatable texts of a form's metadata, in one of two
 * shapes chosen by the loadDetails parameter. Without it, doCustomService reads the form or print
 * metadata, binds its entity metadata when one exists, and flattens the grouped locale items into
 * a JSON string of type/data lists. With it, LangItemsBuilder loads the inherit chain of form and
 * entity metadata in path order and walks each layer against its parent through the binder's
 * property model. For each locale property it records the key of the layer the text comes from.
 * The builder's currentNum and baseNum fields carry that layer state from the pass loops into the
 * recursive walk, so build must run before getAllRes.
 */
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.SubSystemType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;

/**
 * @Description 表单多语言词条加载
 */
public class MultiLangMetadataLoad implements IBillWebApiPlugin{
    private static final Log log = LogFactory.getLog(MultiLangMetadataLoad.class);
    /**
     * Request parameter keys: NUMBER names the form number, and LOAD_DETAILS selects the per-layer
     * detail result.
     */
    public static final String NUMBER="number";
    public static final String LOAD_DETAILS="loadDetails";
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            // Despite the variable name, this holds the form id looked up from the number, which
            // is what readMeta expects.
            String number = MetadataDao.getIdByNumber(params.get(NUMBER).toString(), MetaCategory.Form);
            // Boolean.parseBoolean accepts only "true", ignoring case; a missing parameter becomes
            // the string "null" and so selects the summary branch.
            if (Boolean.parseBoolean(String.valueOf(params.get(LOAD_DETAILS)))) {
                return ApiResult.success(getDetailData(params.get(NUMBER).toString()));
            }
            Map<String, Object> localeItems = readMeta(number);
            // id echoes the requested number, not the resolved id.
            result.put("id", params.get(NUMBER).toString());
            // ver is the current time in milliseconds as a string, so it differs on each call.
            result.put("ver", Long.valueOf(System.currentTimeMillis()).toString());
            result.put("loadDetails",false);
            List<Object> list = new ArrayList<>(10);
            result.put("localeList", list);
            // Each locale group becomes one {type, data} entry; its value is cast to a list of
            // maps from item key to locale value.
            for (Map.Entry<String,Object> entry : localeItems.entrySet()){
                Map<String, Object> map = new HashMap<>(16);
                list.add(map);
                map.put("type", entry.getKey());
                List<Map<String, ILocaleValue<?>>> localeItemsList = (List<Map<String, ILocaleValue<?>>>) entry.getValue();
                Map<String, LocaleString> data = new HashMap<>(16);
                map.put("data", data);
                // All maps of one group are merged into a single data map, so a key that appears
                // twice keeps the value seen last.
                for (Map<String, ILocaleValue<?>> localeItemsMap : localeItemsList) {
                    for (Map.Entry<String, ILocaleValue<?>> stringILocaleValueEntry : localeItemsMap.entrySet()) {
                        ILocaleValue<?> localeitem = stringILocaleValueEntry.getValue();
                        // A value that is not a LocaleString makes this cast throw, which ends in
                        // the fail result.
                        data.put(stringILocaleValueEntry.getKey(), (LocaleString) localeitem);
                    }
                }
            }
        }catch (Exception e){
            log.error("获取多语言词条失败: "+e.getMessage());
            return ApiResult.fail(ResManager.loadKDString("获取多语言词条失败","MultiLangMetadataLoad_0","bos-mservice-form")+e.getMessage());
        }
        return ApiResult.success(SerializationUtils.toJsonString(result));
    }

    /**
     * 获取明细词条
     * @param num
     * @return
     */
    private Map<String, Object> getDetailData(String num){
        // The metadata is read here only for its model type; build resolves the id again itself.
        String id = MetadataDao.getIdByNumber(num, MetaCategory.Form);
        AbstractMetadata metadata = MetadataDao.readMeta(id, MetaCategory.Form);
        // The domain model type decides the property model the binder exposes, so the builder
        // walks properties as that model defines them.
        DomainModelType domainModel = DomainModelType.getDomainModelType(metadata.getModelType(), false);
        LangItemsBuilder builder = new LangItemsBuilder(new DomainModelBinder(domainModel));
        // build must come before getAllRes, which only reads what build collected.
        builder.build(num);
        return builder.getAllRes();
    }

    /**
     * Returns the locale items grouped by type. Print metadata gives them directly, and form
     * metadata gives them after its entity metadata is bound in. Any other result, including null
     * from readMeta, yields an empty map.
     */
    private Map<String, Object> readMeta(final String id) {
        AbstractMetadata metadata = MetadataDao.readMeta(id,MetaCategory.Form);
        if (metadata instanceof PrintMetadata){
            return (Map) ((PrintMetadata) metadata).getLocaleItems();
        }else if (metadata instanceof FormMetadata) {
            FormMetadata formMetadata = (FormMetadata)metadata;
            // An entity is bound only when an entity number exists for this id; the entity
            // metadata is read under the same id as the form.
            if (StringUtils.isNotBlank(MetadataDao.getEntityNumberById(id))) {
                EntityMetadata entityMetaData = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
                if (entityMetaData != null) {
                    formMetadata.bindEntityMetadata(entityMetaData);
                }
            }
            return (Map) formMetadata.getLocaleItems();
        }
        return new HashMap<>();
    }

    /**
     * One builder serves one build call, since its maps and number fields are never cleared
     * between calls.
     */
    class LangItemsBuilder {
        private DcBinder binder;
        /**
         * Both maps are keyed by the dotted item id, so a later layer's pass replaces the entry an
         * earlier pass made for the same id.
         */
        private Map<String, MetaLocaleItem> formLocaleItemMap, entityLocaleItemMap;
        /**
         * Linked maps keep the inherit-path order with the current form last; the pass loops rely
         * on that order to pair each layer with its parent.
         */
        private Map<String, AbstractMetadata> formMetas;
        private Map<String, EntityMetadata> entityMetas;

        public LangItemsBuilder(DcBinder binder) {
            this.binder = binder;
            this.formLocaleItemMap = new HashMap<>();
            this.entityLocaleItemMap = new HashMap<>();
            this.formMetas = new LinkedHashMap<>();
            this.entityMetas = new LinkedHashMap<>();
        }

        /**
         * Layer keys read by buildRes: currentNum is the key of the layer being walked, and
         * baseNum is the key of its parent.
         */
        private String currentNum = "", baseNum = "";

        /**
         * Fills formMetas and entityMetas from the inherit paths, then runs the form pass before
         * the entity pass. Ancestors are read as form metadata and cast to FormMetadata.
         */
        public void build(String formNum) {
            String id = MetadataDao.getIdByNumber(formNum,MetaCategory.Form);
            AbstractMetadata formMeta = MetadataDao.readMeta(id,MetaCategory.Form);
            String[] parentIds = null;
            String inheritPath = formMeta.getInheritPath();
            if (StringUtils.isNotBlank(inheritPath)) {
                // Blank pieces, such as those from a trailing comma, are skipped.
                parentIds = inheritPath.split(",");
                for (String oid : parentIds) {
                    if (StringUtils.isBlank(oid)) {
                        continue;
                    }
                    formMetas.put(oid, (FormMetadata) MetadataDao.readMeta(oid,MetaCategory.Form));
                }
            }
            // 当前表单
            formMetas.put(id, formMeta);
            // Entity layers are collected only when an entity number exists for the form id, and
            // they follow the entity's own inherit path, which may differ from the form's.
            if (StringUtils.isNotBlank(MetadataDao.getEntityNumberById(id))) {
                EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(id,MetaCategory.Entity);
                if (StringUtils.isNotBlank(entityMeta.getInheritPath())) {
                    parentIds = entityMeta.getInheritPath().split(",");
                    for (String oid : parentIds) {
                        if (StringUtils.isBlank(oid)) {
                            continue;
                        }
                        entityMetas.put(oid, (EntityMetadata) MetadataDao.readMeta(oid,MetaCategory.Entity));
                    }
                }
                // 当前表单
                entityMetas.put(id, entityMeta);
            }
            buildFormItems();
            buildEntityItems();
        }

        /**
         * Result shape: {extInfo:{formNameMapping:{key:name}}, loadDetails:true, form:[...],
         * entity:[...]}. The form and entity lists are left out entirely when no items were found,
         * and their order follows HashMap iteration, not the walk order.
         */
        public Map getAllRes(){
            Map map = new HashMap<>(4);
            Map extInfo = new HashMap(10);
            Map formNameMapping = new HashMap(10);
            for (Map.Entry<String,AbstractMetadata> row : formMetas.entrySet()) {
                // formNameMapping covers only form and print layers; entity layers add no names.
                if (row.getValue() instanceof FormMetadata){
                    formNameMapping.put(((FormMetadata) row.getValue()).getKey(),((FormMetadata) row.getValue()).getName());
                }else if (row.getValue() instanceof PrintMetadata){
                    formNameMapping.put(((PrintMetadata) row.getValue()).getKey(),((PrintMetadata) row.getValue()).getName());
                }
            }
            extInfo.put("formNameMapping",formNameMapping);
            map.put("extInfo",extInfo);
            map.put(LOAD_DETAILS,true);
            if (formLocaleItemMap != null && !formLocaleItemMap.isEmpty()) {
                List form = new ArrayList<>();
                map.put("form",form);
                for (Map.Entry<String,MetaLocaleItem> row : formLocaleItemMap.entrySet()) {
                    form.add(row.getValue().getData());
                }
            }
            if (entityLocaleItemMap != null && !entityLocaleItemMap.isEmpty()) {
                List entity = new ArrayList<>();
                map.put("entity",entity);
                for (Map.Entry<String,MetaLocaleItem> row : entityLocaleItemMap.entrySet()) {
                    entity.add(row.getValue().getData());
                }
            }
            return map;
        }

        // build form items(properties)
        private void buildFormItems() {
            int maxTimes;
            if (formMetas == null  || formMetas.isEmpty()) {// null must check
                return;
            }
            // With n layers there are n-1 parent/child pairs. Example: path "A,B" plus current C
            // gives [A,B,C] and two passes, B against A and then C against B. A is never walked as
            // current, so its texts surface only through B's comparison.
            maxTimes = formMetas.size() - 1;// index reduce by 1
            List<AbstractMetadata> formList = new ArrayList<>(formMetas.values());
            // Only the first layer's type is checked, and every layer is cast the same way.
            boolean isFormMeta = formList.get(0) instanceof FormMetadata;
            // A lone form has no parent, so all its locale properties are recorded as new, with
            // its own key as source.
            if (maxTimes == 0) {// single form
                this.currentNum = isFormMeta ? ((FormMetadata) formList.get(0)).getKey() : ((PrintMetadata) formList.get(0)).getKey();
                buildResources(formList.get(0), null, formLocaleItemMap);
            } else {
                for (int i = 1; i <= maxTimes; i++) {
                    this.baseNum = isFormMeta ? ((FormMetadata) formList.get(i - 1)).getKey() : ((PrintMetadata) formList.get(i - 1)).getKey();
                    this.currentNum = isFormMeta ? ((FormMetadata) formList.get(i)).getKey() : ((PrintMetadata) formList.get(i)).getKey();
                    buildResources(formList.get(i), formList.get(i - 1), formLocaleItemMap);
                }
            }
            // Reset after the pass so the form keys do not linger in the shared fields.
            this.baseNum = "";
            this.currentNum = "";
        }

        // build entity items(properties)
        private void buildEntityItems() {
            int maxTimes;
            if (entityMetas == null || entityMetas.isEmpty()) {// null must check
                return;
            }
            // Uses the same pairing as the form pass, over the entity layers.
            maxTimes = entityMetas.size() - 1;// index reduce by 1
            List<EntityMetadata> formList = new ArrayList<>(entityMetas.values());
            if (maxTimes == 0) {// single form
                this.currentNum = formList.get(0).getKey();
                buildResources(formList.get(0), null, entityLocaleItemMap);
            } else {
                for (int i = 1; i <= maxTimes; i++) {
                    this.baseNum = formList.get(i - 1).getKey();
                    this.currentNum = formList.get(i).getKey();
                    buildResources(formList.get(i), formList.get(i - 1), entityLocaleItemMap);
                }
            }
        }

        /**
         * Roots each walk at the metadata class's simple name, so top-level ids look like
         * FormMetadata.name; no element is known yet at this level.
         */
        private void buildResources(AbstractMetadata currentEntity, AbstractMetadata baseEntity, Map<String, MetaLocaleItem> map) {
            buildResources(currentEntity, currentEntity.getClass().getSimpleName(), baseEntity, null, map);
        }

        /**
         * Resolves the value's type through the binder and hands it to buildRes unless the value
         * is null.
         */
        private void buildResources(Object currentEntity, String parentId, Object baseEntity, AbstractElement element, Map<String, MetaLocaleItem> map) {
            IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
            if (currentEntity == null) {// check to exit
                return;
            }
            buildRes(currentEntity, parentId, baseEntity, currentEntityType, element, map);
        }

        // is valid property
        private boolean isLocaleProp(IDataEntityProperty p) {
            // Only properties whose declared type implements ILocaleValue carry translatable text;
            // buildRes ignores all other simple properties.
            if (p == null) {
                return false;
            }
            return p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType());
        }

        /**
         * Two values count as unchanged only when they hold the same language keys and each key's
         * value has the same String.valueOf form. The containsAll test plus the size check amounts
         * to set equality. Example: {zh_CN:"Name"} against {zh_CN:"Name", en_US:"Name"} differs in
         * size and counts as changed. The test is symmetric, so swapped arguments give the same
         * result.
         */
        private boolean isLocaleValueChanged(ILocaleValue<?> current, ILocaleValue<?> base) {
            if (current == null && base == null) {
                return false;
            } else if (current == null || base == null) {
                return true;
            } else {
                Set<String> cureentKeys = current.keySet();
                Set<String> baseKeys = base.keySet();
                if (!cureentKeys.containsAll(baseKeys) || cureentKeys.size() != baseKeys.size()) {// key缺失场景，按照变动处理
                    return true;
                }
                for (String key : cureentKeys) {
                    if (!String.valueOf(current.get(key)).equals(String.valueOf(base.get(key)))) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Walks every property of one value. Locale simple properties become items, complex
         * properties recurse with the matching base value, and collections recurse per entry. Each
         * item id is the parent id and the property name joined by a dot.
         */
        public void buildRes(Object currentEntity, String parentId, Object baseEntity, IDataEntityType currentEntityType, AbstractElement element, Map<String, MetaLocaleItem> map) {
            // o is the element reported for items: the nearest enclosing ControlAp or EntityItem,
            // or the element passed down when this value is neither.
            Object o = element;
            for (IDataEntityProperty p : currentEntityType.getProperties()) {
                // key: parentId.p.getName()
                String Id = parentId == null ? p.getName() : parentId + "." + p.getName();
                Object val = p.getValue(currentEntity);
                if (ControlAp.class.isAssignableFrom(currentEntity.getClass())) {
                    o = (ControlAp) currentEntity;
                }

                if (EntityItem.class.isAssignableFrom(currentEntity.getClass())) {
                    o = (EntityItem) currentEntity;
                }
                if (p instanceof ISimpleProperty) {// simple type
                    // Without a base value, every locale property is new and is credited to the
                    // current layer.
                    if (baseEntity == null) {
                        if (isLocaleProp(p)) {
                            // add new resources
                            MetaLocaleItem item = new MetaLocaleItem();
                            item.setId(Id);
                            item.setElement((AbstractElement) o);
                            item.setDataEntity(currentEntity);
                            item.setProperty((ISimpleProperty) p);
                            item.setSrcNum(this.currentNum);
                            // put replaces any item an earlier pass stored under the same id.
                            map.put(Id, item);
                        }
                    } else {
                        // With a base, the item is recorded anyway; only its source key depends on
                        // whether the text differs from the parent's.
                        if (isLocaleProp(p)) {
                            // add resource for modification
                            ILocaleValue<?> baseLValue = (ILocaleValue<?>) p.getValue(baseEntity);
                            ILocaleValue<?> currentLValue = ((ILocaleValue<?>) val);
                            MetaLocaleItem item = new MetaLocaleItem();
                            item.setId(Id);
                            item.setElement((AbstractElement) o);
                            item.setDataEntity(currentEntity);
                            item.setProperty((ISimpleProperty) p);
                            if (isLocaleValueChanged(baseLValue, currentLValue)) {
                                // add new records
                                item.setSrcNum(this.currentNum);
                            } else {
                                // An unchanged value keeps the source an earlier pass found for it,
                                // else the parent number, so the detail view shows which layer a
                                // text really comes from.
                                MetaLocaleItem baseItem = map.get(Id);
                                // Example: a text set in A and untouched in B and C gets source A
                                // in the B pass, because no earlier item exists and baseNum is A.
                                // It keeps A in the C pass, because the earlier item is found.
                                item.setSrcNum(baseItem == null ? this.baseNum : baseItem.getSrcNum());
                            }
                            map.put(Id, item);
                        }
                    }
                } else if (p instanceof IComplexProperty) {// complex type，entity type
                    if (baseEntity == null) {
                        // get current value
                        buildResources(val, Id, null, (AbstractElement) o, map);
                    } else {
                        // get current value of the same entity in base entity
                        Object baseVal = p.getValue(baseEntity);
                        // Nested values are compared with the same property of the base, so a
                        // complex value that is null in the base makes all its texts new.
                        buildResources(val, Id, baseVal, (AbstractElement) o, map);
                    }
                } else if (p instanceof ICollectionProperty) {// collection type
                    // parentId, not Id, is passed on, so collection entries are named by their own
                    // primary key rather than under the collection property's name.
                    buildCollectionRes((ICollectionProperty) p, currentEntityType, currentEntity, baseEntity, parentId, (AbstractElement) o, map);
                }
            }
        }

        // build collection resources
        private void buildCollectionRes(
                ICollectionProperty property,
                IDataEntityType currentEntityType,
                Object currentEntity,
                Object baseEntity,
                String parentId,
                AbstractElement element, Map<String, MetaLocaleItem> map) {
            // A null collection on the current side records nothing; a missing base collection
            // makes every entry new.
            Object currentValue = property.getValue(currentEntity);
            Object baseValue = null;
            if (baseEntity != null) {// base resources are not null
                baseValue = property.getValue(baseEntity);
            }
            if (currentValue == null) {// not continue
                return;
            }
            if (baseEntity == null || baseValue == null) {
                // add new resources
                List<?> listValue = (List<?>) currentValue;
                for (Object objVal : listValue) {
                    String entryId = generateId(objVal, parentId);
                    buildResources(objVal, entryId, null, element, map);
                }
            } else {
                // contrast with base
                List<?> currentList = (List<?>) currentValue;
                List<?> baseList = (List<?>) baseValue;
                for (Object objVal : currentList) {
                    // Entries are matched to the base by primary key. An entry with no match gets
                    // a null base and counts as new, and base entries absent from the current list
                    // are not visited.
                    Object baseVal = this.getBaseObject(baseList, objVal);
                    String entryId = generateId(objVal, parentId);
                    buildResources(objVal, entryId, baseVal, element, map);
                }
            }
        }

        /**
         * 从基准实体集合中找到对应PK的基准条目
         * @param baseList 基准条目集合
         * @param curentObject 当前条目
         */
        public Object getBaseObject(List<?> baseList, Object curentObject) {
            // A linear scan returns the first base entry whose primary key equals the current
            // entry's, or null. getPk throws for any entry without a key property or key value, so
            // one such base entry ends the request in the fail result.
            if (baseList == null) {// null
                return null;
            }
            Object baseVal = null;
            Object tPk, baseObject;
            // PK 一致表示此条目为上一层的条目
            Object sPk = this.getPk(curentObject);
            Iterator list;
            for (list = baseList.iterator(); list.hasNext(); ) {
                baseObject = list.next();
                tPk = this.getPk(baseObject);
                if (tPk.equals(sPk)) {
                    baseVal = baseObject;
                    break;
                }
            }
            return baseVal;
        }

        /**
         * Most entries are identified by their primary key alone. ComboItem, StatusItem,
         * NetCtrlOperation and DropdownItem entries get the owner's id prefixed, so equal keys
         * under different owners stay distinct in the map. Example: key A under owner id status
         * yields status.A.
         */
        private String generateId(Object obj, String parentId) {
            String pk = this.getPk(obj).toString();
            if (obj instanceof ComboItem) {
                pk = parentId + "." + pk;
            } else if (obj instanceof StatusItem) {
                pk = parentId + "." + pk;
            } else if (obj instanceof NetCtrlOperation) {
                pk = parentId + "." + pk;
            } else if (obj instanceof DropdownItem) {
                pk = parentId + "." + pk;
            }
            return pk;
        }

        // get primary key
        private Object getPk(Object obj) {
            // get id
            ISimpleProperty pkProp = this.binder.getDataEntityType(obj).getPrimaryKey();
            // The binder's primary key property for the entry's type supplies the key. A type
            // without one, or an entry whose key is null, throws a RuntimeException with a
            // localized message that reaches doCustomService's catch.
            if (pkProp == null) {
                throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型%s没有定义主键。", "LangItemBuilder_0", SubSystemType.BOS), this.binder.getDataEntityType(obj).getName()));// check
            }
            Object pk = pkProp.getValue(obj);
            if (pk == null) {
                throw new RuntimeException(String.format(ResManager.loadKDString("发现其明细类型主键为空。", "LangItemBuilder_1", SubSystemType.BOS)));
            }
            return pk;
        }

        /**
         * Describes one translatable property of one value: the entity that holds it, the property
         * that reads it, the element it belongs to and the layer it is credited to.
         */
        class MetaLocaleItem {
            private String id;
            private boolean inherited;

            private Object dataEntity;
            private ISimpleProperty property;
            private AbstractElement element; // field or entry

            /**
             * Key of the layer the text is credited to, sent as srcnum.
             */
            private String srcNum;

            private int metaType;

            public MetaLocaleItem() {
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isInherited() {
                return inherited;
            }

            public void setInherited(boolean value) {
                this.inherited = value;
            }

            public Object getDataEntity() {
                return dataEntity;
            }

            public void setDataEntity(Object currentEntity) {
                this.dataEntity = currentEntity;
            }

            public ISimpleProperty getProperty() {
                return property;
            }

            public void setProperty(ISimpleProperty prop) {
                this.property = prop;
            }

            public AbstractElement getElement() {
                return element;
            }

            public void setElement(AbstractElement element) {
                this.element = element;
            }

            public String getSrcNum() {
                return srcNum;
            }

            public void setSrcNum(String srcNum) {
                this.srcNum = srcNum;
            }

            public int getMetaType() {
                return metaType;
            }

            public void setMetaType(int metaType) {
                this.metaType = metaType;
            }

            /**
             * The value is read from the entity when this is called rather than stored in the
             * item. An item with no enclosing element reports empty strings for srcitemkey and
             * itemtype.
             */
            public Map getData(){
                Map map = new HashMap(5);
                map.put("id",id);
                map.put("propname",property.getName());
                map.put("value",property.getValue(dataEntity));
                map.put("srcnum",srcNum);
                if (element == null){
                    map.put("srcitemkey","");
                    map.put("itemtype","");
                }else {
                    map.put("srcitemkey",element.getKey());
                    map.put("itemtype",element.getClass().getSimpleName());
                }
                return map;
            }
        }
    }
}
