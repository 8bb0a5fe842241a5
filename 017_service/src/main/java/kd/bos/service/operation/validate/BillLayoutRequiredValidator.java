/*
 * Checks that each bill fills in the fields its layout scheme marks as must-input, on top of the
 * fields' own static required checks. getMustInputFlds builds one map per validator instance,
 * keyed scheme id → owning entity name → field name → property, from every layout scheme
 * assignment of the bill entity. preparePropertys flattens that map into the field names to load,
 * and validate passes each bill head to validateSingleBill. validateSingleBill resolves the bill's
 * scheme from its bill type, main org and org function, caching each lookup in
 * layoutSchemeAssignEntities, then checks every row of each listed entity that belongs to that
 * bill. Fields that already carry a RequiredValidator are left out so the dynamic check does not
 * repeat them.
 */
package kd.bos.service.operation.validate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillLayoutSchemeService;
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
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 单据必录项校验器：按布局方案的差异化控制加载必录字段
 */
public class BillLayoutRequiredValidator extends AbstractValidator{
    /**
     * Resource module name passed to ResManager when loading the localized message texts.
     */
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    /**
     * 按布局方案分组的必录项
     */
    private Map<Long, Map<String, Map<String, IDataEntityProperty>>> mustInputFlds = null;

    /**
     * Scheme assignment per (org function, org id, bill type id); null results are stored as well,
     * so a combination with no scheme is looked up only once per instance.
     */
    private Map<BillLayoutParameter, BillLayoutSchemeAssignEntity> layoutSchemeAssignEntities = new HashMap<BillLayoutParameter, BillLayoutSchemeAssignEntity>(16);




    @Override
    public String getEntityKey() {
        // The key is the main entity name, so dataEntities holds bill heads; entry rows are
        // fetched separately in validateSingleBill.
        return validateContext.getBillEntityType().getName();
    }

    @Override
    public Set<String> preparePropertys() {
        Map<Long, Map<String, Map<String, IDataEntityProperty>>> flds = getMustInputFlds();
        // No bill entity type, or no scheme with dynamic fields: fall back to the base class's
        // property set.
        if(flds == null || flds.isEmpty()){
            return super.preparePropertys();
        }
        Set<String> fldKeys = new HashSet<>();
        // Only field names are collected; a field required by several schemes appears once in the
        // set.
        for(Map.Entry<Long, Map<String, Map<String, IDataEntityProperty>>> billType : flds.entrySet()){
            for (Map.Entry<String, Map<String, IDataEntityProperty>> entity : billType.getValue().entrySet()) {
                for (Map.Entry<String, IDataEntityProperty> prop : entity.getValue().entrySet()) {
                    fldKeys.add(prop.getValue().getName());
                }
            }
        }
        return fldKeys;
    }

    @Override
    public void validate() {
        Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFlds = getMustInputFlds();
        if (allFlds == null || allFlds.isEmpty()) {
            return;
        }
        // Reaching here means getMustInputFlds returned a non-empty map, which it only builds for
        // a BillEntityType.
        BillEntityType mainType = (BillEntityType) validateContext.getBillEntityType();

        for (ExtendedDataEntity headDataEntity : dataEntities) {
            validateSingleBill(mainType, allFlds, headDataEntity);
        }
    }

    private void validateSingleBill(BillEntityType mainType, Map<Long, Map<String, Map<String, IDataEntityProperty>>> allFlds,
            ExtendedDataEntity headDataEntity) {
        // 0 stands for "no bill type" when the entity has no bill type field or the bill leaves it
        // empty; the primary key is cast to Long, so it must be stored as one.
        long billTypeId = 0L;
        if (StringUtils.isNotBlank(mainType.getBillType())) {
            DynamicObject billTypeObj = (DynamicObject) headDataEntity.getValue(mainType.getBillType());
            if (billTypeObj != null && billTypeObj.getPkValue() != null) {
                billTypeId = (Long) billTypeObj.getPkValue();
            }
        }
        long orgId = 0;
        if (StringUtils.isNotBlank(mainType.getMainOrg())) {
            DynamicObject mainOrgObj = (DynamicObject) headDataEntity.getValue(mainType.getMainOrg());
            if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
                orgId = (Long) mainOrgObj.getPkValue();
            }
        }
        // Org function stays empty when the entity has no main org property; a bill with no org
        // and no bill type is looked up as ("", 0, 0).
        String orgFunc = "";
        MainOrgProp mainOrgProp = mainType.getMainOrgProperty();
        if (mainOrgProp != null) {
            orgFunc = mainOrgProp.getOrgFunc();
        }
        BillLayoutParameter parameter = new BillLayoutParameter(orgFunc, orgId, billTypeId);
        long schemeId = 0;
        BillLayoutSchemeAssignEntity schemeAssign = null;
        // containsKey rather than a null test on get, so a cached null assignment is reused
        // instead of asking the service again.
        if (layoutSchemeAssignEntities.containsKey(parameter)) {
            schemeAssign = layoutSchemeAssignEntities.get(parameter);
        } else {
            schemeAssign = BillLayoutSchemeService.getLayoutScheme(mainType.getName(), parameter);
            layoutSchemeAssignEntities.put(parameter, schemeAssign);
        }
        if (schemeAssign != null) {
            schemeId = schemeAssign.getId();
        }
        // No matching scheme, or a scheme absent from the assignments loaded in getMustInputFlds,
        // means nothing to check for this bill.
        if (schemeId == 0 || !allFlds.containsKey(schemeId)) {
            return;
        }
        Map<String, Map<String, IDataEntityProperty>> entityFlds = allFlds.get(schemeId);
        for (Map.Entry<String, Map<String, IDataEntityProperty>> entity : entityFlds.entrySet()) {
            // FindByEntityKey returns rows of every bill in the batch, so the index comparison
            // below keeps only the rows of the current bill.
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
        // Only IValidatorHanlder properties have a value comparator; other properties in the map
        // are skipped here.
        if(!(prop instanceof IValidatorHanlder)){
            return;
        }
        Object fldValue = null;
        // Basedata fields are compared by the referenced object's primary key, or null when
        // nothing is referenced.
        if(prop instanceof BasedataProp){
            Object basedataValue = dataEntity.getValue(prop.getName());
            fldValue = basedataValue != null ? ((DynamicObject)basedataValue).getPkValue() : null;
        }else{
            fldValue = dataEntity.getValue(prop.getName());
        }

        // A true result from the comparator means the value counts as empty, which fails the
        // required check.
        if(((IValidatorHanlder)prop).getValueComparator().compareValue(fldValue)){
            //校验失败
            String content = this.buildErrMessage(dataEntity, prop);
            this.addMessage(dataEntity, content, this.getErrorLevl());
        }

    }

    /**
     * 按布局方案加载并缓存需要动态校验的必录字段
     */
    private Map<Long, Map<String, Map<String, IDataEntityProperty>>> getMustInputFlds(){
        // The map is built once and reused for every later call on this instance.
        if(mustInputFlds != null){
            return mustInputFlds;
        }
        // Returns null without caching, so a later call with a context set will build the map.
        if(validateContext == null || validateContext.getBillEntityType() == null){
            return null;
        }
        MainEntityType mainType = validateContext.getBillEntityType();
        if(!(mainType instanceof BillEntityType)){
            return null;
        }
        mustInputFlds = new HashMap<>(16);
        //提取出所有的布局方案分配
        BillLayoutSchemeAssignEntity[] schemeAssigns = BillLayoutSchemeService.getLayoutSchemeAssignEntityFromCache(mainType.getName());
        Map<Object, List<DifferentialControlInfo>> map = new HashMap<Object, List<DifferentialControlInfo>>();
        for (BillLayoutSchemeAssignEntity schemeAssign : schemeAssigns) {
            Long schemeId = schemeAssign.getId();
            // Each assignment's differential control list is read through the reflective reader
            // below.
            List<DifferentialControlInfo> list = loadDifferentialControlInfosFromCache(mainType.getName(), schemeId);
            map.put(schemeAssign.getId(), list);
            // Every scheme gets an entry even with no must-input fields, so validateSingleBill
            // finds the scheme and simply loops over nothing.
            mustInputFlds.put(schemeId, new HashMap<String, Map<String, IDataEntityProperty>>());
            for (DifferentialControlInfo control : list) {
                // Boolean.TRUE.equals treats a null flag as not must-input.
                if (Boolean.TRUE.equals(control.isMustInput())) {
                    // Control entries whose field key is not found in the entity type are ignored.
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
                        // A field with a static RequiredValidator is already checked elsewhere, so
                        // it is skipped here.
                        if((Object) v instanceof RequiredValidator){
                            mustInput = true;
                            break;
                        }
                    }
                    if(mustInput){
                        continue;
                    }
                    // Fields are grouped by the name of the entity that owns them, the same key
                    // later passed to FindByEntityKey; head fields sit under the bill entity's own
                    // name.
                    if(!mustInputFlds.get(schemeId).containsKey(prop.getParent().getName())){
                        mustInputFlds.get(schemeId).put(prop.getParent().getName(), new HashMap<String, IDataEntityProperty>());
                    }
                    mustInputFlds.get(schemeId).get(prop.getParent().getName()).put(prop.getName(), prop);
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
        // Localized display name when present, else the field key.
        String fieldName = propDisplayName == null ? prop.getName() : propDisplayName.toString();

        // Entry fields add the entry name and a 1-based row number: row index 2 shows as row 3.
        if(prop.getParent() instanceof EntryType){
            EntryType entryType = (EntryType)prop.getParent();
            // EntryProp fields and ordinary entry fields use two slightly different message texts.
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

    /**
     * 通过反射加载布局方案的差异化控制信息
     *
     * @param entityId
     *            实体标识
     * @param layoutSchemeId
     *            布局方案唯一标识
     * @return 差异化控制信息
     */
    private List<DifferentialControlInfo> loadDifferentialControlInfosFromCache(String entityId, Long layoutSchemeId) {
        try {
            // The reader class and method are found by name at run time; any lookup or invocation
            // failure is rethrown as a KDException with cannotLoadBeanClass.
            Class<?> readerClass = Class.forName("kd.bos.metadata.billlayout.BillLayoutReader");
            // The method takes a primitive long; invoke unboxes the Long argument.
            Method loadDifferentialControlInfosFromCache = readerClass.getMethod("loadDifferentialControlInfosFromCache", String.class, long.class);
            try {
                // Called on a null receiver, so the reader method must be static.
                Object ret = loadDifferentialControlInfosFromCache.invoke(null, entityId, layoutSchemeId);
                return (List<DifferentialControlInfo>) ret;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] { e.getMessage() });
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] { e.getMessage() });
        }
    }
}
