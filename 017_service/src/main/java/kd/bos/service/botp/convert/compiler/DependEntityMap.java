/*
 * Describes one target entry or sub-entry whose fields are carried from source-bill entities other
 * than the linked ones, and works out how its source rows are found. The constructor records the
 * target entry keys. compileSourceEntity checks that the source fields come from at most one entry
 * and one sub-entry, and records their keys. compileAnchorEntity picks a target-side anchor map
 * (another dependent map or the link map), then derives the source anchor level and its row-id
 * getter from it. The QFilter methods later collect the anchor ids from the anchor map's source
 * rows and build an "in" filter for loading this map's source data.
 */
package kd.bos.service.botp.convert.compiler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.SingleBatchContext;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * 携带一个子单据体数据映射类
 */
public class DependEntityMap extends AbstractEntityMap {

    /**
     * The target entity this map fills; its parent decides the target anchor in
     * compileTargetAnchorEntity.
     */
    private EntityType targetEntity;

    /**
     * 目标单据体/子单据体的锚点实体编码（单据头/实体），即目标单据体/子单据体对应的源单据记录展示到哪一层
     */
    private String targetAnchorEntityKey;
    /**
     * 目标单据体/子单据体的锚点实体映射（可能是单据头，可能是单据体）
     */
    private AbstractEntityMap targetAnchorEntityMap;

    /**
     * 源单据体的锚点实体编码，即目标单据体/子单据体对应数据在源单据源是挂接到哪一层的（单据头/实体）
     */
    private String sourceAnchorEntityKey;
    /**
     * Reads the source anchor entity's id from a source row; it is set in
     * compileSourceAnchorEntity, which must run before buildSrcIdFilter uses it.
     */
    private GetSourceFieldValue srcAnchorRowIdGetter;

    /**
     * Resource group passed to every ResManager.loadKDString call for the error texts.
     */
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    /**
     * Stays false until compileSourceEntity runs.
     */
    protected boolean compileSuccess = false;
    protected String compileFailMessage;

    public DependEntityMap(EntityType targetEntity) {
        this.targetEntity = targetEntity;
        // Checked first, because a sub-entry target records both its parent entry key and its own
        // key.
        if (targetEntity instanceof SubEntryType) {
            targetEntryKey = targetEntity.getParent().getName();
            targetSubEntryKey = targetEntity.getName();
        } else if (targetEntity instanceof EntryType) {
            targetEntryKey = targetEntity.getName();
        } else {
            // 暂时不支持其它类型的实体了
            if (!(targetEntity instanceof BillEntityType)) {
                throw new KDBizException(ResManager.loadKDString("字段所属的实体类型，不能通过单据转换携带数据下来",
                        "DependEntityMap_0", BOS_MSERVICE_OPERATION));
            }
        }
    }

    public EntityType getTargetEntity() {
        return targetEntity;
    }

    public String getTargetAnchorEntityKey() {
        return targetAnchorEntityKey;
    }

    public AbstractEntityMap getTargetAnchorEntityMap() {
        return targetAnchorEntityMap;
    }

    public String getSourceAnchorEntityKey() {
        return sourceAnchorEntityKey;
    }

    public GetSourceFieldValue getSrcAnchorRowIdGetter() {
        return srcAnchorRowIdGetter;
    }

    public boolean isCompileSuccess() {
        return compileSuccess;
    }

    public String getCompileFailMessage() {
        return compileFailMessage;
    }

    /**
     * 编译源单据体实体
     */
    public boolean compileSourceEntity() {
        // Starts as true; each check below can only clear it, and compileFailMessage keeps the
        // text of the last check that failed.
        compileSuccess = true;
        // 最多只允许来源于一个单据体和一个子单据体
        int entryCount = 0, subEntryCount = 0;
        EntryType entryType = null;
        SubEntryType subEntryType = null;

        // Only entries and sub-entries are counted, so a map fed only header fields leaves both
        // source keys unset.
        for (EntityType entityType : sourceFields.keySet()) {
            if (entityType instanceof SubEntryType) {
                subEntryCount++;
                subEntryType = (SubEntryType) entityType;
            } else if (entityType instanceof EntryType) {
                entryCount++;
                entryType = (EntryType) entityType;
            }
        }

        // For example, fields from two entries give entryCount 2 and the map fails, yet the code
        // below still records keys from the last entity seen in the loop.
        if (entryCount > 1 || subEntryCount > 1) {
            compileFailMessage = String.format(ResManager.loadKDString("目标单[%s(%s)]的字段，来源于多个不同的单据体，这种情况过于复杂，系统不知道怎么携带数据下来",
                    "DependEntityMap_1", BOS_MSERVICE_OPERATION),
                    targetEntity.getDisplayName().toString(), targetEntity.getName());
            compileSuccess = false;
        }

        // 源单据有3层，单据头、单据体、子单行
        if (subEntryType == null && entryType != null) {
            sourceEntryKey = entryType.getName();
        } else if (subEntryType != null) {
            // With a sub-entry alone, its parent entry is taken as the source entry.
            if (entryType == null) {
                sourceEntryKey = subEntryType.getParent().getName();
                sourceSubEntryKey = subEntryType.getName();
            } else {
                // 校验子单据体对应的单据体，是否对应到子单据体（只校验了单据体编码，实际还需要对比实体标识）
                if (subEntryType.getParent().getName().equals(entryType.getName())) {
                    sourceEntryKey = entryType.getName();
                    sourceSubEntryKey = subEntryType.getName();
                } else {
                    compileSuccess = false;
                    compileFailMessage = String.format(
                            ResManager.loadKDString("目标单[%s(%s)]的数据来源实体%s、%s没有父子关系，无法同时携带数据下来", "DependEntityMap_2",
                                    BOS_MSERVICE_OPERATION),
                            targetEntity.getDisplayName(), targetEntity.getName(), entryType.getDisplayName(),
                            subEntryType.getDisplayName());
                }
            }
        }
        return compileSuccess;
    }

    /**
     * The target anchor must be compiled first, because compileSourceAnchorEntity reads
     * targetAnchorEntityMap.
     */
    public void compileAnchorEntity(SingleRuleContext ruleContext, LinkEntityMap linkEntityMap,
                                    Map<String, DependEntityMap> otherEntityMap) {
        compileTargetAnchorEntity(ruleContext, linkEntityMap, otherEntityMap);
        compileSourceAnchorEntity(ruleContext);
    }

    /**
     * 编译目标单锚点实体
     */
    private void compileTargetAnchorEntity(SingleRuleContext ruleContext, LinkEntityMap linkEntityMap,
                                           Map<String, DependEntityMap> otherEntityMap) {
        BillEntityType targetMainType = ruleContext.getContext().getTargetMainType();

        EntityType parentType = (EntityType) targetEntity.getParent();

        if (parentType != null && !(parentType instanceof BillEntityType)) {
            if (parentType instanceof SubEntryType) {
                // 暂时不支持第4级实体了
                throw new KDBizException(String.format(ResManager.loadKDString("暂时不支持携带第4级实体(%s)的数据",
                        "DependEntityMap_3", BOS_MSERVICE_OPERATION), targetEntity.getDisplayName()));
            } else {
                // 父实体是单据体，先判断有没有被依赖
                String mapKey = String.format("billhead|%s|", parentType.getName());
                targetAnchorEntityMap = otherEntityMap.get(mapKey);
                if (targetAnchorEntityMap != null) {
                    targetAnchorEntityKey = parentType.getName();
                } else {
                    // 使用关联映射实体作为锚点实体映射
                    targetAnchorEntityMap = linkEntityMap;
                    // 校验一下父实体是不是关联映射的目标单据体
                    if (StringUtils.equalsIgnoreCase(linkEntityMap.getTargetEntryKey(), parentType.getName())) {
                        targetAnchorEntityKey = parentType.getName();
                    } else {
                        // The parent entry is neither a dependent map nor the link target entry,
                        // so the rows anchor at the target header.
                        targetAnchorEntityKey = targetMainType.getName();
                    }
                }
            }
        } else {
            // 父实体是单据头
            targetAnchorEntityMap = linkEntityMap;
            targetAnchorEntityKey = targetMainType.getName();
        }

        // 锚点实体，在关联表实体的下层
        if (targetAnchorEntityMap.getJoinSourceEntityKeys().indexOf(getJoinSourceEntityKeys()) >= 0) {
            // 实现将依赖变量分解到关联源单据体上，加载源单据体的时候，可以一起加载上来
            Map<String, SourceFieldVariable> fld2SrcFldMap = getAllSourceFields();
            for (Map.Entry<String, SourceFieldVariable> entry : fld2SrcFldMap.entrySet()) {
                linkEntityMap.addSourceField(entry.getValue());
            }
        }
    }

    private void compileSourceAnchorEntity(SingleRuleContext ruleContext) {
        BillEntityType sourceMainType = ruleContext.getContext().getSourceMainType();
        // 源单锚点实体的主键字属性全名
        String pkProp = "id";
        // 判断源单据到哪一层
        HashSet<String> srcAnchorEntityKeys = new HashSet<String>();
        // The source header is always an allowed anchor, so the upward walk below normally ends
        // there at the latest.
        srcAnchorEntityKeys.add(sourceMainType.getName());
        // 目标单据的锚点实体，其源单据对应的实体是要包含
        if (StringUtils.isNotBlank(targetAnchorEntityMap.getSourceEntryKey())) {
            srcAnchorEntityKeys.add(targetAnchorEntityMap.getSourceEntryKey());
        }
        if (StringUtils.isNotBlank(targetAnchorEntityMap.getSourceSubEntryKey())) {
            srcAnchorEntityKeys.add(targetAnchorEntityMap.getSourceSubEntryKey());
        }

        // pkProp is the full id path of the deepest source entity: entry "e" with sub-entry "s"
        // gives "e.s.id", entry alone gives "e.id", and neither leaves "id".
        EntityType sourceEntity = sourceMainType;
        if (StringUtils.isNotBlank(sourceSubEntryKey)) {
            sourceEntity = sourceMainType.getAllEntities().get(sourceSubEntryKey);
            pkProp = sourceEntryKey + "." + sourceSubEntryKey + ".id";
        } else if (StringUtils.isNotBlank(sourceEntryKey)) {
            sourceEntity = sourceMainType.getAllEntities().get(sourceEntryKey);
            pkProp = sourceEntryKey + ".id";
        }

        // Climbs from this map's deepest source entity to the first level the anchor map's source
        // side also covers. For example, a sub-entry "s" under "e", with an anchor map whose
        // source entry is "e", stops at "e" and yields the getter "e.id".
        while (sourceEntity != null && !srcAnchorEntityKeys.contains(sourceEntity.getName())) {
            sourceEntity = (EntityType) sourceEntity.getParent();
        }
        // The entity is null when the entity lookup found nothing or the walk passed the top; the
        // header is used then.
        if (sourceEntity == null) {
            sourceEntity = sourceMainType;
        }

        sourceAnchorEntityKey = sourceEntity.getName();

        if (sourceEntity instanceof BillEntityType) {
            srcAnchorRowIdGetter = new GetSourceFieldValue(ruleContext, "id");
        } else {
            srcAnchorRowIdGetter = new GetSourceFieldValue(ruleContext, sourceEntity.getName() + ".id");
        }

        // 放入目标单实体的源单据分组键中
        SourceRowsGroupKeyBuilder groupKeyBuilder = new SourceRowsGroupKeyBuilder(ruleContext, pkProp);
        addSourceRowsGroupKeyBuilders(groupKeyBuilder);
    }

    public void compileQFilter() {
        // Reads the anchor map's current source rows, so the anchor map must already hold its rows
        // when this runs.
        QFilter qFilter = buildSrcIdFilter(targetAnchorEntityMap.getSourceRows());
        qFilters.add(qFilter);
    }

    public QFilter[] compileBatchQFilter(SingleBatchContext batchContext) {
        List<DynamicObject> sourceRows = null;
        // With the link map as anchor, the rows come from the batch's source-row group root;
        // otherwise they are the rows loaded for the anchor dependent map in this batch.
        if (targetAnchorEntityMap instanceof LinkEntityMap) {
            sourceRows = batchContext.getSourceRowsGroupRoot().getSourceRows();
        } else {
            sourceRows = batchContext.getDependEntitySourceRows(targetAnchorEntityMap);
        }

        QFilter qFilter = buildSrcIdFilter(sourceRows);
        return new QFilter[]{qFilter};
    }

    private QFilter buildSrcIdFilter(List<DynamicObject> sourceRows) {
        // 源单据体的锚点实体主键id
        HashSet<Object> pkValues = new HashSet<>();
        // 源单据主键字段全名
        String pkPropName = srcAnchorRowIdGetter.getFullPropName();
        //目标单实体的源单实体对应字段属性
        Map<String, DynamicProperty> srcFldPropertys = targetAnchorEntityMap.getSrcFldPropertys();

        for (DynamicObject sourceRow : sourceRows) {
            // The value is read through the anchor map's property map because the rows come from
            // the anchor's query; the cast means a non-Long id throws ClassCastException.
            Long rowId = (Long) srcAnchorRowIdGetter.getValue(srcFldPropertys, sourceRow);
            if (pkValues.contains(rowId)) {
                continue;
            }
            pkValues.add(rowId);
        }

        // For example, three rows carrying anchor ids 1, 1 and 2 give the set {1, 2} and the
        // filter "<anchor>.id in (1, 2)".
        QFilter qFilter = new QFilter(pkPropName, "in", pkValues);
        // Also requires the sub-entry primary key, or else the entry primary key, to differ from
        // 0, so rows where that key is 0 do not match.
        if (StringUtils.isNotBlank(getSourceSubEntryKey())) {
            qFilter.and(new QFilter(getSourceSubEntryPKFullName(), "!=", 0L));
        } else if (StringUtils.isNotBlank(getSourceEntryKey())) {
            qFilter.and(new QFilter(getSourceEntryPKFullName(), "!=", 0L));
        }
        return qFilter;
    }

}
