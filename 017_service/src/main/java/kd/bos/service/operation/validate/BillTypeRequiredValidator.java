/*
 * Checks that each bill fills in the fields its bill type marks as must-input, beyond the fields'
 * own static required checks. getMustInputFlds builds, once per instance, a map bill type id →
 * owning entity name → field name → property from the differential control settings cached by
 * BillTypeDifferentialHelper. preparePropertys turns that map into the field names to load, and
 * validate passes each bill head to validateSingleBill, which looks up the bill's type and checks
 * every row of each listed entity belonging to that bill. An entity without a bill type field gets
 * an empty map, so nothing is checked.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.servicehelper.BillTypeDifferentialHelper;

/**
 * 单据必录项校验器：按单据类型的差异化控制加载必录字段
 */
public class BillTypeRequiredValidator extends AbstractValidator{
    /**
     * Resource module name used for the localized message texts.
     */
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    /**
     * 按单据类型分组的必录项
     */
    private Map<Long, Map<String, Map<String, IDataEntityProperty>>> mustInputFlds = null;



    @Override
    public String getEntityKey() {
        // Validation runs over the main entity, so dataEntities holds bill heads.
        return validateContext.getBillEntityType().getName();
    }

    @Override
    public Set<String> preparePropertys() {
        Map<Long, Map<String, Map<String, IDataEntityProperty>>> flds = getMustInputFlds();
        // Falls back to the base property set when there is no bill type configuration to check.
        if(flds == null || flds.isEmpty()){
            return super.preparePropertys();
        }else{
            Set<String> fldKeys = new HashSet<>();
            // Field names from all bill types are merged; duplicates collapse in the set.
            for(Map.Entry<Long, Map<String, Map<String, IDataEntityProperty>>> billType : flds.entrySet()){
                for (Map.Entry<String, Map<String, IDataEntityProperty>> entity : billType.getValue().entrySet()) {
                    for (Map.Entry<String, IDataEntityProperty> prop : entity.getValue().entrySet()) {
                        fldKeys.add(prop.getValue().getName());
                    }
                }
            }
            return fldKeys;
        }
    }

    @Override
    public void validate() {
        Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFlds = getMustInputFlds();
        if(allFlds == null || allFlds.isEmpty()){
            return;
        }
        // A non-empty map is built only for a BillEntityType, so this cast follows from the check
        // above.
        BillEntityType mainType = (BillEntityType)validateContext.getBillEntityType();

        for (ExtendedDataEntity headDataEntity : dataEntities) {
            validateSingleBill(mainType, allFlds, headDataEntity);
        }
    }

    private void validateSingleBill(BillEntityType mainType,
            Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFlds, ExtendedDataEntity headDataEntity) {
        // The bill type field name is known to be set here, because a blank one leaves the map
        // empty and validate returns early.
        DynamicObject billTypeObj = (DynamicObject) headDataEntity.getValue(mainType.getBillType());
        if (billTypeObj == null) {
            return;
        }
        // The primary key is cast to Long to match the Long map keys built in getMustInputFlds.
        Long billTypeId = (Long) billTypeObj.getPkValue();
        // Bill types with no differential settings have no entry and are not checked.
        if (!allFlds.containsKey(billTypeId)) {
            return;
        }
        Map<String, Map<String, IDataEntityProperty>> entityFlds = allFlds.get(billTypeId);
        for (Map.Entry<String, Map<String, IDataEntityProperty>> entity : entityFlds.entrySet()) {
            // Rows come back for every bill in the batch; the index check keeps those of the
            // current bill.
            ExtendedDataEntity[] entityRows = validateContext.getExtendedDataEntitySet().FindByEntityKey(entity.getKey());
            for (ExtendedDataEntity entityRow : entityRows) {
                if (entityRow.getDataEntityIndex() == headDataEntity.getDataEntityIndex()) {
                    for (Map.Entry<String, IDataEntityProperty> prop : entity.getValue().entrySet()) {
                        validateFldValue(entityRow, prop.getValue());
                    }
                }
            }
        }
    }

    private void validateFldValue(ExtendedDataEntity dataEntity, IDataEntityProperty prop){
        // Only IValidatorHanlder properties provide a value comparator, so others are passed over.
        if(!(prop instanceof IValidatorHanlder)){
            return;
        }
        Object fldValue = null;
        // For basedata the comparator sees the referenced object's primary key, or null when
        // empty.
        if(prop instanceof BasedataProp){
            Object basedataValue = dataEntity.getValue(prop.getName());
            fldValue = basedataValue != null ? ((DynamicObject)basedataValue).getPkValue() : null;
        }else{
            fldValue = dataEntity.getValue(prop.getName());
        }

        // True means the value counts as empty and the required check fails.
        if(((IValidatorHanlder)prop).getValueComparator().compareValue(fldValue)){
            //校验失败
            String content = this.buildErrMessage(dataEntity, prop);
            this.addMessage(dataEntity, content, this.getErrorLevl());
        }

    }

    /**
     * 按单据类型加载并缓存需要动态校验的必录字段
     */
    private Map<Long, Map<String, Map<String, IDataEntityProperty>>> getMustInputFlds(){
        // The map is built once and reused by preparePropertys and validate.
        if(mustInputFlds != null){
            return mustInputFlds;
        }
        // A null result is not cached, so a later call can still build the map.
        if(validateContext == null || validateContext.getBillEntityType() == null){
            return null;
        }
        MainEntityType mainType = validateContext.getBillEntityType();
        if(!(mainType instanceof BillEntityType)){
            return null;
        }
        mustInputFlds = new HashMap<>(16);
        //无单据类型字段时无需动态必录
        if(StringUtils.isBlank(((BillEntityType)mainType).getBillType())){
            // Cached as an empty map, so later calls return at once.
            return mustInputFlds;
        }
        Map<Object, List<DifferentialControlInfo>> map = BillTypeDifferentialHelper.getDifferentialControlInfosFromCache(mainType.getName());
        for(Map.Entry<Object, List<DifferentialControlInfo>> item : map.entrySet()){
            // Each bill type gets an entry even if none of its fields end up required.
            mustInputFlds.put((Long)item.getKey(), new HashMap<String, Map<String, IDataEntityProperty>>());
            for(DifferentialControlInfo control : item.getValue()){
                // A null must-input flag is treated as false.
                if(Boolean.TRUE.equals(control.isMustInput())){
                    IDataEntityProperty prop = mainType.findProperty(control.getFieldKey());
                    if(prop == null){
                        continue;
                    }
                    // 校验器
                    List<AbstractValidator> fldValidators  =  new ArrayList<AbstractValidator>(0);
                    if(prop instanceof IValidatorHanlder){
                        //获取这个字段的所有检验器
                        fldValidators =  ((IValidatorHanlder)prop).getValidators();
                    }
                    boolean mustInput = false;
                    //如果字段信息里面已经有非空校验器，就跳过，无需再动态
                    for(AbstractValidator v : fldValidators){
                        // Fields already guarded by a static RequiredValidator are skipped so the
                        // check is not repeated.
                        if((Object) v instanceof RequiredValidator){
                            mustInput = true;
                            break;
                        }
                    }
                    if(mustInput){
                        continue;
                    }
                    // Grouping by the owning entity's name gives the key later used with
                    // FindByEntityKey.
                    if(!mustInputFlds.get(item.getKey()).containsKey(prop.getParent().getName())){
                        mustInputFlds.get(item.getKey()).put(prop.getParent().getName(), new HashMap<String, IDataEntityProperty>());
                    }
                    mustInputFlds.get(item.getKey()).get(prop.getParent().getName()).put(prop.getName(), prop);
                }

            }
        }
        return mustInputFlds;
    }

    /**
     * 默认情况下：先取字段显示名称，无则取字段key
     * 字段归属为分录字段时，增加帮助信息 分录名称、行号
     *
     * @param extDataEntity 单据数据包
     * @param prop 字段属性
     * @return 生成错误消息
     */
    protected String buildErrMessage(ExtendedDataEntity extDataEntity, IDataEntityProperty prop){
        //支持多语言的
        LocaleString propDisplayName = prop.getDisplayName();
        String fieldName = propDisplayName == null ? prop.getName() : propDisplayName.toString();

        // Entry fields name the entry and a 1-based row: row index 0 shows as row 1.
        if(prop.getParent() instanceof EntryType){
            EntryType entryType = (EntryType)prop.getParent();
            if(prop instanceof EntryProp){
                return String.format(ResManager.loadKDString("请填写“%s”第%s行“%s”", "BillTypeRequiredValidator_0", BOS_MSERVICE_OPERATION, new Object[0]),
                        entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName);
            }else{
                return String.format(ResManager.loadKDString("请填写“%s”第%s行“%s”字段", "BillTypeRequiredValidator_1", BOS_MSERVICE_OPERATION, new Object[0]),
                        entryType.getDisplayName().toString(), extDataEntity.getRowIndex() + 1, fieldName);
            }
        }
        return  String.format(ResManager.loadKDString("请填写“%s”", "BillTypeRequiredValidator_2", BOS_MSERVICE_OPERATION, new Object[0]), fieldName);
    }
}
