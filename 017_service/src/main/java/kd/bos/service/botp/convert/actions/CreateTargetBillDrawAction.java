/*
 * Builds the single target bill for a draw (select-source) operation from the target data package
 * passed in the draw arguments, instead of creating a new bill. doAction calls initVar to cache
 * rule-derived objects and rejects a source grouping with more than one source-bill group. It then
 * empties the requested entries, loads the package into the draw data model, and checks the main
 * business organization and bill type against the source rows. The result is one extended entity
 * registered under the target main type name, carrying its source rows under "ConvertSource",
 * which FillLinkInfoAction reads to build link rows.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * 选单：以传入的目标单数据包构建目标单扩展实体，并校验主业务组织与单据类型
 */
public class CreateTargetBillDrawAction extends AbstractConvertAction {

    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    /**
     * Draw data model that receives the package. Both checks read target field values back from
     * it, so they must run after draw.
     */
    private DrawDataModel modelProxy;
    private LinkEntityMap linkEntityMap;

    private BillEntityType mainType = null;// 目标单据主类型
    private IMappingField mappingMainOrg = null;// 主业务组织映射公式
    private MainOrgProp mainOrgProp = null;// 目标单据主业务组织属性
    private IMappingField mappingBillType = null;// 单据类型映射公式
    private BillTypeProp billTypeProp = null;// 目标单据单据类型属性
    private IGetValueMode srcBillTypeReader = null;// 获取源单的单据类型读取对象
    private BillTypeMapParser billTypeMapParser = null;// 单据类型映射策略解析器

    /**
     * Refreshes every cached field from the current context and rule compiler. mainOrgProp stays
     * null when the target type declares no main org key, and billTypeProp stays null when no
     * BillTypeProp exists; each null makes the matching check return early.
     */
    private void initVar() {
        this.modelProxy = getModelProxy();
        this.linkEntityMap = this.ruleContext.getRuleCompiler().getLinkEntityMap();
        this.mainType = context.getTargetMainType();
        this.mappingMainOrg = linkEntityMap.getMappingMainOrg();
        if (StringUtils.isNotBlank(mainType.getMainOrg())) {
            this.mainOrgProp = (MainOrgProp) mainType.getProperty(mainType.getMainOrg());

        }
        this.mappingBillType = linkEntityMap.getMappingBillType();
        this.srcBillTypeReader = linkEntityMap.getSrcBillTypeReader();
        // Only the first BillTypeProp found among the target properties is used; any later ones
        // are ignored.
        for (IDataEntityProperty property : mainType.getProperties()) {
            if (property instanceof BillTypeProp) {
                billTypeProp = (BillTypeProp) property;
                break;
            }
        }
        // A fresh parser is created on each run. checkBillType queries it only after
        // tryGetSourceBillTypeIds has parsed the rule's policy.
        this.billTypeMapParser = new BillTypeMapParser();
    }

    public CreateTargetBillDrawAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        // Runs after super.doAction, so the cached fields describe the current context and rule.
        initVar();

        SourceRowsGroup group = linkEntityMap.getSourceRowsGroup();
        ExtendedDataEntitySet targetExtSet = new ExtendedDataEntitySet();
        int dataEntityIndex = 0;
        List<ExtendedDataEntity> headExtEntitys = new ArrayList<>();
        // All model updates, from draw through both checks, happen between beginInit and the
        // endInit call near the end of the method.
        modelProxy.beginInit();
        if (group.getChildGroupList().size() > 1) {// 检查是否将多个源单合并到了一张目标单上；如果是，则抛出异常
            // “所选源单，不能合并到一张目标单上；选单失败，请重新选择源单”
            throw new KDBizException(ResManager.loadKDString("所选源单，不能合并到一张目标单上；选单失败，请重新选择源单",
                "CreateTargetBillDrawAction_0", BOS_MSERVICE_OPERATION, new Object[0]));
        }
        // Exactly one child group is expected here. With zero groups, get(0) throws
        // IndexOutOfBoundsException.
        SourceRowsGroup srcBillGroup = group.getChildGroupList().get(0);
        SourceRowsGroupKey srcBillGroupKey = srcBillGroup.getGroupKey();
        // 取传入的目标单数据包
        DynamicObject headObj = ((DrawArgs) this.context.getInputArgs()).getTargetDataEntity(
            (objs, dt) -> kd.bos.data.BusinessDataReader.loadRefence(objs, dt));
        // Entries named in the draw args are emptied on the package before it is handed to the
        // model.
        coverEntryRows(headObj);
        modelProxy.draw(headObj);
        modelProxy.forceClearNoDataRow();
        // Either check aborts the whole draw by throwing KDBizException. No target entity is
        // registered in that case.
        checkMainOrg(srcBillGroup.getSourceRows());
        checkBillType(srcBillGroup.getSourceRows());

        // dataEntityIndex stays 0 because only one target bill is produced.
        ExtendedDataEntity headExtEntity = new ExtendedDataEntity(headObj, dataEntityIndex, 0);
        headExtEntity.setValue("ConvertSource", srcBillGroup.getSourceRows());
        // Marks the bill as the supplied package rather than a newly created one. The group key is
        // kept alongside the source rows.
        headExtEntity.setValue("isNewEntity", Boolean.FALSE);
        headExtEntity.setValue("SourceRowsGroupKey", srcBillGroupKey);
        headExtEntitys.add(headExtEntity);
        modelProxy.endInit();
        targetExtSet.AddExtendedDataEntities(mainType.getName(), headExtEntitys);
        this.setTargetExtendedDataEntities(targetExtSet);
    }

    /**
     * The check returns quietly when there is no main org field, no mapping formula, or an empty
     * target org. It also passes when the formula yields null or 0, or when the calculated org is
     * not found in the cache. Example: the formula yields 100 and the target org pk is 200; if org
     * 100 loads, the check throws, naming the target org.
     */
    private void checkMainOrg(List<DynamicObject> sourceRows) {
        if (mainOrgProp == null) { // 目标单据没有主组织字段,可以跳过
            return;
        }
        if (mappingMainOrg == null) { // 不存在主业务组织映射公式
            return;
        }
        DynamicObject org = (DynamicObject) modelProxy.getValue(mainOrgProp.getName());
        if (org == null) {// 目标单主组织为空时不校验
            return;
        }
        // The target org id is stored as an option variable before the mapping formula is
        // evaluated.
        getContext().getOption().setVariableValue("botp_firstrelationorgid", String.valueOf(org.getPkValue()));


        Long calcOrgId = (Long) mappingMainOrg.calcMapValue(linkEntityMap.getSrcFldPropertys(), sourceRows);
        if (calcOrgId == null || Long.compare(0, calcOrgId) == 0) {
            return;
        }
        if (Long.compare(calcOrgId, (long) org.getPkValue()) != 0) {// 若映射公式得到的主业务组织与目标单主业务组织不同，则报错“所选源单不允许生成【xx】的单据”
            Map<Object, DynamicObject> calcOrgs = BusinessDataReader.loadFromCache(new Object[] {calcOrgId},
                mainOrgProp.getDynamicComplexPropertyType());
            if (calcOrgs.isEmpty()) { // 数据库无映射公式计算出来的组织，就不做校验
                return;
            }
            // The message uses the org's name, falling back to its number when the name is null.
            String currOrgName = org.get("name") != null ? org.get("name").toString() : org.getString("number");
            String errMsg = String
                .format(ResManager.loadKDString("所选源单不允许生成【%s】的单据", "CreateTargetBillDrawAction_1", BOS_MSERVICE_OPERATION, new Object[0]), currOrgName);
            throw new KDBizException(errMsg);
        }
    }

    /**
     * Runs two stages. First, a non-zero formula result must equal the target bill type pk; for
     * example, a result of 5 against a target type pk of 5 passes. Second, the rule's bill type
     * map policy is applied to the source bill type.
     */
    private void checkBillType(List<DynamicObject> sourceRows) {
        if (billTypeProp == null) {// 如果目标单据不存在单据类型字段，可以跳过
            return;
        }
        DynamicObject billTypeObj = (DynamicObject) modelProxy.getValue(billTypeProp.getName());
        if (billTypeObj == null) {
            return;
        }
        String currTypeName = billTypeObj.get("name") != null ? billTypeObj.get("name").toString() : billTypeObj.getString("number");
        {// 校验映射公式得到的单据类型
            if (mappingBillType != null) {
                Long billTypeId = (Long) mappingBillType.calcMapValue(linkEntityMap.getSrcFldPropertys(), sourceRows);
                if (billTypeId != null && Long.compare(billTypeId, 0) != 0) {
                    if (Long.compare(billTypeId, (long) billTypeObj.getPkValue()) != 0) {// 若映射公式得到的单据类型与目标单单据类型不同，则报错“所选源单，根据字段值计算公式，不能生成【xx】的单据”
                        throw new KDBizException(String.format(ResManager.loadKDString("所选源单，根据字段值计算公式，不能生成【%s】的单据",
                            "CreateTargetBillDrawAction_2", BOS_MSERVICE_OPERATION, new Object[0]), currTypeName));
                    }
                }
            }
        }

        // 基于单据类型单据映射策略，进行源目标校验
        Long srcBillTypeId = (Long) srcBillTypeReader.getValue(linkEntityMap.getSrcFldPropertys(), sourceRows.get(0));// 取首行源单的单据类型
        // Only the first source row's bill type is tested, so an empty sourceRows list fails on
        // get(0).
        billTypeMapParser.tryGetSourceBillTypeIds(this.ruleContext.getRule().getBillTypeMapPolicy(), billTypeObj);
        if (billTypeMapParser.isCannotDrawAnyOne()) {// 是否不允许选任何源单类型
            String failMessage = String.format(ResManager.loadKDString("受单据类型映射策略限制，【%s】不允许选择源单【%s】",
                "CreateTargetBillDrawAction_3", BOS_MSERVICE_OPERATION, new Object[0]), currTypeName, getContext().getSourceMainType().getDisplayName().toString());
            throw new KDBizException(failMessage);
        }
        // The deny list is checked before the allow rules, so a source type present in both is
        // rejected.
        if (billTypeMapParser.getOutCannotDrawBillTypeIds().contains(srcBillTypeId)) {// 是否不允许选择出现在策略设置范围的源单类型。如果是，则抛异常“受单据类型映射策略限制，所选源单类型禁止转换到【xx】”
            String failMessage = String.format(ResManager.loadKDString("受单据类型映射策略限制，所选源单类型禁止转换到【%s】",
                "CreateTargetBillDrawAction_4", BOS_MSERVICE_OPERATION, new Object[0]), currTypeName);
            throw new KDBizException(failMessage);
        }
        // Allowed if the policy permits all source types or lists this one. Anything else falls
        // through to the final error.
        if (billTypeMapParser.isCanDrawAll() || billTypeMapParser.getOutBillTypeIds().contains(srcBillTypeId)) {// 是否允许选择任何源单类型，或源单类型在允许范围内
            return;
        }
        String failMessage = String.format(ResManager.loadKDString("受单据类型映射策略限制，所选源单类型不在允许生成【%s】的范围内",
            "CreateTargetBillDrawAction_5", BOS_MSERVICE_OPERATION, new Object[0]), currTypeName);
        throw new KDBizException(failMessage);
    }

    /**
     * 清空传入参数中指定的单据体分录行
     *
     * @param headObj 目标单据对象
     */
    private void coverEntryRows(DynamicObject headObj) {
        // Keys that are not on the target type, or are not entry properties, are skipped without
        // error.
        for (String entryKey : ((DrawArgs) this.getContext().getInputArgs()).getClearEntrys()) {
            IDataEntityProperty prop = headObj.getDataEntityType().getProperties().get(entryKey);
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(headObj);
                // Clears the collection in place on the package, so the rows are removed from
                // headObj itself.
                rows.clear();
            }
        }
    }
}
