/*
 * Maps target fields whose values come from dependent source entities, one dependent entity map at
 * a time. For each map a fresh batch request manager is created. Every mapping field of every
 * target entity type is then computed against each target data entity that holds joined source
 * rows. The manager is passed into each field mapping and flushed once the map's fields are done,
 * so the base data requests of one map are settled before the next map starts. A failure to assign
 * base data to the target organization sets the skip-next-action flag and records a break message.
 */
package kd.bos.service.botp.convert.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.compiler.DependEntityMap;
import kd.bos.service.botp.convert.mapping.IMappingField;

/**
 * 映射字段
 */
public class MappingDependFieldAction extends AbstractConvertAction {
    
    /**
     * Replaced for each dependent entity map by createBatchRequestHandlers; doBatchRequests acts
     * on whichever manager was created last.
     */
    private BatchRequestManager batchRequestManager;
    
    public MappingDependFieldAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }
    
    @Override
    protected void doAction() {
        super.doAction();
        
        ExtendedDataEntitySet targetExtDataSet = this.getTargetExtendedDataEntities();
        
        for (DependEntityMap entityMap : ruleContext.getRuleCompiler().getDependEntityMaps().values()) {
            createBatchRequestHandlers(entityMap);
            
            Map<String, DynamicProperty> srcFldPropertys = entityMap.getSrcFldPropertys();
            
            Iterator<Entry<EntityType, List<IMappingField>>> ititor = entityMap.getTargetFields().entrySet()
                    .iterator();
            while (ititor.hasNext()) {
                Entry<EntityType, List<IMappingField>> entityItem = ititor.next();
                EntityType entityType = entityItem.getKey();
                List<IMappingField> mappingFields = entityItem.getValue();
                
                // Target entities are looked up by the entity type's name. Fields form the outer
                // loop and entities the inner one, so each field is applied to all matching
                // entities before the next field starts.
                ExtendedDataEntity[] targetExtDataEntitys = targetExtDataSet.FindByEntityKey(entityType.getName());
                for (IMappingField mappingField : mappingFields) {
                    for (ExtendedDataEntity extDataEntity : targetExtDataEntitys) {
                        
                        // Joined source rows sit on the target entity under the map's join key.
                        // Entities without them are skipped, and the cast treats any non-null
                        // value as a list of DynamicObject.
                        Object sourceRows = extDataEntity.getValue(entityMap.getJoinSourceEntityKeys());
                        if (sourceRows == null)
                            continue;
                        try {
                            mappingField.calcAndMappingValue(srcFldPropertys, (List<DynamicObject>) sourceRows,
                                    extDataEntity.getDataEntity(), batchRequestManager);
                        } catch (KDBizException e) {
                            throw e;
                        } catch (Exception e) {
                            // Other failures are wrapped with a message naming the target field:
                            // its display name, or its name when there is none, then its name,
                            // then the cause's message, or the exception itself when that message
                            // is null.
                            String errMsg = String.format(
                                    ResManager.loadKDString("字段-【%s(%s)】取值出错，请检查转换规则-字段映射：%s",
                                            "MappingFieldAction_1", "bos-mservice-operation", new Object[0]),
                                    mappingField.getTargetFieldProp().getDisplayName() == null
                                            ? mappingField.getTargetFieldProp().getName()
                                            : mappingField.getTargetFieldProp().getDisplayName().toString(),
                                    mappingField.getTargetFieldProp().getName(),
                                    e.getMessage() == null ? (Object) e : e.getMessage());
                            throw new KDException(e,
                                    new ErrorCode("MappingDependFieldAction.calcAndMappingValue", errMsg), new Object[0]);
                        }
                        
                    }
                }
                
            }
            
            doBatchRequests();
        }
        
    }
    
    private void createBatchRequestHandlers(DependEntityMap entityMap) {
        batchRequestManager = new BatchRequestManager();
        batchRequestManager.initialize(ruleContext, ruleResultManager, entityMap);
    }
    
    private void doBatchRequests() {
        // Batch base data assignment runs first so that the organization check below sees its
        // outcome; the after-set step still runs when the check fails.
        batchRequestManager.batchSetBasedataValue();
        
        if (batchRequestManager.getBatchOrgSepr().isFail()) {
            setSkipNextAction(true);
            resultManager.getReporter().addBreakMessage(ruleContext.getRule(),
                    ResManager.loadKDString("基础资料未分配给目标组织", "MappingFieldAction_0",
                            "bos-mservice-operation", new Object[0]));
        }
        
        batchRequestManager.batchAfterSetBasedataValue();
    }
    
}
