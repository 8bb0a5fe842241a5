/*
 * Maps the field values of the main link entity map from source rows onto the target data entities
 * built for a conversion. Each mapping field is computed against every target entity of its entity
 * type that carries source rows under the ConvertSource key. A batch request manager collects base
 * data assignments along the way. After all fields are mapped, the manager is flushed, the
 * references of the target head objects are loaded, and the after-set step runs. Plugins then get
 * an after-field-mapping event with the target set and the source field properties.
 */
package kd.bos.service.botp.convert.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.mapping.IMappingField;

/**
 * 映射字段
 */
public class MappingFieldAction extends AbstractConvertAction {
    
    /**
     * Set at the start of doAction and read by createBatchRequestHandlers, so it must be assigned
     * before the manager is created.
     */
    private LinkEntityMap linkEntityMap = null;
    
    /**
     * Created once per doAction run and shared by every field mapping, so that their base data
     * requests can be settled together.
     */
    private BatchRequestManager batchRequestManager;
    
    public MappingFieldAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }
    
    @Override
    protected void doAction() {
        super.doAction();
        
        linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        
        Map<String, DynamicProperty> srcFldPropertys = linkEntityMap.getSrcFldPropertys();
        ExtendedDataEntitySet targetExtDataSet = this.getTargetExtendedDataEntities();
        
        // Must come after the link entity map is assigned above, because the manager's
        // initialization reads it.
        createBatchRequestHandlers();
        
        Iterator<Entry<EntityType, List<IMappingField>>> ititor = linkEntityMap.getTargetFields().entrySet().iterator();
        while (ititor.hasNext()) {
            Entry<EntityType, List<IMappingField>> entityItem = ititor.next();
            EntityType entityType = entityItem.getKey();
            List<IMappingField> mappingFields = entityItem.getValue();
            
            // Target entities are looked up by the entity type's name, and each field is applied
            // to all of them before the next field starts.
            ExtendedDataEntity[] targetExtDataEntitys = targetExtDataSet.FindByEntityKey(entityType.getName());
            for (IMappingField mappingField : mappingFields) {
                for (ExtendedDataEntity extDataEntity : targetExtDataEntitys) {
                    
                    // 下推时，主组织和单据类型字段不在此处映射
                    if ((getContext().getConvertOpType() == ConvertOpType.Push)
                            && ((mappingField.getTargetFieldProp() instanceof MainOrgProp)
                                    || (mappingField.getTargetFieldProp() instanceof BillTypeProp)))
                        continue;
                    
                    // Source rows are stored on each target entity under the ConvertSource key.
                    // Entities without them are left unmapped, and a non-null value is cast to a
                    // list of DynamicObject.
                    Object sourceRows = extDataEntity.getValue("ConvertSource");
                    if (sourceRows != null) {
                        
                        try {
                            mappingField.calcAndMappingValue(srcFldPropertys, (List<DynamicObject>) sourceRows,
                                    extDataEntity.getDataEntity(), batchRequestManager);
                        } catch (KDBizException e) {
                            throw e;
                        } catch (Exception e) {
                            // The display name is preferred and falls back to the property name.
                            // When the cause has no message, the exception itself is formatted in.
                            String errMsg = String.format(
                                    ResManager.loadKDString("字段-【%s(%s)】取值出错，请检查转换规则-字段映射：%s",
                                            "MappingFieldAction_1", "bos-mservice-operation", new Object[0]),
                                    mappingField.getTargetFieldProp().getDisplayName() == null
                                            ? mappingField.getTargetFieldProp().getName()
                                            : mappingField.getTargetFieldProp().getDisplayName().toString(),
                                    mappingField.getTargetFieldProp().getName(),
                                    e.getMessage() == null ? (Object) e : e.getMessage());
                            throw new KDException(e,
                                    new ErrorCode("MappingFieldAction.calcAndMappingValue", errMsg), new Object[0]);
                        }
                        
                    }
                }
            }
            
        }
        
        // Runs once, after every field of every entity type is mapped, so all collected base data
        // requests are issued together.
        doBatchRequest();
        
        AfterFieldMappingEventArgs eventArgs = new AfterFieldMappingEventArgs(targetExtDataSet, srcFldPropertys);
        // Plugins see the targets after batch assignment and reference loading have finished.
        ruleContext.getPlugInProxy().fireAfterFieldMappingr(eventArgs);
        
    }
    
    private void createBatchRequestHandlers() {
        batchRequestManager = new BatchRequestManager();
        batchRequestManager.initialize(ruleContext, ruleResultManager, linkEntityMap);
        
    }
    
    private void doBatchRequest() {
        
        // Base data values are set first so that the organization check reflects them. A failure
        // only sets the skip flag and adds a message; reference loading and the after-set step
        // still run.
        batchRequestManager.batchSetBasedataValue();
        
        if (batchRequestManager.getBatchOrgSepr().isFail()) {
            setSkipNextAction(true);
            resultManager.getReporter().addBreakMessage(ruleContext.getRule(),
                    ResManager.loadKDString("基础资料未分配给目标组织", "MappingFieldAction_0",
                            "bos-mservice-operation", new Object[0]));
        }
        
        // Loaded between setting base data values and the after-set step, so the after-set step
        // works on targets whose references are already loaded.
        loadReferenceObject();
        
        batchRequestManager.batchAfterSetBasedataValue();
        
    }
    
    /**
     * 加载目标单据的引用数据
     * 
     */
    private void loadReferenceObject() {
        ExtendedDataEntitySet targetExtDataSet = this.getTargetExtendedDataEntities();
        // Only head entities, found by the target entity number, are collected, and their
        // references are loaded in one call using the target main type.
        ExtendedDataEntity[] headObjs = targetExtDataSet.FindByEntityKey(context.getInputArgs().getTargetEntityNumber());
        DynamicObject[] objs = new DynamicObject[headObjs.length];
        for (int i = 0; i < headObjs.length; i++) {
            objs[i] = headObjs[i].getDataEntity();
        }
        
        BusinessDataReader.loadRefence(objs, context.getTargetMainType());
    }
}
