/*
 * Supplies bill data to the early-warning engine for a data source given as an entity number. Two
 * methods build field trees for message template editors: the entity's property tree for single
 * messages and a fixed tree of summary macros for merged messages. getData loads the matching
 * rows. It filters by the warning schedule's own condition when one is set, or else by the passed
 * filters. It selects only the fields that getSearchFields gathers, through fetchFields and
 * fetchField, from the filters, the message templates and self-related receivers. buildFilter and
 * getCommonFilterColumns expose filter building and filter columns from the same entity metadata.
 */
package kd.bos.service.earlywarn.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverTypeEnum;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnSchedulePersonRelation;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 基于FormModel读取业务FormModel的数据
 */
@KSObject(name = "BillDataSourcePlugIn")
public class DefaultEarlyWarnBillDataSource implements IEarlyWarnDataSource {
    private static final  Log logger = LogFactory.getLog(DefaultEarlyWarnBillDataSource.class);


    private static final String TOTAL_COUNT = "totalCount";
    private static final String WARN_SCHEDULE = "warnSchedule";
    private static final String WARN_SCHEDULE_NAME = "warnSchedule.name";
    private static final String WARN_SCHEDULE_NUMBER = "warnSchedule.number";
    private static final String EARLY_WARN = "earlyWarn";
    private static final String EARLY_WARN_NAME = "earlyWarn.name";
    private static final String EARLY_WARN_NUMBER = "earlyWarn.number";
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";




    @Override
    @KSMethod
    public TreeNode getSingleMessageFieldTree(String dataSource) {

        // 配置缺少数据源
        if(StringUtils.isBlank(dataSource)) {
            // A blank data source gives an empty tree instead of failing on metadata lookup.
            return new TreeNode();
        }

        // 参数
        PropTreeBuildOption option = new PropTreeBuildOption();
        // Entry fields are keyed with the entry name as prefix, e.g. entry.qty, matching the
        // dotted paths that the message compiler and fetchField split.
        option.setIncludeEntryEntityAsKeyPrefix(true);

        // 取得元数据
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSource);
        // 生成属性树
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);

        // Opens the root so the field tree shows expanded.
        root.setIsOpened(true);

        return root;
    }

    @Override
    @KSMethod
    public TreeNode getMergeMessageFieldTree(String dataSource) {

        // Node keys are exactly the macro names getMergeMessage recognises; each child's first
        // argument is its parent's key, which links the tree.
        TreeNode root = new TreeNode("", "root",
                ResManager.loadKDString("字段", "DefaultEarlyWarnBillDataSource_0", BOS_MSERVICE_OPERATION));

        // 总条数
        TreeNode totalCount = new TreeNode("root", "totalCount",
                ResManager.loadKDString("总条数", "DefaultEarlyWarnBillDataSource_1", BOS_MSERVICE_OPERATION));
        // totalCount sits directly under root, while the name and number macros are grouped under
        // the schedule and early-warn nodes.
        root.addChild(totalCount);

        // 监控方案
        TreeNode warnSchedule = new TreeNode("root", "warnSchedule",
                ResManager.loadKDString("监控方案", "DefaultEarlyWarnBillDataSource_2", BOS_MSERVICE_OPERATION));
        warnSchedule.addChild(new TreeNode("warnSchedule", "warnSchedule.name",
                ResManager.loadKDString("名称", "DefaultEarlyWarnBillDataSource_3", BOS_MSERVICE_OPERATION)));
        warnSchedule.addChild(new TreeNode("warnSchedule", "warnSchedule.number",
                ResManager.loadKDString("编码", "DefaultEarlyWarnBillDataSource_4", BOS_MSERVICE_OPERATION)));
        root.addChild(warnSchedule);

        // 业务预警对象
        TreeNode earlyEarn = new TreeNode("root", "earlyWarn",
                ResManager.loadKDString("业务预警对象", "DefaultEarlyWarnBillDataSource_5", BOS_MSERVICE_OPERATION));
        earlyEarn.addChild(new TreeNode("earlyWarn", "earlyWarn.name",
                ResManager.loadKDString("名称", "DefaultEarlyWarnBillDataSource_3", BOS_MSERVICE_OPERATION)));
        earlyEarn.addChild(new TreeNode("earlyWarn", "earlyWarn.number",
                ResManager.loadKDString("编码", "DefaultEarlyWarnBillDataSource_4", BOS_MSERVICE_OPERATION)));
        root.addChild(earlyEarn);

        return root;
    }


    @Override
    @KSMethod
    public DynamicObjectCollection getData(String dataSource, List<QFilter> filterList, EarlyWarnContext context) {

        if(StringUtils.isBlank(dataSource)) {
            // Returns null, not an empty collection, for a blank data source.
            return null;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(dataSource);

        QFilter[] qFilterSql = null;

        // The schedule and its warn condition must be non-null; only the filter condition itself
        // may be null.
        FilterCondition filterCondition = context.getWarnSchedule().getWarnCondition().getFilterCondition();


        // Null when no filters are passed, which makes getSearchFields skip them.
        QFilter[] filters = filterList != null && !filterList.isEmpty() ? filterList.toArray(new QFilter[filterList.size()]) : null;

        // The schedule's condition takes precedence: when it is set, the passed filters only
        // decide selected fields and are not applied to the query, and if the builder yields no
        // QFilter, qFilterSql stays null.
        if (filterCondition != null) {
            //查询条件
            FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
            filterBuilder.buildFilter();
            if (filterBuilder.getQFilter() != null) {

                // Only the builder's single getQFilter result is used here, wrapped as a
                // one-element array.
                List<QFilter> filtersC = new ArrayList<>(Collections.singletonList(filterBuilder.getQFilter()));
                qFilterSql = filtersC.toArray(new QFilter[1]);

            }
        } else {
            qFilterSql = filters;
        }
        String selectProperties = getSearchFields(mainType, context, filters);

        //需要对selectProperties进行特殊处理

        //先切割,检查是否有多层级联,若存在级联问题,根据外键进行查询
        String[] querySelectProperties = StringUtils.split(selectProperties, "\\,");
        // Cuts each selected path at its second dot, e.g. entry.material.name becomes
        // entry.material, while one-dot paths such as entry.qty are kept whole.
        for (int i = 0; i < querySelectProperties.length; i++) {
            if (querySelectProperties[i].contains(".")) {
                int index = querySelectProperties[i].indexOf(".");
                index = querySelectProperties[i].indexOf(".", index + 1);
                if (index != -1) {
                    querySelectProperties[i] = querySelectProperties[i].substring(0,index);
                }
            }
        }
        String useToQuerySelectedProp = StringUtils.join(querySelectProperties, ",");

        DynamicObjectCollection querys = new DynamicObjectCollection();

        //组装查询字段，开始执行数据获取动作

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(dataSource, useToQuerySelectedProp, qFilterSql);
        // The loaded array is wrapped in a collection to match the interface's return type.
        querys.addAll(Arrays.asList(dynamicObjects));
        EntityMetadataCache.getDataEntityType(dataSource);



        return querys;
    }

    /**
     * Builds the comma-joined select list; the HashSet removes duplicate paths and leaves their
     * order unspecified.
     */
    private String getSearchFields(MainEntityType mainEntityType, EarlyWarnContext context, QFilter[] filters) {


        // Seeded with the entity's primary key name, so every load selects the key.
        Set<String> fields = new HashSet<>();

        // 业务对象主键作为默认字段
        fields.add(mainEntityType.getPrimaryKey().getName());


        //自定义过滤条件
        if(null != filters) {
            for (QFilter filter : filters) {
                //提取过滤条件中的字段
                if (StringUtils.isNotBlank(filter.getProperty())) {
                    // Fields used in caller filters are selected too, so the loaded rows carry
                    // them.
                    fetchField(mainEntityType, filter.getProperty(), fields);
                }
            }
        }

        // Without a message config only the key and filter fields are selected.
        WarnMessageConfig messageConfig = context.getWarnSchedule().getMessageConfig();

        if(null != messageConfig) {
            // 单独消息模板

            fetchFields(mainEntityType, messageConfig.getSingleContent(), fields);



            // 合并消息模板
            if(messageConfig.isMergeSendMessage()) {
                // The merge template is scanned only when merged sending is on; its summary macros
                // such as totalCount are dropped by fetchField unless the entity has a property of
                // that name.
                fetchFields(mainEntityType, messageConfig.getMergeContent(), fields);
            }



            // 接收人
            List<WarnMessageReceiverType> receiverTypes = messageConfig.getReceiverTypes();
            // getReceiverTypes and each type's receivers are iterated directly, so both must be
            // non-null.
            for(WarnMessageReceiverType type : receiverTypes) {
                for(WarnMessageReceiver receiver : type.getReceivers()) {
                    if(StringUtils.isNotBlank(receiver.getField())) {
                        WarnMessageReceiverTypeEnum receiverType = receiver.getReceiverTypeObj();
                        // Only relation-person receivers whose relation is Self add their field,
                        // putting the monitored row's person field into the select list.
                        if(WarnMessageReceiverTypeEnum.RelationPerson == receiverType) {
                            // “关联人员”

                            WarnSchedulePersonRelation relation = WarnSchedulePersonRelation.getBy(receiver.getRelation());
                            if (WarnSchedulePersonRelation.Self == relation) {
                                // “关联人员:受监控人员”，将其对应的字段添加至集合中
                                fetchField(mainEntityType, receiver.getField(), fields);
                            }
                        }
                    }
                }
            }
        }


        // Example result: id,billno,entry.qty,entry.id in any order.
        return StringUtils.join(fields.toArray(), ",");

    }

    /**
     * The template parser is used only to visit macro names: the callback records each one and
     * returns an empty string, and the rendered text is discarded.
     */
    private void fetchFields(MainEntityType mainEntityType, String template, Set<String> fields) {
        if(null == mainEntityType || StringUtils.isBlank(template)) {
            return;
        }

        StringTemplateParser parser = new StringTemplateParser();
        parser.parse(template, macroName -> {
            fetchField(mainEntityType, macroName, fields);
            return "";
        });

    }

    /**
     * Records a macro path when its first segment is an entity property; unknown heads are ignored
     * silently instead of failing the load.
     */
    private void fetchField(MainEntityType mainEntityType, String macroName, Set<String> fields) {
        if (StringUtils.isBlank(macroName)) {
            return;
        }
        String[] arr = StringUtil.split(macroName, ".");
        if (null == arr || arr.length == 0) {
            return;
        }

        IDataEntityProperty property = mainEntityType.findProperty(arr[0]);

        if (null == property) {
            return;
        }

        // The whole path is kept, not just its head; getData later cuts it to two segments.
        fields.add(macroName);
        // For an entry or other collection head, the row key is added as well, e.g. entry.qty also
        // adds entry.id when the entry key is named id.
        if (property instanceof DynamicCollectionProperty) {
            IDataEntityType type = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            if (null != type) {

                String id = type.getPrimaryKey().getName();

                fields.add(StringUtils.join(new Object[]{arr[0], id}, "."));
            }
            return;
        }

    }


    @Override
    @KSMethod
    public List<QFilter> buildFilter(String dataSource, FilterCondition filterCondition, EarlyWarnContext context) {

        // A blank data source or null condition gives an empty, modifiable list.
        if(StringUtil.isBlank(dataSource) || null == filterCondition) {
            return new ArrayList<>();
        }

        MainEntityType mainEntityType =  EntityMetadataCache.getDataEntityType(dataSource);
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, filterCondition);
        filterBuilder.buildFilter();
        // Returns the builder's getQFilters list, while getData uses its single getQFilter result.
        return filterBuilder.getQFilters();
    }

    @Override
    @KSMethod
    public List<Map<String, Object>> getCommonFilterColumns(String dataSource) {
        // A blank data source gives an empty list instead of a metadata lookup.
        if(StringUtils.isBlank(dataSource)) {
            return new ArrayList<>();
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSource);
        // Filter columns are derived from the entity type loaded from the metadata cache.
        EntityTypeUtil helper = new EntityTypeUtil();
        return helper.getFilterColumns(mainEntityType);
    }
}
