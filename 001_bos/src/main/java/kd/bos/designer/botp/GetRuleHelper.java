/*
 * Reads the settings of a conversion-rule designer form from its data model and filter control,
 * and writes them into a ConvertRuleElement. getRule is the entry point. It loads the base info
 * first and stops there if either entity number on the rule is blank. Otherwise it fills the link,
 * bill type map, field map, group-by, filter, business rule and plugin policies in that order. The
 * list-based policies are cleared and rebuilt from grid rows, so repeated calls on one rule do not
 * pile up duplicates. Two further public methods collect the entity and entry keys linked on the
 * target or source side.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 从界面上获取单据转换规则各个部分的内容
 */
class GetRuleHelper {
    /**
     * The form view whose model and controls every reader in this helper uses. It is set once in
     * the constructor.
     */
    private IFormView view;
    private AbstractFormPlugin plugin;

    public GetRuleHelper(IFormView view, AbstractFormPlugin plugin) {
        this.view = view;
        this.plugin = plugin;
    }

    private IFormView getView() {
        return this.view;
    }

    private IDataModel getModel() {
        return this.view.getModel();
    }

    /**
     * Fills the passed rule in place and returns that same instance.
     */
    public ConvertRuleElement getRule(ConvertRuleElement rule) {
        // Fetches the model's data entity with the flag true before any field is read. The
        // returned object is not kept.
        getModel().getDataEntity(true);

        getBaseInfo(rule);

        // The entity numbers tested here are already on the rule, because getBaseInfo does not set
        // them. If either is blank, every other policy is left exactly as the caller supplied it.
        if (StringUtils.isBlank(rule.getSourceEntityNumber()) || StringUtils.isBlank(rule.getTargetEntityNumber())) { return rule; }
        getLinkEntryPolicy(rule);
        getBillTypeMapPolicy(rule);
        getFieldMapPolicy(rule);
        getGroupByPolicy(rule);
        getFilterPolicyPolicy(rule);
        getBizRulePolicy(rule);
        getPluginPolicy(rule);
        return rule;
    }

    /**
     * The name is written only for the current request language, so texts already stored for other
     * locales stay in the LocaleString.
     */
    private void getBaseInfo(ConvertRuleElement rule) {
        String localeId = RequestContext.get().getLang().toString();
        if (rule.getName() == null) {
            rule.setName(new LocaleString());
        }
        rule.getName().setItem(localeId, (String) getModel().getValue("fname"));

        rule.setDefRule((Boolean) getModel().getValue("fdefault"));
        rule.setEnabled((Boolean) getModel().getValue("fenabled"));
        rule.setVisibled((Boolean) getModel().getValue("fvisibled"));

        // The value goes through toString and parseBoolean, so either a Boolean or a string works.
        // Only a case-insensitive "true" gives true.
        rule.setAutoSave(Boolean.parseBoolean(getModel().getValue("fautosave").toString()));
        String runConditionJson = (String) getModel().getValue("fruncondition");
        // A blank condition JSON clears any run condition the rule already had instead of keeping
        // it.
        if (StringUtils.isBlank(runConditionJson)) {
            rule.setRunCondition(null);
        } else {
            CRCondition condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
            rule.setRunCondition(condition);
        }
    }

    /**
     * Copies the source and target entry keys and the source layout verbatim from the form onto
     * the rule's existing link policy.
     */
    private void getLinkEntryPolicy(ConvertRuleElement rule) {
        String targetLinkEntry = (String) getModel().getValue("ftargetentrykey");
        String targetLinkSubEntry = (String) getModel().getValue("ftargetsubentrykey");

        String sourceLinkEntry = (String) getModel().getValue("fsourceentrykey");
        String sourceLinkSubEntry = (String) getModel().getValue("fsourcesubentrykey");

        String sourceLayout = (String) getModel().getValue("fsourcelayout");

        boolean linkRecord = (Boolean) getModel().getValue("flinkrecord");

        LinkEntityPolicy policy = rule.getLinkEntityPolicy();
        policy.setTargetEntryKey(targetLinkEntry);
        policy.setTargetSubEntryKey(targetLinkSubEntry);
        policy.setSourceEntryKey(sourceLinkEntry);
        policy.setSourceSubEntryKey(sourceLinkSubEntry);
        policy.setSourceLayout(sourceLayout);

        // A checked link-record box keeps link records (Link). An unchecked one only copies data
        // (OnlyCopy).
        if (linkRecord) {
            policy.setLinkRecordType(LinkRecordType.Link);
        } else {
            policy.setLinkRecordType(LinkRecordType.OnlyCopy);
        }
    }

    /**
     * Rebuilds the bill type map from the grid. Seq counts from 1 in grid order and does not
     * depend on the stored item id.
     */
    public void getBillTypeMapPolicy(ConvertRuleElement rule) {
        BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
        policy.getItems().clear();
        DynamicObjectCollection rows = getModel().getEntryEntity("billtypemappolicy");
        int seq = 1;
        for (DynamicObject row : rows) {
            BillTypeMapItem mapItem = new BillTypeMapItem();
            mapItem.setId(row.getString("billtypemapitemid"));
            mapItem.setSeq(seq);

            // 设置源单类型
            String sourceType = row.getString("sourcebilltype");
            // Examples: "all" in any case gives type All with id 0, "123" gives Spec with id 123,
            // and blank gives Spec with id 0. Any other non-numeric text reaches Long.parseLong
            // and throws NumberFormatException.
            if (StringUtils.equalsIgnoreCase(sourceType, "All")) {
                mapItem.setSourceType("All");
                mapItem.setSourceBillTypeId(0L);
            } else if (StringUtils.equalsIgnoreCase(sourceType, "Others")) {
                mapItem.setSourceType("Others");
                mapItem.setSourceBillTypeId(0L);
            } else if (StringUtils.isNotBlank(sourceType)) {
                mapItem.setSourceType("Spec");
                mapItem.setSourceBillTypeId(Long.parseLong(sourceType));
            } else {
                mapItem.setSourceType("Spec");
                mapItem.setSourceBillTypeId(0L);
            }

            // 设置目标单类型
            String pushType = row.getString("pushtype");
            String targetBillTypeId = row.getString("targetbilltype");
            mapItem.setPushType(pushType);
            // The target id is kept only when it is non-blank and the push type is Spec or NoSpec,
            // ignoring case. For example, push type "Spec" with "456" gives 456, while any other
            // push type gives 0.
            if (StringUtils.isBlank(targetBillTypeId)) {
                mapItem.setTargetBillTypeId(0L);
            } else if (StringUtils.equalsIgnoreCase(pushType, "Spec") || StringUtils.equalsIgnoreCase(pushType, "NoSpec")) {
                mapItem.setTargetBillTypeId(Long.parseLong(targetBillTypeId));
            } else {
                mapItem.setTargetBillTypeId(0L);
            }
            policy.getItems().add(mapItem);
            seq++;
        }

    }

    /**
     * Rebuilds the field mappings. A row is skipped when it has no target field, or when its
     * conversion type lacks its source field or formula JSON.
     */
    private void getFieldMapPolicy(ConvertRuleElement rule) {
        FieldMapPolicy policy = rule.getFieldMapPolicy();
        policy.getFieldMaps().clear();
        DynamicObjectCollection rows = getModel().getEntryEntity("fieldmappolicy");
        for (DynamicObject row : rows) {
            FieldMapItem item = new FieldMapItem();

            String targetFieldKey = row.getString("ftargetfield");
            if (StringUtils.isBlank(targetFieldKey)) {
                continue;
            }
            item.setTargetFieldKey(targetFieldKey);

            String convertTypeFldValue = row.getString("fconverttype");
            // A blank conversion type defaults to SourceField. A numeric code that matches none of
            // the four branches below still adds the item, with only the sum type and filter flags
            // set.
            int convertType = StringUtils.isBlank(convertTypeFldValue) ? FieldConvertType.SourceField.getValue() : Integer.parseInt(convertTypeFldValue);
            String sourceFieldKey = row.getString("fsourcefield");
            String formula = row.getString("ffieldformula");
            if (FieldConvertType.SourceField.getValue() == convertType) {
                if (StringUtils.isBlank(sourceFieldKey)) {
                    continue;
                }
                item.setFieldConvertType(FieldConvertType.SourceField);
                item.setSourceFieldKey(sourceFieldKey);
            } else if (FieldConvertType.Formula.getValue() == convertType) {
                if (StringUtils.isBlank(formula)) {
                    continue;
                }
                // Formula and constant rows both store a CRFormula JSON in the same ffieldformula
                // column. Condition rows store a CRValByConditions JSON there.
                CRFormula crFormula = SerializationUtils.fromJsonString(formula, CRFormula.class);

                item.setFieldConvertType(FieldConvertType.Formula);
                item.setFormula(crFormula);
            } else if (FieldConvertType.ByCondition.getValue() == convertType) {
                if (StringUtils.isBlank(formula)) {
                    continue;
                }
                CRValByConditions valByConditions = SerializationUtils.fromJsonString(formula, CRValByConditions.class);

                item.setFieldConvertType(FieldConvertType.ByCondition);
                item.setValByConditions(valByConditions);
            } else if (FieldConvertType.CONSTANT.getValue() == convertType) {
                if (StringUtils.isBlank(formula)) {
                    continue;
                }
                CRFormula constant = SerializationUtils.fromJsonString(formula, CRFormula.class);

                item.setFieldConvertType(FieldConvertType.CONSTANT);
                item.setConstant(constant);
            }
            String sumTypeFldValue = row.getString("fsumtype");
            // A blank sum type defaults to First. Otherwise the stored numeric code is mapped
            // through FieldSumType.valueOf.
            int sumType = StringUtils.isBlank(sumTypeFldValue) ? FieldSumType.First.getValue() : Integer.parseInt(sumTypeFldValue);
            item.setFieldSumType(FieldSumType.valueOf(sumType));

            item.setDrawFilter(row.getBoolean("fdrawfilter"));
            item.setDrawAgainFilter(row.getBoolean("fdrawagainfilter"));

            policy.getFieldMaps().add(item);
        }
    }

    /**
     * Overwrites the grouping mode and grouping fields for the bill, entry and sub-entry levels,
     * which go to the plain, 2 and 3 setters of the policy.
     */
    private void getGroupByPolicy(ConvertRuleElement rule) {
        getModel();
        GroupByPolicy policy = rule.getGroupByPolicy();
        // 获取单据组合模式
        int comboInt = Integer.parseInt((String) getModel().getValue("g_billcombo"));
        policy.setGroupByMode(GroupByMode.valueOf(comboInt));
        int comboInt2 = Integer.parseInt((String) getModel().getValue("g_entrycombo"));
        policy.setGroupByMode2(GroupByMode.valueOf(comboInt2));
        int comboInt3 = Integer.parseInt((String) getModel().getValue("g_subentrycombo"));
        policy.setGroupByMode3(GroupByMode.valueOf(comboInt3));

        String groupByField = getGroupByField("g_billentry", "g_billentrykey");
        String groupByField2 = getGroupByField("g_entry", "g_entrykey");
        String groupByField3 = getGroupByField("g_subentry", "g_subentrykey");
        policy.setGroupByField(groupByField);
        policy.setGroupByField2(groupByField2);
        policy.setGroupByField3(groupByField3);
    }

    /**
     * @param entryKey 表体key
     * @param key 分组字段key
     * @return 逗号分隔的分组字段
     */
    public String getGroupByField(String entryKey, String key) {
        // Reads the key column from each row of the entryKey grid in row order and joins the
        // values with commas. For example, rows "a" and "b" give "a,b".
        List<String> list = new ArrayList<String>(10);
        int count = getModel().getEntryRowCount(entryKey);
        for (int i = 0; i < count; i++) {
            String fieldKey = (String) getModel().getValue(key, i);
            list.add(fieldKey);
        }

        return StringUtils.join(list.toArray(), ",");
    }

    /**
     * An existing condition object is reused. Only its filter expression and its description for
     * the current language are replaced.
     */
    private void getFilterPolicyPolicy(ConvertRuleElement rule) {
        FilterPolicy filterPolicy = rule.getFilterPolicy();
        if (filterPolicy.getCondition() == null) {
            filterPolicy.setCondition(new CRCondition());
        }

        // The filter expression comes from the filter grid control's state, not from the data
        // model.
        FilterGrid filterGrid = this.getView().getControl("filtergrid");

        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        filterPolicy.getCondition().setFilterCondition(filterGridState.getFilterCondition());

        String localeId = RequestContext.get().getLang().toString();
        if (filterPolicy.getCondition().getDescription() == null) {
            filterPolicy.getCondition().setDescription(new LocaleString());
        }
        // filterdesc is a multilingual field. Only its value for the current language is copied,
        // and other locales in the description are kept.
        filterPolicy.getCondition().getDescription().setItem(localeId, ((OrmLocaleValue) getModel().getValue("filterdesc")).getLocaleValue());
    }

    /**
     * Rebuilds the business rule actions from rows that hold serialized CRBizRuleElement JSON.
     * Each action's enabled flag comes from the same row.
     */
    private void getBizRulePolicy(ConvertRuleElement rule) {
        String entityKey = "bizrulepolicy";
        int rowCount = getModel().getEntryRowCount(entityKey);
        BizRulePolicy policy = rule.getBizRulePolicy();
        policy.getActions().clear();
        for (int row = 0; row < rowCount; row++) {
            String bizRuleJson = (String) getModel().getValue("br_bizruleitem", row);
            if (StringUtils.isBlank(bizRuleJson)) {
                continue;
            }
            CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson, CRBizRuleElement.class);
            // Seq is the row index plus one and counts skipped blank rows. So if row 0 is blank
            // and row 1 is filled, the single action gets seq 2.
            bizRule.setSeq(row + 1);
            bizRule.setEnabled((Boolean) getModel().getValue("br_enabled", row));
            policy.getActions().add(bizRule);
        }
    }

    /**
     * Rebuilds the plugin list the same way as the business rules, from CRPlugin JSON rows with
     * their enabled flags.
     */
    private void getPluginPolicy(ConvertRuleElement rule) {
        String entityKey = "pluginpolicy";
        int rowCount = getModel().getEntryRowCount(entityKey);
        PlugInPolicy policy = rule.getPlugInPolicy();
        policy.getPlugins().clear();
        for (int row = 0; row < rowCount; row++) {
            String crplugJson = (String) getModel().getValue("f_pl_plugin", row);
            if (StringUtils.isBlank(crplugJson)) {
                continue;
            }
            CRPlugin crPlugin = SerializationUtils.fromJsonString(crplugJson, CRPlugin.class);
            // As with business rules, blank rows still use up a seq number, so plugin seqs can
            // have gaps.
            crPlugin.setSeq(row + 1);
            crPlugin.setEnabled((Boolean) getModel().getValue("f_pl_enabled", row));
            policy.getPlugins().add(crPlugin);
        }

    }

    /**
     * Returns the target entity number plus the target entry and sub-entry keys, skipping blank
     * ones.
     */
    public HashSet<String> getTargetLinkEntitys() {
        HashSet<String> linkEntitys = new HashSet<String>();
        String entityNumber = RuleCacheHelper.getTargetEntityNumber(this.getView());
        linkEntitys.add(entityNumber);

        String linkEntry = (String) getModel().getValue("ftargetentrykey");
        String linkSubEntry = (String) getModel().getValue("ftargetsubentrykey");

        // The sub-entry is considered only when the entry is non-blank and differs from keys
        // already in the set. For example, if the entry key equals the entity number, the
        // sub-entry key is never added.
        if (StringUtils.isNotBlank(linkEntry) && !linkEntitys.contains(linkEntry)) {
            linkEntitys.add(linkEntry);
            if (StringUtils.isNotBlank(linkSubEntry) && !linkEntitys.contains(linkSubEntry)) {
                linkEntitys.add(linkSubEntry);
            }
        }

        return linkEntitys;
    }

    /**
     * Mirrors getTargetLinkEntitys for the source side, with the same rule that the sub-entry
     * depends on the entry check.
     */
    public HashSet<String> getSourceLinkEntitys() {
        HashSet<String> linkEntitys = new HashSet<String>();
        String entityNumber = RuleCacheHelper.getSourceEntityNumber(this.getView());
        linkEntitys.add(entityNumber);

        String linkEntry = (String) getModel().getValue("fsourceentrykey");
        String linkSubEntry = (String) getModel().getValue("fsourcesubentrykey");

        if (StringUtils.isNotBlank(linkEntry) && !linkEntitys.contains(linkEntry)) {
            linkEntitys.add(linkEntry);
            if (StringUtils.isNotBlank(linkSubEntry) && !linkEntitys.contains(linkSubEntry)) {
                linkEntitys.add(linkSubEntry);
            }
        }

        return linkEntitys;
    }
}
