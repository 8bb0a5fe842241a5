/*
 * Holds a form's design-time layout as a flat list of control descriptors. It rebuilds a control
 * tree and two lookup maps from that list, links the controls to an entity definition, and
 * produces runtime, designer and stored forms of the layout. createIndex makes the first item the
 * root when it is a FormAp, attaches every other control to the container named by its parent id,
 * and fills the id and key maps; most public methods call it first so these lookups are ready.
 * bindEntityMetadata attaches fields and entries to their controls and records in binderMap which
 * control keys show each entity key. buildRuntimeMetadata and buildFormRules then emit client
 * layout and rule entries. beginInit and endInit bracket loading: while the flag is set, the
 * setters leave the root control alone, and endInit sorts the items and fills plugin metadata ids.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.EntityBR;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.IEntityBinder;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;

/**
 * Design-time form definition that also serves as an entity binder. The items list holds the real
 * data; rootAp, mapItems and mapKeyItems are caches that createIndex rebuilds from it.
 */
public class FormMetadata extends AbstractMetadata implements IEntityBinder {

    /**
     * Flat list of every control. Order matters because createIndex treats element 0 as the root
     * when it is a FormAp, and endInit sorts the list by parent id and then by index.
     */
    private List<ControlAp<?>> items = new ArrayList<>();
    /**
     * Filled only by createIndex and null before the first index build, so getItem needs
     * createIndex to have run.
     */
    private Map<String, ControlAp<?>> mapItems;// 通过ID查找
    /**
     * Keyed by control key; when two controls share a key, the later one in items wins because put
     * overwrites.
     */
    private Map<String, ControlAp<?>> mapKeyItems;// 通过KEY查找
    /**
     * Root form control, taken from items.get(0) by getRootAp or createIndex when that item is a
     * FormAp.
     */
    private FormAp rootAp;
    private String entityId;
    /**
     * Explicit name; when it is null, getName falls back to the first item's name.
     */
    private LocaleString name;
    /**
     * Set by beginInit and cleared by endInit; while it is true, setId, setKey and setName do not
     * touch rootAp or rebuild the index.
     */
    private boolean _isInitialize;// 当前是否正在初始化
    private EntityMetadata entityMetadata;
    private boolean enabled = true;
    /**
     * Built by bindEntityMetadata and null until then. Keys are lower-cased entity keys, some with
     * a '.child' or '.delegate' suffix; values are the keys that show or follow them.
     */
    Map<String, List<String>> binderMap;// EntityKey,ControlApKey
    /**
     * Lazily loaded app info shared by getBizappNumber, getOriginalAppNumber and getBizIsv; while
     * the lookup returns null it is repeated on every call.
     */
    private AppInfo appInfo;

    public FormAp getRootAp() {
        // Takes the first item as root without building the index; returns null when the list is
        // empty or starts with a control that is not a FormAp.
        if (rootAp == null && items.size() > 0 && items.get(0) instanceof FormAp) {
            rootAp = (FormAp) items.get(0);
        }
        return rootAp;
    }

    public void setRootAp(FormAp rootAp) {
        this.rootAp = rootAp;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        if (!_isInitialize) {
            createIndex();
            // Outside initialization the root control's id is kept equal to the form id. After it
            // changes, the index is rebuilt with force so that mapItems is keyed by the new root
            // id.
            if (rootAp != null && !id.equals(rootAp.getId())) {
                rootAp.setId(id);
                // 清理索引
                createIndex(true);
            }
        }
    }

    @SimplePropertyAttribute
    public String getKey() {
        // createIndex resolves rootAp first; a form with no items, or one whose first item is not
        // a FormAp, has no key.
        createIndex();
        if (rootAp == null)
            return null;
        return rootAp.getKey();
    }

    public void setKey(String key) {
        // The key is stored only on the root control, so a key set during initialization is
        // dropped entirely.
        if (!_isInitialize) {
            createIndex();
            if (rootAp != null)
                rootAp.setKey(key);
        }
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        if (name != null)
            return name;
        if (items.size() > 0)
            return items.get(0).getName();
        return null;
    }

    public void setName(LocaleString name) {
        // The name field is kept even during initialization but is copied to the root control only
        // outside it.
        this.name = name;
        if (!_isInitialize) {
            createIndex();
            if (rootAp != null)
                rootAp.setName(name);
        }
    }

    @Override
    @SimplePropertyAttribute
    public String getEntityId() {
        return this.entityId;
    }

    public void setEntityId(String value) {
        this.entityId = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = ControlAp.class)
    public List<ControlAp<?>> getItems() {
        return items;
    }

    public Map<String, List<String>> getBinderMap() {
        return binderMap;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    /**
     * 绑定实体定义
     *
     * @param metaData
     */
    public void bindEntityMetadata(EntityMetadata metaData) {
        // The index must be built first so rootAp and mapKeyItems exist; rootAp must not be null
        // because it is dereferenced below.
        createIndex();
        this.entityMetadata = metaData;
        // For a parameter form the parameter type is the second underscore-separated segment of
        // the model type, e.g. 'a_b_c' gives 'b'; the model type must contain an underscore.
        if (rootAp instanceof ParameterFormAp) {
            ((ParameterFormAp) rootAp).setParameterType(getModelType().split("_")[1]);
        }
        rootAp.setEntity(metaData.getRootEntity());
        // binderMap is replaced on each call; subEntryMap groups, under each parent entry key, the
        // keys of the controls that show its sub-entries.
        binderMap = new HashMap<String, List<String>>();
        Map<String, List<String>> subEntryMap = new HashMap<String, List<String>>();
        for (ControlAp<?> ap : items) {
            if (ap instanceof FieldAp) {
                FieldAp fldAp = (FieldAp) ap;
                // A control whose field id is not in the entity stays unbound and adds nothing to
                // binderMap.
                Field<?> fld = metaData.getFieldById(fldAp.getFieldId());
                if (fld != null) {
                    fldAp.setField(fld);
                    // Flat field controls get their field but add no binder entries.
                    if (ap instanceof FlatFieldAp)
                        continue;
                    // 控件ID和字段ID不同是，一般为数据包采集时无字段关联，实体是根据控件自动生成的字段和属性
                    if (!StringUtils.equalsIgnoreCase(fld.getKey(), fldAp.getKey())) {
                        addBinderMap(binderMap, fld.getKey(), fldAp.getKey());
                    }
                    // A range field is stored under separate start and end keys, so each of those
                    // keys maps to the single control that shows the range.
                    if (fld instanceof DateRangeField) {
                        addBinderMap(binderMap, ((DateRangeField) fld).getStartDateFieldKey(), fldAp.getKey());
                        addBinderMap(binderMap, ((DateRangeField) fld).getEndDateFieldKey(), fldAp.getKey());
                    }
                    if (fld instanceof TimeRangeField) {
                        addBinderMap(binderMap, ((TimeRangeField) fld).getStartDateFieldKey(), fldAp.getKey());
                        addBinderMap(binderMap, ((TimeRangeField) fld).getEndDateFieldKey(), fldAp.getKey());
                    }
                    // 控制型字段，需要将子字段加到父字段的绑定中！
                    String controlFieldKey = fldAp.getControlFieldKey();
                    // The control's key is also listed under getControlFieldKey plus '.child',
                    // e.g. 'type' and control 'sub' give 'type.child' -> ['sub'].
                    if (StringUtils.isNotBlank(controlFieldKey)) {
                        addBinderMap(binderMap, controlFieldKey + ".child", fldAp.getKey());
                    }
                    // 行政组织字段的委托属性指向得字段内容，要能同步数据
                    if(fld instanceof OrgField) {
                        // For an org field, the number of the org named by its first relation,
                        // plus '.delegate', maps to the field key rather than the control key.
                        String orgDesKey = getOrgDelegateRelationDesOrgKey((OrgField)fld);
                        if(StringUtils.isNotBlank(orgDesKey)) {
                            addBinderMap(binderMap, orgDesKey + ".delegate", fld.getKey());
                        }
                    }
                }
            } else if (ap instanceof EntryAp) {
                EntryAp entryAp = (EntryAp) ap;
                EntryEntity entry = metaData.getEntryById(entryAp.getEntryId());
                if (entry != null) {
                    entryAp.setEntry(entry);
                    // Entry controls follow the same rule as fields: a mapping is recorded only
                    // when the entry key and control key differ ignoring case.
                    if (!StringUtils.equalsIgnoreCase(entry.getKey(), entryAp.getKey())) {
                        addBinderMap(binderMap, entry.getKey(), entryAp.getKey());
                    }
                    // For a sub-entry, its control key is grouped under the key of the parent
                    // entry found by parent id in the bound entity; an unknown parent id skips the
                    // grouping.
                    if (entry instanceof SubEntryEntity) {
                        String parentEntityId = ((SubEntryEntity) entry).getParentId();
                        EntryEntity entity = entityMetadata.getEntryById(parentEntityId);
                        if (entity != null) {
                            List<String> strList = subEntryMap.get(entity.getKey());
                            if (strList == null) {
                                strList = new ArrayList<String>();
                                subEntryMap.put(entity.getKey(), strList);
                            }
                            strList.add(entryAp.getKey());
                        }
                    }
                }
            }
        }
        // Runs after every control has been seen so each parent has its full list of sub-entry
        // grid keys. With no binderMap entry for the parent key, the control with that same key
        // gets the list; otherwise every control bound to that entry key gets it.
        for (Map.Entry<String, List<String>> ent : subEntryMap.entrySet()) {
            List<String> strList = binderMap.get(ent.getKey());
            if (strList == null) {
                EntryAp ap = (EntryAp) mapKeyItems.get(ent.getKey());
                ap.setSubEntryGrids(ent.getValue());
            } else {
                for (String entryApKey : strList) {
                    EntryAp ap = (EntryAp) mapKeyItems.get(entryApKey);
                    ap.setSubEntryGrids(ent.getValue());
                }
            }
        }
    }

    private void addBinderMap(Map<String, List<String>> binderMap, String key, String ctlKey) {
        // Entity keys are stored lower-cased; a control key can be listed twice because nothing
        // checks for duplicates.
        String lowerKey = key.toLowerCase();
        List<String> ctls = binderMap.get(lowerKey);
        if (ctls == null) {
            ctls = new ArrayList<>();
            binderMap.put(lowerKey, ctls);
        }
        ctls.add(ctlKey);
    }

    public Map<String, Object> builderDesgnerControls() {
        // Indexing first makes rootAp hold the rebuilt control tree before the designer control
        // map is made from it.
        createIndex();
        return rootAp.createDesignerControl();
    }

    /**
     * The client layout entry is appended after whatever the root control adds; form rules are not
     * produced here but by buildFormRules.
     */
    public List<RuntimeFormMeta> buildRuntimeMetadata(String runtimeVersion) {
        createIndex();
        List<RuntimeFormMeta> metas = new RuntimeMetaCollection<>();
        // 先生成实体相关元数据
        rootAp.buildRuntimeMeta(metas, runtimeVersion);
        builderControls(metas);
        return metas;
    }

    public RuntimeFormMeta createRuntimeFormMeta() {
        // Every runtime entry carries the form id and the form key as its number; callers then set
        // key, type and data.
        RuntimeFormMeta meta = new RuntimeFormMeta();
        meta.setId(getId());
        meta.setNumber(getKey());
        return meta;
    }

    boolean hasBinderMap() {
        return binderMap != null && binderMap.size() > 0;
    }

    /**
     * Collects rules for each FormAp and each bound EntryAp, entity rules before control rules. It
     * emits one '_formrules' entry only when at least one rule exists and returns the total count,
     * e.g. two on the form and three on an entry give 5.
     */
    int buildFormRules(List<RuntimeFormMeta> metas) {
        List<EntityBR> entityBRs = new ArrayList<EntityBR>();
        int ruleCount = 0;
        for (ControlAp<?> ap : items) {
            if (ap instanceof FormAp) {
                FormAp ent = (FormAp) ap;
                List<BizRule> rules = new ArrayList<BizRule>();
                // The form control's entity must be set, as bindEntityMetadata does through
                // rootAp.setEntity, before this runs.
                String source = ent.getEntity().getKey();
                rules.addAll(ent.getEntity().getRules());
                rules.addAll(ent.getRules());
                List<BR> brs = buildFormRules(source, rules);
                if (brs.size() > 0) {
                    EntityBR entityBR = new EntityBR();
                    entityBR.setKey(source);
                    entityBR.setRules(brs);
                    entityBRs.add(entityBR);
                }
                ruleCount += brs.size();
            } else if (ap instanceof EntryAp) {
                EntryAp ent = (EntryAp) ap;
                // 在定义中取删除关联的实体
                if (ent.getEntry() != null) {
                    // Entry controls that were never bound to an entity entry are skipped and add
                    // nothing to the count.
                    String source = ent.getEntry().getKey();
                    List<BizRule> rules = new ArrayList<BizRule>();
                    rules.addAll(ent.getEntry().getRules());
                    rules.addAll(ent.getRules());
                    List<BR> brs = buildFormRules(source, rules);
                    if (brs.size() > 0) {
                        EntityBR entityBR = new EntityBR();
                        entityBR.setKey(source);
                        entityBR.setRules(brs);
                        entityBRs.add(entityBR);
                    }
                    ruleCount += brs.size();
                }
            }
        }
        if (entityBRs.size() > 0) {
            RuntimeFormMeta meta = createRuntimeFormMeta();
            meta.setKey("_formrules");
            meta.setType(RuntimeMetaType.Rule.getValue());
            meta.setData(SerializationUtils.toJsonString(entityBRs));
            metas.add(meta);
        }
        return ruleCount;
    }

    /**
     * Each rule is converted with the entity key as its source, and its error infos are added to
     * this metadata's errors. The result is sorted by seq ascending; Collections.sort is stable,
     * so rules with equal seq keep entity-then-control order.
     */
    private List<BR> buildFormRules(String source, List<? extends BizRule> rules) {
        List<BR> eRules = new ArrayList<>(10);
        for (BizRule rule : rules) {
            BR runtimeRule = rule.buildEntityRule(source);
            eRules.add(runtimeRule);
            for (ErrorInfo errorInfo : rule.getErrorInfos()) {
                addError(errorInfo);
            }
        }
        Collections.sort(eRules, new Comparator<AbstractRule>() {

            @Override
            public int compare(AbstractRule o1, AbstractRule o2) {
                return Integer.compare(o1.getSeq(), o2.getSeq());
            }

        });
        return eRules;
    }

    /**
     * 生成前台控件元数据，并把表单规则的前台动作一并告诉前台
     * 
     */
    private void builderControls(List<RuntimeFormMeta> metas) {
        createIndex();
        // Every rule on a FormAp or EntryAp is cast to FormRule, so those lists must hold only
        // FormRule instances; each rule adds its client actions to this shared map.
        Map<String, Object> clientRuleActions = new HashMap<String, Object>();
        for (ControlAp<?> ap : items) {
            if (ap instanceof FormAp) {
                FormAp ent = (FormAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.buildClientActions(this, clientRuleActions);
                }
            } else if (ap instanceof EntryAp) {
                EntryAp ent = (EntryAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.buildClientActions(this, clientRuleActions);
                }
            }
        }

        Map<String, Object> ctl = rootAp.createControl();
        // The 'acts' key is written only when at least one action was produced, so a form without
        // client rule actions has no 'acts' entry.
        if (clientRuleActions.size() > 0) {
            ctl.put("acts", clientRuleActions);
        }
        RuntimeFormMeta meta = createRuntimeFormMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Client.getValue());
        meta.setData(SerializationUtils.toJsonString(ctl));
        metas.add(meta);
    }

    public ControlAp<?> getItem(String id) {
        // Needs createIndex to have run, since mapItems is null until then.
        return mapItems.get(id);
    }

    public void createIndex(boolean forceRefesh) {
        // Rebuilds when the maps were never built, when rootAp is missing or when forced. An empty
        // items list never triggers a rebuild, so any earlier maps stay as they were.
        if ((mapItems == null || rootAp == null || forceRefesh) && items.size() > 0) {
            mapItems = new HashMap<String, ControlAp<?>>(16);
            mapKeyItems = new HashMap<String, ControlAp<?>>(16);
            if (items.get(0) instanceof FormAp) {
                rootAp = (FormAp) items.get(0);
            }
            for (ControlAp<?> ap : items) {
                ap.setFormMetadata(this);
                mapItems.put(ap.getId(), ap);
                mapKeyItems.put(ap.getKey(), ap);
                // Container child lists are derived from parent ids, so they are cleared here and
                // refilled in the next loop.
                if (ap instanceof ContainerAp<?>) {
                    ((ContainerAp<?>) ap).getItems().clear();
                }
            }
            // Without a FormAp root the maps are filled but no tree is built.
            if (rootAp == null) {
                return;
            }
            ControlAp<?> errAp = null;
            for (ControlAp<?> ap : items) {
                // A parent id that matches no control, including null, puts the control under the
                // root; any control whose id matches a parent id is cast to ContainerAp.
                ContainerAp<?> cap = (ContainerAp<?>) mapItems.get(ap.getParentId());
                if (cap == null) {
                    cap = rootAp;
                }
                // Skips the root itself, whose parent resolves to the root.
                if (cap != ap) {
                    // A FormAp is never nested in another form control; a non-root FormAp is
                    // remembered, and only the last one found is removed after the loop.
                    if (cap instanceof FormAp && ap instanceof FormAp) {
                        if (ap != rootAp) {
                            errAp = ap;
                        }
                        continue;
                    }
                    cap.getItems().add(ap);
                    // Controls that fell back to the root get the root id as their parent id, so
                    // later rebuilds and sorting see the real parent.
                    if (cap == rootAp) {
                        ap.setParentId(cap.getId());
                    }
                }
            }
            // Removal waits until after the loop because removing from items while iterating over
            // it would throw ConcurrentModificationException.
            if (errAp != null)
                items.remove(errAp);
        }
    }

    public void createIndex() {
        createIndex(false);
    }

    @Override
    public void beginInit() {
        _isInitialize = true;
    }

    @Override
    public void endInit() {
        // Sorting happens before the flag is cleared, so the first index built after loading sees
        // the sorted list.
        sortItems();
        setPluginMetadataId();
        _isInitialize = false;
    }

    private void setPluginMetadataId() {
        FormAp formAp = getRootAp();

        if (formAp != null) {
            for (Plugin plugin : formAp.getPlugins()) {
                // Only plugins without a metadata id get this form's id; ids already set are kept.
                if (plugin.getMetadataId() == null)
                    plugin.setMetadataId(getId());
            }
        }
    }

    private void sortItems() {
        // Parentless items come first, then items ordered by parent id string, then by index
        // within one parent, e.g. null-parent index 0, then parent 'a' index 1, 'a' index 2, then
        // parent 'b'. Element 0, which createIndex treats as root, is therefore the parentless
        // item with the lowest index.
        Collections.sort(items, new Comparator<ControlAp<?>>() {
            @Override
            public int compare(ControlAp<?> o1, ControlAp<?> o2) {
                int compareValue = 0;
                if ((o1.getParentId() == null && o2.getParentId() == null)) {
                    compareValue = 0;
                } else if ((o1.getParentId() == null && o2.getParentId() != null)) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
                if (compareValue != 0)
                    return compareValue;
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return _isInitialize;
    }

    public void resetItemId(Map<String, String> idMap) {
        // Applies the same id map to every control and to every FormRule on form and entry
        // controls; those rule lists must hold only FormRule instances.
        for (ControlAp<?> ap : items) {
            ap.resetItemId(idMap);
            if (ap instanceof FormAp) {
                FormAp ent = (FormAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.resetItemId(idMap);
                }
            } else if (ap instanceof EntryAp) {
                EntryAp ent = (EntryAp) ap;
                for (BizRule rule : ent.getRules()) {
                    FormRule rl = (FormRule) rule;
                    rl.resetItemId(idMap);
                }
            }
        }
    }

    public void resetEntityItemId(Map<String, String> idMap) {
        for (ControlAp<?> ap : items) {
            ap.resetEntityItemId(idMap);
        }
    }

    @Override
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignFormMeta.class);
    }

    @Override
    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignFormMetaL.class);
    }

    // 设计元数据
    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        // designMeta must be a DesignFormMeta. It records the number, the entity id, the current
        // user as modifier, the enabled flag, the isv sign and the current system time.
        super.setDesignMeta(designMeta);
        designMeta.setNumber(getKey());
        ((DesignFormMeta) designMeta).setEntityId(this.getEntityId());
        ((DesignFormMeta) designMeta).setModifierId(RequestContext.get().getUserId());
        ((DesignFormMeta) designMeta).setEnabled(this.enabled);
        ((DesignFormMeta) designMeta).setIsvSign(getIsvSign());
        ITimeService timeService = new TimeService();
        ((DesignFormMeta) designMeta).setModifyDate(timeService.getCurrentSystemTime());
        if (getEntityMetadata() != null && getEntityMetadata().getRootEntity() != null) {
            // 首先要判断下，如果表单的ID和实体ID相同，则不是表单布局！表单布局没有实体跟单据模板标识!
            boolean islayout = !getId().equals(getEntityId());
            // The template flag is copied only for the form whose id equals its entity id, and
            // only when an entity with a root entity is bound.
            if (!islayout) {
                designMeta.setTemplate(getEntityMetadata().getRootEntity().isTemplate());
            }

        }
    }

    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        designMetaL.setNumber(getKey());
        // getName() must not be null here; only the name for localeId is stored.
        designMetaL.setName(getName().getItem(localeId));
    }

    @Override
    public Map<String, Object> buildDesignMeta(String lang) {
        Map<String, Object> clientMeta = super.buildDesignMeta(lang);
        clientMeta.put("id", this.getId());
        // When no entity is bound yet, it is read by entityId, passing whether this form is a
        // layout (form id differs from entity id), and then bound so the designer controls below
        // are linked to their fields.
        if (this.entityMetadata == null) {
            MetadataReader reader = new MetadataReader(false);
            boolean islayout = !getId().equals(this.entityId);
            EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(this.entityId,
                OrmUtils.getDataEntityType(DesignEntityMeta.class), islayout);
            bindEntityMetadata(entityMetadata);
        }
        if ("2".equals(getDevType())) {
            clientMeta.put("devType", "2");
        }
        clientMeta.put("ui", builderDesgnerControls());

        // The serializer for this model type writes values in the requested language and includes
        // inherit flags.
        MetadataSerializer ser = new MetadataSerializer(getModelType());
        DomainModelBinder binder = (DomainModelBinder) ser.getBinder();
        binder.setLCId(lang);
        binder.setWriteInheritFlag(true);

        // The root's language is set before serialization so the 'formmeta' output and the root's
        // design output both use it.
        getRootAp().setLanguage(lang);
        clientMeta.put("language", getRootAp().getLanguage());

        clientMeta.put("formmeta", ser.serializeToMap(this));
        getRootAp().buildDesignMeta(clientMeta, ser);
        // 本语言国际化
        clientMeta.put("caption", getName().get(lang));
        // 国际化数据放在最后
        clientMeta.put("localeItems", getLocaleItems());
        // 是否启用普通功能
        clientMeta.put("enabled", isEnabled());
        clientMeta.put("mergeVersion", getMergeVersion());
        fixMobListEntityID(clientMeta);
        return clientMeta;
    }

    /**
     * 移动表单:修复移动列表实体ID
     *
     * @param clientMeta 元数据信息
     */
    @SuppressWarnings("unchecked")
    private void fixMobListEntityID(Map<String, Object> clientMeta) {
        List<HashMap<String, Object>> list =
            (List<HashMap<String, Object>>) Optional.ofNullable(clientMeta)
                .map(m -> (Map<String, Object>) m.get("formmeta"))
                .map(m -> (List<Map<String, Object>>) m.get("Items")).map(m -> m.get(0))
                .map(m -> (Map<String, Object>) m.get("MobListMeta")).map(m -> m.get("Items"))
                .orElse(null);
        if (list == null) {
            return;
        }
        Map<String, Object> map =
            list.stream().filter(s -> "_BillList_".equals(s.get("Id"))).findFirst().orElse(null);
        if (map != null && map.containsKey("EntityId")) {
            map.put("EntityId", getEntityId());
            return;
        }
    }

    public Object getLocaleItems() {
        // One builder is reused: form resources are gathered into 'form' first, and only when the
        // form id equals the entity id are the bound entity's resources gathered into 'entity'.
        DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        Map<String, Object> ret = new HashMap<>();
        builder.builderResouces(this, null);
        ret.put("form", builder.getLocaleItemValues());
        if (getId().equals(getEntityId())) {
            builder.builderResouces(entityMetadata, null);
            ret.put("entity", builder.getLocaleItemValues());
        }
        return ret;
    }

    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        this.setEntityId(((DesignFormMeta) designMeta).getEntityId());
        // setKey does nothing while initializing, so the key reaches the root control only when
        // this runs outside initialization.
        this.setKey(designMeta.getNumber());
        this.setIsvSign(((DesignFormMeta) designMeta).getIsvSign());
        // The extension and inheritance flags are held on the root control and are copied only
        // when a root FormAp exists.
        if (this.getRootAp() instanceof FormAp) {
            this.getRootAp().setEnableExtendProperty(((DesignFormMeta) designMeta).isExtended());
            this.getRootAp().setEnableInheritProperty(((DesignFormMeta) designMeta).isInherit());
        }
    }

    @Override
    public DesignMeta convertToDesignMeta(String xml) {
        DesignMeta designMeta = super.convertToDesignMeta(xml);
        // Writes the root control's extension and inheritance flags back into the stored design
        // record; designMeta must be a DesignFormMeta.
        if (this.getRootAp() instanceof FormAp) {
            boolean enableExtend = this.getRootAp().isEnableExtendProperty();
            boolean enableInherit = this.getRootAp().isEnableInheritProperty();
            ((DesignFormMeta) designMeta).setExtended(enableExtend);
            ((DesignFormMeta) designMeta).setInherit(enableInherit);
        }
        return designMeta;
    }

    @Override
    protected void fillTermRes() {
        return;
    }

    @Override
    public void fillTermRes(Map<String, Map<String, Object>> map) {
        // Each outer entry is wrapped in its own single-entry map, so the writer gets a list of
        // one-key maps, e.g. {a:x, b:y} becomes [{a:x}, {b:y}].
        if (map == null || map.isEmpty()) {
            return;
        }
        MetadataSerializer serializer = new MetadataSerializer(getModelType());
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(map.size());
        for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
            Map<String, Map<String, Object>> data = new HashMap<>(1);
            data.put(item.getKey(), item.getValue());
            list.add(data);
        }
        LangWriter writer = new LangWriter(serializer.getBinder(), this, list);
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getEnabledLang();
        // Only enabled languages with a non-blank number are passed; a null list from the service
        // gives an empty list.
        List<String> supportLanguages = new ArrayList<>(languages == null ? 0 : languages.size());
        if (null != languages && !languages.isEmpty()) {
            for (EnabledLang lang : languages) {
                if (StringUtils.isNotBlank(lang.getNumber())) {
                    supportLanguages.add(lang.getNumber());
                }
            }
        }
        writer.setLocaleValue(supportLanguages, true);
    }

    public String getBizappNumber() {
        if (appInfo == null) {
            appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
        }
        if (appInfo == null) {
            return null;
        }
        // 'basedata' is returned as it is before the cloud check; an app in the BOS cloud reports
        // 'bos'; any other app reports its own number.
        if ("basedata".equals(appInfo.getNumber())) {
            return appInfo.getNumber();
        }
        if (BOSRuntime.isBOSCloud(appInfo.getCloudId())) {
            return "bos";
        }
        return appInfo.getNumber();
    }

    public String getOriginalAppNumber() {
        if (appInfo == null) {
            appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
        }
        if (appInfo == null) {
            return null;
        }
        // Unlike getBizappNumber, returns the app number without mapping BOS cloud apps to 'bos'.
        return appInfo.getNumber();
    }

    public String getBizIsv() {
        if (appInfo == null) {
            appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
        }
        if (appInfo == null) {
            return null;
        }
        return appInfo.getIsv();
    }
    
    private String getOrgDelegateRelationDesOrgKey(OrgField org) {
        // Only the first org relation is used; returns null when there is no relation or when it
        // names no org.
        String orgDesKey = null;
        List<OrgRelationItem> lstRelation = org.getOrgRelation();
        if(lstRelation != null && lstRelation.size() > 0) {
            OrgRelationItem item = lstRelation.get(0);
            OrgRelationItemOrg orgDes = item.getOrg();
            if(orgDes != null) {
                orgDesKey = orgDes.getNumber();
            }
        }
        return orgDesKey;
    }
}
