/*
 * Creates link entry rows on each converted target row, one per distinct source row id, and writes
 * the summed control field values onto that target row. doAction fires the before-create-link
 * plugin event. It stops if a plugin cancels, if the rule only copies, or if there is no link
 * entry property. Otherwise initVars caches the mappings, createLinkEntity fills rows while the
 * mappings queue requests through a BatchRequestManager, batchDo runs them, and the
 * after-create-link event fires. Source rows come from the "ConvertSource" value attached to each
 * target entity.
 */
package kd.bos.service.botp.convert.actions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.batchrequest.BatchUnitConvert;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.mapping.MappingCtrlField;
import kd.bos.service.botp.convert.mapping.MappingSBillId;
import kd.bos.service.botp.convert.mapping.MappingSId;
import kd.bos.service.botp.convert.mapping.MappingSTableId;

/**
 * 填充关联信息
 */
public class FillLinkInfoAction extends AbstractConvertAction {

    public FillLinkInfoAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    private LinkEntityMap linkEntityMap;
    private LinkEntryProp linkEntryProp;
    private LinkEntryType linkEntryType;
    private MappingSTableId mappingSTableId;
    private MappingSBillId mappingSBillId;
    private MappingSId mappingSId;
    private Map<String, DynamicProperty> fldProperties; // 源单字段对应的属性对象
    // Map<目标控制字段key，targetCtrlProperty>
    private Map<String, DynamicProperty> ctrlFieldProps = new HashMap<>();
    private ExtendedDataEntitySet targetDataEntitySet;
    // 取值来源为：源单id
    private IGetValueMode sIdGetHandler;
    // 批量请求管理类
    private BatchRequestManager batchRequestManager;

    @Override
    protected void doAction() {
        super.doAction();
        // 触发插件的创建关联前事件
        ExtendedDataEntitySet targetDataEntitys = this.getTargetExtendedDataEntities();
        BeforeCreateLinkEventArgs beforeEventArgs = new BeforeCreateLinkEventArgs(targetDataEntitys,
            ruleContext.getRuleCompiler().getLinkEntityMap().getSrcFldPropertys());
        ruleContext.getPlugInProxy().fireBeforeCreateLink(beforeEventArgs);
        if (beforeEventArgs.isCancel()) {
            return;
        }
        // With OnlyCopy, values are copied but no link rows are produced.
        if (ruleContext.getRule().getLinkEntityPolicy().getLinkRecordType() == LinkRecordType.OnlyCopy) {
            return;
        }
        if (ruleContext.getRuleCompiler().getLinkEntityMap().getLinkEntryProp() == null) {
            return;
        }

        // initVars runs only after the null check above, because it casts linkEntryProp's item
        // type without guarding.
        initVars();
        BatchUnitConvert batchRequests = new BatchUnitConvert(this.getContext().getTargetMainType());
        this.batchRequestManager = new BatchRequestManager();
        batchRequestManager.setBatchUnitConvert(batchRequests);
        createLinkEntity();
        // Requests queued by the mappings across all target rows are executed here in one batch,
        // after every link row has been filled.
        batchRequests.batchDo();
        // 触发创建关联后事件供插件扩展关联信息处理
        AfterCreateLinkEventArgs afterEventArgs = new AfterCreateLinkEventArgs(this.getTargetExtendedDataEntities(),
            ruleContext.getRuleCompiler().getLinkEntityMap().getSrcFldPropertys());
        ruleContext.getPlugInProxy().fireAfterCreateLink(afterEventArgs);
    }

    private void initVars() {
        BillEntityType tgtMainType = context.getTargetMainType();
        ConvertRuleCompiler ruleCompiler = ruleContext.getRuleCompiler();
        this.linkEntityMap = ruleCompiler.getLinkEntityMap();
        this.linkEntryProp = linkEntityMap.getLinkEntryProp();
        this.linkEntryType = (LinkEntryType) linkEntryProp.getItemType();
        this.fldProperties = linkEntityMap.getSrcFldPropertys();
        this.targetDataEntitySet = this.getTargetExtendedDataEntities();
        this.mappingSTableId = linkEntityMap.getMappingSTableId();
        this.mappingSBillId = linkEntityMap.getMappingSBillId();
        this.mappingSId = linkEntityMap.getMappingSId();
        // Value reader for the source row id. createLinkEntityRow uses it to skip duplicate source
        // rows.
        this.sIdGetHandler = mappingSId.getUnionMode().getValueMode();
        // 初始化目标单控制字段属性
        for (MappingCtrlField mappingCtrlField : linkEntityMap.getMappingCtrlFields()) {
            DynamicProperty property = (DynamicProperty) tgtMainType
                .findProperty(mappingCtrlField.getCtrlFieldKey());
            // Control fields absent from the target type are not stored; their summed value is then
            // not written to the target row.
            if (property != null) {
                ctrlFieldProps.put(mappingCtrlField.getCtrlFieldKey(), property);
            }
        }
    }

    private void createLinkEntity() {
        // Nothing happens when the target set has no entities under the link entity key.
        ExtendedDataEntity[] targetEntityRows = targetDataEntitySet
            .FindByEntityKey(linkEntityMap.getTargetLinkEntityKey());
        if (targetEntityRows == null || targetEntityRows.length == 0) {
            return;
        }
        for (ExtendedDataEntity targetEntityRow : targetEntityRows) {
            createLinkEntityRow(targetEntityRow);
        }
    }

    /**
     * Target rows without "ConvertSource" are left untouched. Existing link rows are cleared
     * first, so rerunning does not duplicate them. Example: source rows with ids A, A, B give two
     * link rows, and control sums count A once plus B.
     */
    private void createLinkEntityRow(ExtendedDataEntity targetEntityRow) {
        List<DynamicObject> sourceRows = (List<DynamicObject>) targetEntityRow.getValue("ConvertSource");
        if (sourceRows == null) {
            return;
        }
        DynamicObjectCollection linkRows = targetEntityRow.getDataEntity().getDynamicObjectCollection(linkEntryProp);
        linkRows.clear();
        Map<String, BigDecimal> dctCtrlFldSumValues = new HashMap<>(); // 按控制字段汇总各关联行的映射值，合并后写入目标行
        Set<Object> sIds = new HashSet<>(sourceRows.size());
        for (DynamicObject sourceRow : sourceRows) {
            Object sId = sIdGetHandler.getValue(fldProperties, sourceRow);
            if (sIds.contains(sId)) { // 同一条源单分录id只对应一行关联关系
                continue;
            }
            sIds.add(sId);
            DynamicObject linkRow = new DynamicObject(this.linkEntryType);
            linkRows.add(linkRow);
            // seq is read after the add, so numbering runs 1, 2, 3 in insertion order.
            linkRow.set("seq", linkRows.size());
            fillLinkEntryRowObject(sourceRow, linkRow, dctCtrlFldSumValues);
        }
        // Each sum overwrites the target row's control field rather than adding to it. Keys
        // without a target property are dropped.
        for (Map.Entry<String, BigDecimal> item : dctCtrlFldSumValues.entrySet()) {
            DynamicProperty ctrlFldProp = this.ctrlFieldProps.get(item.getKey());
            BigDecimal value = item.getValue();
            if (ctrlFldProp != null) {
                ctrlFldProp.setValue(targetEntityRow.getDataEntity(), value);
            }
        }
    }

    /**
     * Wraps the single source row in a list, because the mappings take a row list, and writes the
     * id and control mappings into linkRow. Each control value is then read back from linkRow and
     * added to the running total for its key. Example: values 3.5 and then 2 for one key give a
     * stored sum of 5.5.
     */
    private void fillLinkEntryRowObject(DynamicObject sourceRow, DynamicObject linkRow,
                                        Map<String, BigDecimal> dctCtrlFldSumValues) {
        List<DynamicObject> sourceRows = new ArrayList<>();
        sourceRows.add(sourceRow);
        mappingSTableId.calcAndMappingValue(fldProperties, sourceRows, linkRow, this.batchRequestManager);
        mappingSBillId.calcAndMappingValue(fldProperties, sourceRows, linkRow, this.batchRequestManager);
        mappingSId.calcAndMappingValue(fldProperties, sourceRows, linkRow, this.batchRequestManager);
        for (MappingCtrlField mappingCtrlField : linkEntityMap.getMappingCtrlFields()) {
            mappingCtrlField.calcAndMappingValue(fldProperties, sourceRows, linkRow, this.batchRequestManager);
            Object calcValue = mappingCtrlField.getOldCtrlProp().getValue(linkRow);
            // A null value counts as zero. Other values go through toString, so a non-numeric text
            // would throw NumberFormatException.
            BigDecimal mapValue = calcValue == null ? BigDecimal.ZERO : new BigDecimal(calcValue.toString());
            String ctrlFieldKey = mappingCtrlField.getCtrlFieldKey();
            BigDecimal decimal = dctCtrlFldSumValues.get(ctrlFieldKey);
            if (decimal != null) {
                mapValue = mapValue.add(decimal);
            }
            dctCtrlFldSumValues.put(ctrlFieldKey, mapValue);
        }
    }
}
