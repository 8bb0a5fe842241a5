/*
 * Loads a stored convert rule into the rule designer form, and fills the dropdowns and help text
 * that the form shows. `setRule` is the entry point. It writes each section in a fixed order: base
 * info, link entities, bill type mapping, field mapping, filter description, group-by, business
 * rules and plugins. The source and target main entity types are looked up lazily from the entity
 * numbers that `RuleCacheHelper` keeps for the view, then cached in fields that every section
 * shares. Each grid is first resized to the number of items it must show, by creating rows or
 * deleting them from the end, and is then filled by row index. Other public methods rebuild
 * dropdowns, fill the filter grid, auto-match field mappings by equal field keys and write static
 * help text.
 */
package kd.bos.designer.botp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Binds to one view and plugin; the two cached entity types are set on first successful lookup and
 * never refreshed afterwards, so if the source or target number changes later, this instance keeps
 * using the old types.
 */
class SetRuleHelper {

    /**
     * Resource project name passed to every `ResManager.loadKDString` call in this class, so that
     * each localized caption and suffix is resolved from the same resource set.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    /**
     * Property read from each loaded bill type object; only the exact string "1" counts as
     * enabled, and any other value, null included, adds the localized disabled suffix to the
     * caption.
     */
    private static final String ENABLE = "enable";

    private IFormView view;

    /**
     * Not used for form logic here; it is handed on to each `FieldEventHandler` and
     * `GetRuleHelper` this helper creates.
     */
    private AbstractFormPlugin plugin;

    /**
     * Both fields stay null until their getter finds a non-blank entity number; code that reads
     * the fields directly must call the getter first.
     */
    private MainEntityType srcMainType;
    private MainEntityType tgtMainType;

    public SetRuleHelper(IFormView view, AbstractFormPlugin plugin) {
        super();
        this.view = view;
        this.plugin = plugin;
    }

    /**
     * 视图
     */
    private IFormView getView() {
        return this.view;
    }

    /**
     * 设计面板的model
     */
    private IDataModel getModel() {
        return this.view.getModel();
    }

    /**
     * 源单
     */
    private MainEntityType getSrcMainType() {
        // While the cached number is blank the field stays null, so the lookup is tried again on
        // every call until a number is available.
        if (this.srcMainType == null) {
            String srcEntityNumber = RuleCacheHelper.getSourceEntityNumber(this.view);
            if (StringUtils.isNotBlank(srcEntityNumber)) {
                this.srcMainType = EntityMetadataCache.getDataEntityType(srcEntityNumber);
            }
        }
        return this.srcMainType;
    }

    /**
     * 目标单
     */
    private MainEntityType getTgtMainType() {
        if (this.tgtMainType == null) {
            String tgtEntityNumber = RuleCacheHelper.getTargetEntityNumber(this.view);
            if (StringUtils.isNotBlank(tgtEntityNumber)) {
                this.tgtMainType = EntityMetadataCache.getDataEntityType(tgtEntityNumber);
            }
        }
        return this.tgtMainType;
    }

    /**
     * 设置转换规则到界面
     */
    public void setRule(ConvertRuleElement rule) {
        getModel().getDataEntity(true);

        // Order matters: the link entity section fills sub-entry combos the later sections do not
        // touch, and group-by reads the source type cached by earlier calls.
        this.setBaseInfo(rule); // 基本信息

        this.setLinkEntryPolicy(rule);// 关联主实体

        this.setBillTypeMapPolicy(rule); // 单据类型映射

        this.setFieldMapPolicy(rule); // 字段映射

        this.setFilterPolicy(rule); // 过滤

        this.setGroupBy(rule); // 分单合并

        this.setBizRulePolicy(rule);// 业务规则

        this.setPluginPolicy(rule);// 插件
    }

    /**
     * 基本信息
     */
    private void setBaseInfo(ConvertRuleElement rule) {

        // The rule name is picked for the current request's language; a rule with no name writes
        // an empty string rather than null.
        String localeId = RequestContext.get().getLang().toString();
        getModel().setValue("fid", rule.getId());
        getModel().setValue("fname", rule.getName() == null ? "" : rule.getName().get(localeId));
        getModel().setValue("fenabled", rule.isEnabled());// 是否启用
        getModel().setValue("fvisibled", rule.isVisibled());// 对业务人员可见
        getModel().setValue("fautosave", rule.isAutoSave());// 正式暂存

        // 启动条件
        String runConditionJson = "";
        String runConditionDesc = "";
        if (rule.getRunCondition() != null) {
            runConditionJson = SerializationUtils.toJsonString(rule.getRunCondition());
            runConditionDesc = rule.getRunCondition().getExprDesc();
        }
        getModel().setValue("fruncondition", runConditionJson);// 启动条件
        getModel().setValue("frunconditiondesc", runConditionDesc);// 启动条件
    }

    /**
     * 关联主实体页签
     */
    private void setLinkEntryPolicy(ConvertRuleElement rule) {

        LinkEntityPolicy policy = rule.getLinkEntityPolicy(); // 获取关联实体

        getModel().setValue("ftargetentrykey", policy.getTargetEntryKey());// 目标单关联实体
        // `changeTgtLinkEntity` clears `ftargetsubentrykey` and rebuilds its combo, so the saved
        // sub-entry key is written only after this call; written earlier it would be wiped to "".
        this.changeTgtLinkEntity(policy.getTargetEntryKey()); // 初始化目标关联实体子记录
        getModel().setValue("ftargetsubentrykey", policy.getTargetSubEntryKey()); // 目标单关联实体子记录

        getModel().setValue("fsourceentrykey", policy.getSourceEntryKey()); // 源单关联实体
        // Same order as for the target: rebuild and clear the source sub-entry combo first, then
        // restore the rule's saved sub-entry key.
        this.changeSrcLinkEntity(policy.getSourceEntryKey()); // 初始化源关联实体子记录
        getModel().setValue("fsourcesubentrykey", policy.getSourceSubEntryKey()); // 源单关联实体子记录

        getModel().setValue("fsourcelayout", policy.getSourceLayout());// 源单布局

        // 记录关联关系
        if (policy.getLinkRecordType() == LinkRecordType.Link) {
            getModel().setValue("flinkrecord", true);
        } else {
            getModel().setValue("flinkrecord", false);
        }
    }

    /**
     * 单据类型映射
     */
    public void setBillTypeMapPolicy(ConvertRuleElement rule) {
        // 检查单据是否支持单据类型
        boolean enableAddRow = this.getBillTypeProp(this.getSrcMainType()) != null
                && this.getBillTypeProp(this.getTgtMainType()) != null;
        // Adding and testing mapping rows is enabled only when both bill types carry a
        // `BillTypeProp`; a missing source or target entity type counts as having none.
        this.getView().setEnable(enableAddRow, "bar_billtype_newentry", "bar_billtype_test");

        // 实体行增加
        BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
        // The grid is matched to the item count. For example, 1 row and 3 items creates 2 rows; 5
        // rows and 3 items deletes rows 4 and then 3, going from the end so that row indexes still
        // to be deleted do not shift.
        int mapItemCount = policy.getItems().size();
        int rowCount = this.getModel().getEntryRowCount("billtypemappolicy");

        if (rowCount < mapItemCount) {
            this.getModel().batchCreateNewEntryRow("billtypemappolicy", mapItemCount - rowCount);
        }

        if (rowCount > mapItemCount) {
            for (int rowIndex = rowCount - 1; rowIndex >= mapItemCount; rowIndex--) {
                this.getModel().deleteEntryRow("billtypemappolicy", rowIndex);
            }
        }

        // 源单类型
        Map<String, ComboItem> sourceBillTypeItems = buildSourceBillTypeItems();

        // 目标单类型
        Map<String, ComboItem> targetBillTypeItems = buildTargetBillTypeItems();

        // 填值
        for (int rowIndex = 0; rowIndex < mapItemCount; rowIndex++) {
            BillTypeMapItem mapItem = policy.getItems().get(rowIndex);
            this.getModel().setValue("billtypemapitemid", mapItem.getId(), rowIndex);

            // The match ignores case, but the row always receives the canonical "All" or "Others"
            // value that the combo items are keyed by.
            if (StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "All")) { // 全选
                this.getModel().setValue("sourcebilltype", "All", rowIndex);
            } else if (StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "Others")) { // 除去上述外
                this.getModel().setValue("sourcebilltype", "Others", rowIndex);
            } else { // 源单类型
                // Converted with `String.valueOf` so that it matches the string keys that the
                // builders store for each bill type id.
                String srcId = String.valueOf(mapItem.getSourceBillTypeId());
                this.getModel().setValue("sourcebilltype", srcId, rowIndex);

                if (sourceBillTypeItems.containsKey(srcId)) {
                    // Writes the caption back onto the rule's own map item, before its `toString`
                    // is taken for `billtypemapitemdesc` further down.
                    mapItem.setSourceBillTypeName(sourceBillTypeItems.get(srcId).getCaption().toString());
                } else { // 找不到的单据类型，显示为未知类型
                    // For an id that is not loaded, the caption becomes the id followed by the
                    // localized unknown-type suffix, for example "123" plus the suffix, and the
                    // item is added so that the row's value still has a combo entry.
                    String srcName = String.valueOf(mapItem.getSourceBillTypeId())
                            + ResManager.loadKDString("(未知类型)", "ConvertRuleEdit_12", BOS_DESIGNER_PLUGIN);
                    mapItem.setSourceBillTypeName(srcName);

                    ComboItem item = new ComboItem(new LocaleString(srcName), srcId);
                    sourceBillTypeItems.put(item.getId(), item);
                }
            }

            this.getModel().setValue("pushtype", mapItem.getPushType(), rowIndex);// 下推

            // A target bill type id of 0 is shown as an empty selection, and no combo item is
            // added for it.
            if (0 == Long.compare(0, mapItem.getTargetBillTypeId())) {
                this.getModel().setValue("targetbilltype", "", rowIndex);
            } else {
                // 目标单类型
                String targetId = String.valueOf(mapItem.getTargetBillTypeId());

                if (targetBillTypeItems.containsKey(targetId)) {
                    mapItem.setTargetBillTypeName(targetBillTypeItems.get(targetId).getCaption().toString());
                } else { // 找不到的单据类型，显示为未知类型
                    String targetName = String.valueOf(mapItem.getTargetBillTypeId())
                            + ResManager.loadKDString("(未知类型)", "ConvertRuleEdit_12", BOS_DESIGNER_PLUGIN);
                    mapItem.setTargetBillTypeName(targetName);

                    ComboItem item = new ComboItem(new LocaleString(targetName), targetId);
                    targetBillTypeItems.put(item.getId(), item);
                }

                // Set after the combo map may have gained an unknown-type entry for this id.
                this.getModel().setValue("targetbilltype", String.valueOf(mapItem.getTargetBillTypeId()), rowIndex);
            }
            // Taken after the source and target names have been written onto the item.
            this.getModel().setValue("billtypemapitemdesc", mapItem.toString(), rowIndex);
        }

        // 整列源单类型下拉
        ComboEdit sourceEditor = (ComboEdit) this.getView().getControl("sourcebilltype");
        sourceEditor.setComboItems(new ArrayList<>(sourceBillTypeItems.values()));

        // 整列目标单类型
        ComboEdit targetEditor = (ComboEdit) this.getView().getControl("targetbilltype");
        targetEditor.setComboItems(new ArrayList<>(targetBillTypeItems.values()));
    }

    /**
     * 生成基础字段映射关系
     */
    @SuppressWarnings("null")
    public void setFieldMapPolicy(ConvertRuleElement rule) {
        // 目标单
        MainEntityType targetMainType = this.getTgtMainType();

        // 源表头
        MainEntityType sourceMainType = this.getSrcMainType();

        // Without both entity types no rows can be built, so the grid is emptied and nothing else
        // is written.
        if (targetMainType == null || sourceMainType == null) {
            this.getModel().deleteEntryData("fieldmappolicy");
            return;
        }

        FieldMapPolicy policy = rule.getFieldMapPolicy();

        // 把映射的单据字段都弄进map中
        Map<String, FieldMapItem> fieldMaps = new HashMap<>(16);
        for (FieldMapItem item : policy.getFieldMaps()) {
            fieldMaps.put(item.getTargetFieldKey(), item);
        }

        // 支持转换的单据字段集合，做个基础的检查
        BillTreeBuildParameter billTreeBuildParameter = new BillTreeBuildParameter(targetMainType);

        // 所有字段个数
        int allFieldCount = 0;

        // 所有字段集合
        List<IDataEntityProperty> allFields = new ArrayList<>();

        // Scans the fields of every entity of the target. A field is kept only when it is an
        // `IFieldHandle` with `isConvertTote`, is accepted by
        // `EntityParseHelper.isSupportConvField` and is not flagged as a form field to hide.
        for (EntityType entityType : targetMainType.getAllEntities().values()) {
            for (IDataEntityProperty property : entityType.getFields().values()) {

                // 判断单据字段是否可转
                if (property instanceof IFieldHandle && ((IFieldHandle) property).isConvertTote()
                        && EntityParseHelper.isSupportConvField(targetMainType, property)
                        && !billTreeBuildParameter.isFormDisVisitField(property)) {
                    allFields.add(property);

                    // Always equals `allFields.size()`; it is used to size the grid.
                    allFieldCount++;
                }
            }
        }

        // 把字段排个序
        allFields.sort(new FieldSeqComparator(targetMainType));

        // 开始增行
        int rowCount = this.getModel().getEntryRowCount("fieldmappolicy");
        // Same resize pattern as the bill type grid: create the missing rows, or delete extra rows
        // from the end.
        if (rowCount < allFieldCount) {
            this.getModel().batchCreateNewEntryRow("fieldmappolicy", allFieldCount - rowCount);
        }

        if (rowCount > allFieldCount) {
            for (int rowIndex = rowCount - 1; rowIndex >= allFieldCount; rowIndex--) {
                this.getModel().deleteEntryRow("fieldmappolicy", rowIndex);
            }
        }

        // 开始填值
        int rowIndex = 0;
        for (IDataEntityProperty property : allFields) {
            // The cast assumes that every collected field is a `DynamicProperty`.
            DynamicProperty field = (DynamicProperty) property;

            String targetFieldKey = field.getName(); // 目标单据字段编码
            String targetFieldName = EntityParseHelper.buildPropFullCaption(property);

            this.getModel().setValue("ftargetfield", targetFieldKey, rowIndex);// 目标单据字段编码
            this.getModel().setValue("ftargetfieldname", targetFieldName, rowIndex);// 目标单据字段名称

            // Every convertible target field gets a row. Fields without a saved item get a fresh
            // `FieldMapItem`, so the row shows that item's default values. A saved item whose
            // target key is not among the collected fields gets no row.
            FieldMapItem item = fieldMaps.get(targetFieldKey);

            if (item != null) { // 已经关联过
                fillFieldMapRow(sourceMainType, item, rowIndex);
            } else { // 没有关联记录，默认插入一个空值
                FieldMapItem blankItem = new FieldMapItem();
                fillFieldMapRow(sourceMainType, blankItem, rowIndex);
            }

            rowIndex++;
        }
    }

    /**
     * 过滤条件获取
     */
    public void setFilterCondition(ConvertRuleElement rule) {
        // A fresh empty `FilterCondition` is used when none is stored, so that the grid is reset
        // rather than keeping the previous rule's filter. `setRule` does not call this method.
        FilterPolicy filterPolicy = rule.getFilterPolicy();

        FilterCondition filterCondition = null;
        if (filterPolicy.getCondition() != null && filterPolicy.getCondition().getFilterCondition() != null) {
            filterCondition = filterPolicy.getCondition().getFilterCondition();
        } else {
            filterCondition = new FilterCondition();
        }

        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergrid");
        filterGrid.SetValue(filterCondition);
    }

    /**
     * 过滤
     */
    public void setFilterPolicy(ConvertRuleElement rule) {
        FilterPolicy filterPolicy = rule.getFilterPolicy();

        // Writes only the filter description; the condition itself goes to the grid through
        // `setFilterCondition`.
        if (filterPolicy.getCondition().getDescription() == null) {
            getModel().setValue("filterdesc", null);
        } else {
            getModel().setValue("filterdesc", filterPolicy.getCondition().getDescription().toString());
        }
    }

    /**
     * 业务规则
     */

    private void setBizRulePolicy(ConvertRuleElement rule) {
        String entityKey = "bizrulepolicy";

        int rowCount = getModel().getEntryRowCount(entityKey);

        BizRulePolicy policy = rule.getBizRulePolicy();
        // With no actions the whole grid is cleared. Otherwise rows are added or trimmed from the
        // end; for example, 4 rows and 2 actions deletes rows 3 and then 2.
        if (policy.getActions().size() == 0) {
            getModel().deleteEntryData(entityKey);
        } else if (policy.getActions().size() > rowCount) {
            getModel().batchCreateNewEntryRow(entityKey, policy.getActions().size() - rowCount);
        } else {
            for (int i = rowCount; i > policy.getActions().size(); i--) {
                getModel().deleteEntryRow(entityKey, i - 1);
            }
        }

        // Sorts a copy, so the policy's own action list keeps its order; `List.sort` is stable, so
        // actions with equal seq keep their relative order.
        List<CRBizRuleElement> bizRules = new ArrayList<>();
        bizRules.addAll(policy.getActions());
        bizRules.sort(new Comparator<CRBizRuleElement>() {
            @Override
            public int compare(CRBizRuleElement o1, CRBizRuleElement o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                }
                if (o1.getSeq() > o2.getSeq()) {
                    return 1;
                }
                return 0;
            }
        });

        // 填值
        int i = 0;
        for (CRBizRuleElement bizRule : bizRules) {
            getModel().setValue("br_enabled", bizRule.isEnabled(), i);
            // The full rule is kept as JSON in the row, while only its enabled flag and
            // description are shown in separate fields.
            getModel().setValue("br_bizruleitem", SerializationUtils.toJsonString(bizRule), i);
            getModel().setValue("br_bizruledesc", bizRule.getDescription().toString(), i);
            i++;
        }
    }

    /**
     * 插件界面
     */
    private void setPluginPolicy(ConvertRuleElement rule) {
        String entityKey = "pluginpolicy";

        int rowCount = getModel().getEntryRowCount(entityKey);

        PlugInPolicy policy = rule.getPlugInPolicy();
        int plugCount = policy.getPlugins().size();
        // Same sizing rules as the business rule grid: clear it when there are no plugins,
        // otherwise add rows or trim from the end.
        if (plugCount == 0) {
            getModel().deleteEntryData(entityKey);
        } else if (plugCount > rowCount) {
            getModel().batchCreateNewEntryRow(entityKey, plugCount - rowCount);
        } else {
            for (int i = rowCount; i > plugCount; i--) {
                getModel().deleteEntryRow(entityKey, i - 1);
            }
        }

        List<CRPlugin> crPlugins = new ArrayList<>();
        // Copied before sorting by ascending seq, so the policy's plugin list is not reordered.
        crPlugins.addAll(policy.getPlugins());
        crPlugins.sort(new Comparator<CRPlugin>() {
            @Override
            public int compare(CRPlugin o1, CRPlugin o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                }
                if (o1.getSeq() > o2.getSeq()) {
                    return 1;
                }
                return 0;
            }
        });

        int i = 0;
        for (CRPlugin crPlugin : crPlugins) {
            getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), i);
            // The type is stored as its string form. The whole plugin is also kept as JSON in
            // `f_pl_plugin`.
            getModel().setValue("f_pl_type", String.valueOf(crPlugin.getType()), i);
            getModel().setValue("f_pl_classname", crPlugin.getClassName(), i);
            getModel().setValue("f_pl_plugin", SerializationUtils.toJsonString(crPlugin), i);

            i++;
        }
    }

    /**
     * 切换目标单关联主实体
     */
    public void changeTgtLinkEntity(String entityKey) {
        // Cleared first so that a sub-entry key belonging to the previous main entity never
        // survives the switch.
        this.getModel().setValue("ftargetsubentrykey", "");

        // A blank main entity hides the sub-entry field and returns before the combo is rebuilt,
        // so the combo keeps its old items.
        if (StringUtils.isBlank(entityKey)) {
            this.getView().setVisible(false, "ftargetsubentrykey");
            return;
        }

        List<SubEntryType> subEntrys = new ArrayList<SubEntryType>();
        if (this.getTgtMainType() != null) {
            // Reads the field directly; the getter call in the condition has just filled it.
            for (EntityType entity : this.tgtMainType.getAllEntities().values()) {
                // Collects sub-entries whose parent entity's name equals the chosen key, ignoring
                // case.
                if (entity instanceof SubEntryType && entity.getParent() != null
                        && entity.getParent().getName().equalsIgnoreCase(entityKey)) {
                    subEntrys.add((SubEntryType) entity);
                }
            }
        }

        // The field is shown only when at least one sub-entry exists.
        if (subEntrys.size() == 0) {
            this.view.setVisible(false, "ftargetsubentrykey");
        } else {
            this.view.setVisible(true, "ftargetsubentrykey");
        }

        // The combo is rebuilt even when hidden, then holding only the blank item.
        fillLinkSubEntityCombo("ftargetsubentrykey", subEntrys);
    }

    /**
     * 切换源单关联主实体
     */
    public void changeSrcLinkEntity(String entityKey) {
        this.getModel().setValue("fsourcesubentrykey", "");

        if (StringUtils.isBlank(entityKey)) {
            this.getView().setVisible(false, "fsourcesubentrykey");
            return;
        }

        List<SubEntryType> subEntrys = new ArrayList<SubEntryType>();
        // Mirrors `changeTgtLinkEntity` for the source bill, using the source type and
        // `fsourcesubentrykey`.
        if (this.getSrcMainType() != null) {
            for (EntityType entity : this.srcMainType.getAllEntities().values()) {
                if (entity instanceof SubEntryType && entity.getParent() != null
                        && entity.getParent().getName().equalsIgnoreCase(entityKey)) {
                    subEntrys.add((SubEntryType) entity);
                }
            }
        }

        if (subEntrys.size() == 0) {
            this.view.setVisible(false, "fsourcesubentrykey");
        } else {
            this.view.setVisible(true, "fsourcesubentrykey");
        }

        fillLinkSubEntityCombo("fsourcesubentrykey", subEntrys);
    }

    /**
     * 填关联主实体下拉
     */
    public void fillLinkEntityCombo() {

        // Fills the target entity combo, the source entity combo and the source layout combo. It
        // does not touch the sub-entry combos, which depend on the chosen main entity.
        fillTgtLinkEntityCombo();

        fillSrcLinkEntityCombo();

        fillSrcLayoutCombo();
    }

    /**
     * 填源单关联主实体下拉
     */
    private void fillSrcLinkEntityCombo() {
        // 表头
        MainEntityType mainType = this.getSrcMainType();

        // 填实体下拉
        List<ComboItem> entryItems = buildEntryComboItems(mainType);

        // The source combo receives the same list shape as the target combo: a blank item, the
        // bill head and each qualifying entry.
        ComboEdit entryEditor = (ComboEdit) this.getView().getControl("fsourceentrykey");
        entryEditor.setComboItems(entryItems);
    }

    /**
     * 填源单布局下拉
     */
    private void fillSrcLayoutCombo() {
        // 表头
        MainEntityType mainType = this.getSrcMainType();

        // 布局下拉项
        List<ComboItem> comboItems = new ArrayList<>();

        // With no source type the layout editor gets an empty list.
        if (mainType != null) {
            // 默认布局
            ComboItem defItem = new ComboItem(
                    new LocaleString(ResManager.loadKDString("默认布局", "ConvertRuleEdit_13", BOS_DESIGNER_PLUGIN)),
                    mainType.getName());
            comboItems.add(defItem);

            // 查询源单实体的其他表单布局
            String sql = "select t0.fnumber, t1.fname " + "  from t_meta_formdesign t0 "
                    + "  left join t_meta_formdesign_l t1 on (t0.fid = t1.fid and t1.flocaleid = ?) "
                    + "  left join t_meta_entitydesign t2 on (t0.fentityid = t2.fid and t0.fnumber <> t2.fnumber) "
                    + " where t0.ftype <> ? " + "   and t2.fnumber = ? ";
            // The array order must follow the order of the `?` placeholders: locale, type, entity
            // number.
            SqlParameter[] sqlParams = new SqlParameter[3];
            sqlParams[0] = new SqlParameter(":FLocaleId", java.sql.Types.VARCHAR, Lang.get().toString());
            sqlParams[1] = new SqlParameter(":FType", java.sql.Types.VARCHAR, "2");
            sqlParams[2] = new SqlParameter(":FNumber", java.sql.Types.VARCHAR, mainType.getName());

            // 读取布局编码和名称
            ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {

                @Override
                public Boolean handle(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        String number = rs.getString(1);
                        String name = rs.getString(2);
                        ComboItem item = new ComboItem(new LocaleString(name), number);
                        comboItems.add(item);
                    }
                    return true;
                }

            };

            DB.query(DBRoute.meta, sql, sqlParams, action);
        }

        ComboEdit editor = (ComboEdit) this.getView().getControl("fsourcelayout");
        // Guarded because the form may lack the layout control; when it does, the built list is
        // dropped.
        if (editor != null) {
            editor.setComboItems(comboItems);
        }
    }

    /**
     * 填目标单关联主实体下拉
     */
    private void fillTgtLinkEntityCombo() {
        // 表头
        MainEntityType mainType = this.getTgtMainType();

        // 填实体下拉
        List<ComboItem> entryItems = buildEntryComboItems(mainType);

        ComboEdit entryEditor = (ComboEdit) this.getView().getControl("ftargetentrykey");
        entryEditor.setComboItems(entryItems);
    }

    /**
     * 填子记录集下拉
     */
    private void fillLinkSubEntityCombo(String comboFldKey, List<SubEntryType> subEntrys) {
        List<ComboItem> subEntryItems = new ArrayList<ComboItem>(10);

        // A leading blank item lets the user choose no sub-entry, and matches the "" value that
        // `changeTgtLinkEntity` and `changeSrcLinkEntity` write.
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        subEntryItems.add(blankItem);

        for (EntityType entity : subEntrys) {
            ComboItem subEntryItem = new ComboItem();
            subEntryItem.setValue(entity.getName());
            subEntryItem.setCaption(entity.getDisplayName());
            subEntryItems.add(subEntryItem);
        }

        ComboEdit subEntryEditor = (ComboEdit) this.getView().getControl(comboFldKey);
        subEntryEditor.setComboItems(subEntryItems);
    }

    /**
     * 关联实体下拉项
     */
    private List<ComboItem> buildEntryComboItems(MainEntityType mainType) {
        // The result always starts with a blank item. When a type is given, a bill head item
        // valued with the main entity's name follows, then one item per `EntryType` that is not a
        // `LinkEntryType`.
        List<ComboItem> entryItems = new ArrayList<>();
        String currLCId = Lang.get().toString();

        // 空行
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        entryItems.add(blankItem);

        // 表体项
        if (mainType != null) {
            Map<String, EntityType> entitys = mainType.getAllEntities();

            ComboItem headItem = new ComboItem();
            headItem.setValue(mainType.getName());
            // The caption is given only for the current language id.
            headItem.setCaption(new LocaleString(currLCId,
                    ResManager.loadKDString("单据头", "ConvertRuleEdit_14", BOS_DESIGNER_PLUGIN)));

            entryItems.add(headItem);

            for (EntityType entity : entitys.values()) {
                // 排除关联单据体
                if (entity instanceof LinkEntryType) {
                    continue;
                }

                if (!(entity instanceof EntryType)) {
                    continue;
                }

                ComboItem entryItem = new ComboItem();
                entryItem.setValue(entity.getName());
                entryItem.setCaption(entity.getDisplayName());
                entryItems.add(entryItem);
            }
        }

        return entryItems;
    }

    /**
     * 取得单据上的单据类型字段属性
     */
    public BillTypeProp getBillTypeProp(MainEntityType mainType) {
        // Returns the first `BillTypeProp` among the main type's direct properties, or null when
        // the type is null or has none.
        if (mainType == null) {
            return null;
        }
        for (IDataEntityProperty property : mainType.getProperties()) {
            if (property instanceof BillTypeProp) {
                return (BillTypeProp) property;
            }
        }

        return null;
    }

    /**
     * 源单类型
     */
    public Map<String, ComboItem> buildSourceBillTypeItems() {
        // Insertion order is kept, so "All" and "Others" come first and the bill types follow in
        // load order. Keys are the item values, so a repeated id replaces the earlier item.
        Map<String, ComboItem> allSourceItems = new LinkedHashMap<>(16);
        // 首选项
        ComboItem all = new ComboItem(
                new LocaleString(ResManager.loadKDString("全部类型", "ConvertRuleEdit_15", BOS_DESIGNER_PLUGIN)), "All");
        allSourceItems.put(all.getValue(), all);

        ComboItem other = new ComboItem(
                new LocaleString(ResManager.loadKDString("上述类型之外", "ConvertRuleEdit_16", BOS_DESIGNER_PLUGIN)), "Others");
        allSourceItems.put(other.getValue(), other);

        // 单据类型
        Map<Object, DynamicObject> objs = new HashMap<>();
        if (getSrcMainType() != null) {
            objs = loadBillTypeObjs(srcMainType.getName());
        }

        for (DynamicObject obj : objs.values()) {
            // For example, a bill type whose `enable` is anything but "1" shows its name plus the
            // localized disabled suffix; such types stay selectable.
            String enable = obj.getString(ENABLE);
            String id = String.valueOf(obj.getPkValue());
            String name = obj.get("name").toString();
            if (!StringUtils.equals("1", enable)) {
                name = name + ResManager.loadKDString("(已禁用)", "ConvertRuleEdit_17", BOS_DESIGNER_PLUGIN);
            }

            ComboItem item = new ComboItem(new LocaleString(name), id);
            allSourceItems.put(item.getValue(), item);
        }

        return allSourceItems;
    }

    /**
     * 目标单据类型
     */
    public Map<String, ComboItem> buildTargetBillTypeItems() {
        // Same as the source list but without the "All" and "Others" entries, which are offered
        // only on the source side.
        Map<String, ComboItem> allTargetItems = new LinkedHashMap<>(16);
        // 单据类型
        Map<Object, DynamicObject> objs = new HashMap<>(16);
        if (getTgtMainType() != null) {
            objs = loadBillTypeObjs(tgtMainType.getName());
        }

        for (DynamicObject obj : objs.values()) {
            String enable = obj.getString(ENABLE);
            String id = String.valueOf(obj.getPkValue());
            String name = obj.get("name").toString();
            if (!StringUtils.equals("1", enable)) {
                name = name + ResManager.loadKDString("(已禁用)", "ConvertRuleEdit_17", BOS_DESIGNER_PLUGIN);
            }

            ComboItem item = new ComboItem(new LocaleString(name), id);
            allTargetItems.put(item.getValue(), item);
        }

        return allTargetItems;
    }

    /**
     * 取得单据类型
     */
    public Map<Object, DynamicObject> loadBillTypeObjs(String entityNumber) {
        // One filter, billformid equal to the entity number, run against `bos_billtype` through
        // the business data cache; the result map is keyed by primary key.
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("billformid", "=", entityNumber);

        return BusinessDataServiceHelper.loadFromCache("bos_billtype", "id, number, name, status, enable, isdefault",
                filters);
    }

    /**
     * 填充过滤字段
     */
    public void fillFilterGridFields() {
        // Without a source type the grid is left as it is.
        MainEntityType mainType = this.getSrcMainType();
        if (mainType == null) {
            return;
        }

        FilterFieldBuildOption option = new FilterFieldBuildOption();
        option.setCompatibleProductMode(true);

        List<Map<String, Object>> cols = FormTreeBuilder.buildFilterColumns(mainType, option);

        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergrid");
        // The entity number is set before the columns that were built from the same source type.
        filterGrid.setEntityNumber(mainType.getName());

        filterGrid.setFilterColumns(cols);
    }

    /**
     * 分单合并
     */
    public void setGroupBy(ConvertRuleElement rule) {
        // A rule without a source entity number leaves the group-by section as it is.
        if (StringUtils.isBlank(rule.getSourceEntityNumber())) {
            return;
        }

        GroupByPolicy byPolicy = rule.getGroupByPolicy();

        // 按单据
        String billField = StringUtils.isBlank(byPolicy.getGroupByMode())
                ? String.valueOf(GroupByMode.OneToOne.getValue())
                : String.valueOf(byPolicy.getGroupByMode().getValue());
        // Each combo setter also fires `groupByChanged` on a `FieldEventHandler`, so each mode is
        // written before its grid is filled.
        this.fillGroupBillCombo(billField);

        // 按主单据体
        String entryField = StringUtils.isBlank(byPolicy.getGroupByMode2())
                ? String.valueOf(GroupByMode.OneToOne.getValue())
                : String.valueOf(byPolicy.getGroupByMode2().getValue());
        this.fillGroupEntryCombo(entryField);

        // 按子单据体
        String subEntryField = StringUtils.isBlank(byPolicy.getGroupByMode3())
                ? String.valueOf(GroupByMode.OneToOne.getValue())
                : String.valueOf(byPolicy.getGroupByMode3().getValue());
        this.fillGroupSubEntryCombo(subEntryField);

        // Each level has its own grid, key column and caption column, filled from that level's
        // comma-separated field list.
        this.fillGroupEntry("g_billentry", "g_billentrykey", "g_billentryname", byPolicy.getGroupByField());
        this.fillGroupEntry("g_entry", "g_entrykey", "g_entryname", byPolicy.getGroupByField2());
        this.fillGroupEntry("g_subentry", "g_subentrykey", "g_subentryname", byPolicy.getGroupByField3());
    }

    /**
     * 分组字段单据体
     */
    public void fillGroupEntry(String entryKey, String fieldKey, String fieldName, String groupByField) {
        IDataModel model = this.getModel();
        MainEntityType srcMainType = this.getSrcMainType();

        int rowCount = model.getEntryRowCount(entryKey);
        // For example, "a,,b" splits into "a", "" and "b"; the blank piece is dropped, so 2 rows
        // are needed. A null list yields 0 rows.
        String[] keys = (groupByField == null) ? new String[] {} : groupByField.split(",");

        // 去掉空的分组字段
        List<String> keyList = new ArrayList<>();
        for (String key : keys) {
            if (StringUtils.isNotBlank(key)) {
                keyList.add(key);
            }
        }
        // When the row count already equals the key count, the delete loop runs zero times.
        if (rowCount < keyList.size()) {
            model.batchCreateNewEntryRow(entryKey, keyList.size() - rowCount);
        } else {
            for (int row = rowCount - 1; row >= keyList.size(); row--) {
                model.deleteEntryRow(entryKey, row);
            }
        }

        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            // The caption is built from the source type (the local variable shadows the field); a
            // blank caption falls back to the raw key so that the row is never unlabeled.
            String fieldCaption = EntityParseHelper.buildPropFullCaption(srcMainType, key);
            if (StringUtils.isBlank(fieldCaption)) {
                fieldCaption = key;
            }
            model.setValue(fieldKey, key, i);
            model.setValue(fieldName, fieldCaption, i);
        }
    }

    /**
     * 按单据字段下拉
     */
    public void fillGroupBillCombo(String value) {
        // 分单设置
        this.getModel().setValue("g_billcombo", value);

        // 处理显隐事件
        FieldEventHandler eventHandler = new FieldEventHandler(view, this.plugin);
        // A new handler is made per call; passing the combo key lets it react for that level only.
        eventHandler.groupByChanged("g_billcombo");
    }

    /**
     * 按主单据体分组下拉
     */
    public void fillGroupEntryCombo(String value) {
        // 显示设置
        this.getModel().setValue("g_entrycombo", value);

        // 处理显隐事件
        FieldEventHandler eventHandler = new FieldEventHandler(view, this.plugin);
        eventHandler.groupByChanged("g_entrycombo");
    }

    /**
     * 按子单据体分组下拉
     */
    public void fillGroupSubEntryCombo(String value) {
        // 显示设置
        this.getModel().setValue("g_subentrycombo", value);

        // 处理显隐事件
        FieldEventHandler eventHandler = new FieldEventHandler(view, this.plugin);
        eventHandler.groupByChanged("g_subentrycombo");

    }

    /**
     * 填字段映射行信息
     */
    private void fillFieldMapRow(MainEntityType sourceMainType, FieldMapItem fieldMapItem, int rowIndex) {

        // 取值
        this.getModel().setValue("fconverttype", String.valueOf(fieldMapItem.getFieldConvertType().getValue()),
                rowIndex);

        // 合并
        this.getModel().setValue("fsumtype", String.valueOf(fieldMapItem.getFieldSumType().getValue()), rowIndex);

        // Source-field mapping shows the source key and its caption, and blanks the formula pair.
        // A blank key gives an empty caption without any lookup.
        if (fieldMapItem.getFieldConvertType() == FieldConvertType.SourceField) {
            String sourceFieldKey = fieldMapItem.getSourceFieldKey();
            String sourceFieldName = StringUtils.isBlank(sourceFieldKey) ? ""
                    : EntityParseHelper.buildPropFullCaption(sourceMainType, fieldMapItem.getSourceFieldKey());

            this.getModel().setValue("fsourcefield", sourceFieldKey, rowIndex);
            this.getModel().setValue("fsourcefieldname", sourceFieldName, rowIndex);

            this.getModel().setValue("ffieldformula", "", rowIndex);
            this.getModel().setValue("ffieldformuladesc", "", rowIndex);
        } else {
            // Any other convert type clears the source pair. The formula pair then takes the JSON
            // and description that match the type: `getExprDesc` for `Formula`, `getDescription`
            // for `ByCondition`, `getExprTran` for `CONSTANT`, or empty strings when that part is
            // null.
            this.getModel().setValue("fsourcefield", "", rowIndex);
            this.getModel().setValue("fsourcefieldname", "", rowIndex);

            if (fieldMapItem.getFieldConvertType() == FieldConvertType.Formula) {
                if (fieldMapItem.getFormula() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    String formula = SerializationUtils.toJsonString(fieldMapItem.getFormula());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getFormula().getExprDesc(), rowIndex);
                }
            } else if (fieldMapItem.getFieldConvertType() == FieldConvertType.ByCondition) {
                if (fieldMapItem.getValByConditions() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    String formula = SerializationUtils.toJsonString(fieldMapItem.getValByConditions());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getValByConditions().getDescription(),
                            rowIndex);
                }
            } else if (fieldMapItem.getFieldConvertType() == FieldConvertType.CONSTANT) {
                if (fieldMapItem.getConstant() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    String constant = SerializationUtils.toJsonString(fieldMapItem.getConstant());
                    this.getModel().setValue("ffieldformula", constant, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getConstant().getExprTran(), rowIndex);
                }
            }
        }

        // Written for every row whatever its convert type.
        this.getModel().setValue("fdrawfilter", fieldMapItem.isDrawFilter(), rowIndex); // 是否初始化过滤
        this.getModel().setValue("fdrawagainfilter", fieldMapItem.isDrawAgainFilter(), rowIndex); // 是否补充初始化过滤
    }

    /**
     * 自动匹配字段
     */
    public void autoMatchFields() {
        // Looks up both entity types again from `RuleCacheHelper` rather than using the cached
        // fields, and asks `GetRuleHelper` for the names of the link entities.
        GetRuleHelper getRuleHelper = new GetRuleHelper(this.getView(), this.plugin);

        // 源单
        String sourceEntityNumber = RuleCacheHelper.getSourceEntityNumber(this.getView());
        MainEntityType srcMainType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);

        // 源单关联实体
        HashSet<String> srcLinkEntitys = getRuleHelper.getSourceLinkEntitys();

        // 目标单
        String targetEntityNumber = RuleCacheHelper.getTargetEntityNumber(this.getView());
        MainEntityType tgtMainType = EntityMetadataCache.getDataEntityType(targetEntityNumber);

        // 目标单关联实体
        HashSet<String> tgtLinkEntitys = getRuleHelper.getTargetLinkEntitys();

        // 当前行
        int rowCount = this.getModel().getEntryRowCount("fieldmappolicy");
        // Only unset source-field rows are filled. The same key must exist in the source, both
        // fields must sit in their side's link entities, the source field must be an instance of
        // the target field's class and must have a non-blank alias. For example, target "qty" in a
        // link entry maps to source "qty" of the same class with an alias.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // 如果是转源单字段，源单字段不为空，则不自动匹配
            String sourceFieldKey = (String) this.getModel().getValue("fsourcefield", rowIndex);// 源单字段编码
            if (StringUtils.isNotBlank(sourceFieldKey)) {
                continue;
            }

            // Parses the string that `fillFieldMapRow` wrote from the enum value, so it compares
            // directly with `FieldConvertType.SourceField.getValue()`.
            int convertType = Integer.parseInt((String) this.getModel().getValue("fconverttype", rowIndex));
            if (convertType != FieldConvertType.SourceField.getValue()) {
                continue;
            }

            // 目标单据字段
            String targetFieldKey = (String) this.getModel().getValue("ftargetfield", rowIndex);// 单据字段编码
            DynamicProperty targetField = (DynamicProperty) tgtMainType.findProperty(targetFieldKey);

            // 如果不是目标单据字段（关联实体或根实体字段），不自动匹配
            if (targetField == null || !tgtLinkEntitys.contains(targetField.getParent().getName())) {
                continue;
            }

            // 检查是否支持自动匹配字段
            if (!EntityParseHelper.isSupportAutoBatch(tgtMainType, targetField)) {
                continue;
            }

            // 用相同字段编码在源单中找
            DynamicProperty sourceField = (DynamicProperty) srcMainType.findProperty(targetFieldKey);

            // 源单中没有找到，不自动匹配
            if (sourceField == null) {
                continue;
            }

            // 如果字段不是源单关联实体字段（关联实体或根实体字段），不自动匹配
            if (!srcLinkEntitys.contains(sourceField.getParent().getName())) {
                continue;
            }

            // 字段类型不同，不自动匹配；字段类型相同，没有别名，不自动匹配
            if (!targetField.getClass().isInstance(sourceField) || StringUtils.isBlank(sourceField.getAlias())) {
                continue;
            }

            // 源单字段
            String sourceFieldName = EntityParseHelper.buildPropFullCaption(sourceField);
            // Only these two columns change; convert type, sum type and filter flags stay as they
            // were.
            this.getModel().setValue("fsourcefield", sourceField.getName(), rowIndex);// 源单字段编码
            this.getModel().setValue("fsourcefieldname", sourceFieldName, rowIndex);// 源单字段名称
        }
    }

    /**
     * 清理源单字段
     */
    public void clearSourceField(int row) {
        // Clears both the key and its caption so that the row shows no source field.
        this.getModel().setValue("fsourcefield", "", row);
        this.getModel().setValue("fsourcefieldname", "", row);
    }

    /**
     * 帮助信息
     */
    public static void setHelpText(IFormView view) {
        // Builds eight help texts, one per designer section, each line ending in "\r\n", and
        // writes each to its own `fhelp_` field. It also sets the text of the label for rules
        // published by another developer.
        IDataModel model = view.getModel();
        // 基本信息
        StringBuilder baseTip = new StringBuilder();
        baseTip.append(ResManager.loadKDString("基本信息：", "ConvertRuleEdit_18", BOS_DESIGNER_PLUGIN)).append("\r\n");
        baseTip.append(ResManager.loadKDString("两个单据之间可以配置多个规则，按启动条件自动选择；", "ConvertRuleEdit_19", BOS_DESIGNER_PLUGIN))
                .append("\r\n");
        baseTip.append(ResManager.loadKDString("实际运行时，只会选择勾选了启用选项的规则；", "ConvertRuleEdit_20", BOS_DESIGNER_PLUGIN))
                .append("\r\n");
        baseTip.append(ResManager.loadKDString("两个单据之间，只能选择一个默认规则；", "ConvertRuleEdit_21", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        // 关联主实体
        StringBuilder linkEntityTip = new StringBuilder();
        linkEntityTip.append(ResManager.loadKDString("关联主实体：", "ConvertRuleEdit_22", BOS_DESIGNER_PLUGIN)).append("\r\n");
        linkEntityTip.append(ResManager.loadKDString("系统只会记录源单到目标单，两个关联主实体之间的关联关系！", "ConvertRuleEdit_23", BOS_DESIGNER_PLUGIN))
                .append("\r\n");
        linkEntityTip.append(ResManager.loadKDString("数据反写、追查，都需要依赖于关联关系；", "ConvertRuleEdit_24", BOS_DESIGNER_PLUGIN)).append("\r\n");
        linkEntityTip.append(ResManager.loadKDString("如果关联主实体配置失误，会导致反写、追查不正确，请合理设置！", "ConvertRuleEdit_25", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        // 单据类型映射
        StringBuilder billTypeMapTip = new StringBuilder();
        billTypeMapTip.append(ResManager.loadKDString("单据类型映射：", "ConvertRuleEdit_26", BOS_DESIGNER_PLUGIN)).append("\r\n");
        billTypeMapTip.append(ResManager.loadKDString("配置源单与目标单，单据类型之间的转换关系；", "ConvertRuleEdit_27", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        // 字段映射关系
        StringBuilder fieldMapTip = new StringBuilder();
        fieldMapTip.append(ResManager.loadKDString("字段映射关系：", "ConvertRuleEdit_28", BOS_DESIGNER_PLUGIN)).append("\r\n");
        fieldMapTip.append(ResManager.loadKDString("取值：配置以何种方式到源单取数，直接取源单字段值、取计算公式值、按条件取计算公式值；",
                "ConvertRuleEdit_29", BOS_DESIGNER_PLUGIN)).append("\r\n");
        fieldMapTip.append(ResManager.loadKDString("合并：源单多行合并生成一行目标单行时，字段值汇总模式；", "ConvertRuleEdit_30", BOS_DESIGNER_PLUGIN))
                .append("\r\n");
        fieldMapTip.append(ResManager.loadKDString("过滤：选单时，是否按此字段值过滤源单数据行；", "ConvertRuleEdit_31", BOS_DESIGNER_PLUGIN)).append("\r\n");
        fieldMapTip.append(ResManager.loadKDString("追加时过滤：再次选单时，是否按此字段过滤，从而确保多次选单，数据范围一致；", "ConvertRuleEdit_32", BOS_DESIGNER_PLUGIN))
                .append("\r\n");
        fieldMapTip.append(ResManager.loadKDString("取值常量支持类型：基础资料、下拉列表；", "ConvertRuleEdit_33", BOS_DESIGNER_PLUGIN)).append("\r\n");

        // 分单合并
        StringBuilder groupByTip = new StringBuilder();
        groupByTip.append(ResManager.loadKDString("分单合并：", "ConvertRuleEdit_34", BOS_DESIGNER_PLUGIN)).append("\r\n");
        groupByTip.append(ResManager.loadKDString("按分单选项，把源单拆分成不同的目标单；", "ConvertRuleEdit_35", BOS_DESIGNER_PLUGIN)).append("\r\n");
        groupByTip.append(ResManager.loadKDString("按单据体行合并选项，把源单单据体行合并为目标单据体行；", "ConvertRuleEdit_36", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        // 过滤条件
        StringBuilder filterTip = new StringBuilder();
        filterTip.append(ResManager.loadKDString("条件：", "ConvertRuleEdit_37", BOS_DESIGNER_PLUGIN)).append("\r\n");
        filterTip.append(ResManager.loadKDString(
                "下推时，只会把符合条件的源单数据行，下推为目标单；不符合条件的源单行，会自动排除；", "ConvertRuleEdit_38",
                BOS_DESIGNER_PLUGIN)).append("\r\n");
        filterTip.append(ResManager.loadKDString("选单时，在源单数据列表中，只会列出符合条件的数据行", "ConvertRuleEdit_39", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        // 插件
        StringBuilder plugTip = new StringBuilder();
        plugTip.append(ResManager.loadKDString("插件：", "ConvertRuleEdit_40", BOS_DESIGNER_PLUGIN)).append("\r\n");
        plugTip.append(ResManager.loadKDString("可以开发单据转换插件，控制单据下推过程；", "ConvertRuleEdit_41", BOS_DESIGNER_PLUGIN)).append("\r\n");
        plugTip.append(ResManager.loadKDString("开发的插件，需要在此注册，才会在运行时被启用；", "ConvertRuleEdit_42", BOS_DESIGNER_PLUGIN)).append("\r\n");

        // 业务规则
        StringBuilder updateDataTip = new StringBuilder();
        updateDataTip.append(ResManager.loadKDString("业务规则：", "ConvertRuleEdit_43", BOS_DESIGNER_PLUGIN)).append("\r\n");
        updateDataTip.append(ResManager.loadKDString("配置服务，对携带完毕的目标单数据进一步处理；", "ConvertRuleEdit_44", BOS_DESIGNER_PLUGIN))
                .append("\r\n");

        model.setValue("fhelp_base", baseTip.toString());
        model.setValue("fhelp_link", linkEntityTip.toString());
        model.setValue("fhelp_billtypemap", billTypeMapTip.toString());
        model.setValue("fhelp_fieldmap", fieldMapTip.toString());
        model.setValue("fhelp_groupby", groupByTip.toString());
        model.setValue("fhelp_filter", filterTip.toString());
        model.setValue("fhelp_bizrule", updateDataTip.toString());
        model.setValue("fhelp_plug", plugTip.toString());

        // 其他开发商发布规则的提示
        Label lblIsv = (Label) view.getControl("lblisv");
        // Sets only the label's text; this method does not decide whether the label is shown.
        lblIsv.setText(ResManager.loadKDString("本规则由其他开发商发布，请勿直接改动；可以扩展一个新分支后修改",
                "ConvertRuleEdit_45", BOS_DESIGNER_PLUGIN));
    }
}
