/*
 * Keeps the results of one conversion rule: the target bill ids, the failed bill ids, and the
 * target bill heads, stored as serialized strings keyed by primary key. putTargetBillHeads clears
 * the entry snapshot ids on each object, then serializes it with its entity state but without
 * complex or collection properties. getTargetBillHead deserializes that string against the given
 * bill type and loads its reference data before returning it. Access to failed ids and heads is
 * synchronized on the instance, while the target id set and its adder are not. The serializer
 * option and the reference provider are built on first use and then reused.
 */
package kd.bos.service.botp.convert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单规则转换的结果管理。
 *
 */
public class SingleRuleResultManager {

    private ConvertResultManager convertResultManager;
    private ExtendedDataEntitySet targetExtendedDataEntities;
    private boolean skipNextAction = false;

    private Set<Object> targetBillIds = new HashSet<>(0);// 目标单Id经常修改，可append
    private Set<Object> failBillIds = new HashSet<>(0);// 失败单据Id经常修改，可append
    /**
     * Values are strings rather than live objects, so each get builds a new instance; a later put
     * with the same primary key replaces the earlier string.
     */
    private Map<Object, String> targetBillHeads = new HashMap<>(0);

    private DataEntitySerializerOption serializerOption;
    private IRefrencedataProvider refrencedataProvider;

    public ConvertResultManager getConvertResultManager() {
        return convertResultManager;
    }

    public void setConvertResultManager(ConvertResultManager convertResultManager) {
        this.convertResultManager = convertResultManager;
    }

    public ExtendedDataEntitySet getTargetExtendedDataEntities() {
        return targetExtendedDataEntities;
    }

    public void setTargetExtendedDataEntities(ExtendedDataEntitySet targetExtendedDataEntities) {
        this.targetExtendedDataEntities = targetExtendedDataEntities;
    }

    public boolean isSkipNextAction() {
        return skipNextAction;
    }

    public void setSkipNextAction(boolean skipNextAction) {
        this.skipNextAction = skipNextAction;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    /**
     * Ids already present are ignored by the set.
     */
    public void addTargetBillIds(Object[] billIds) {
        Collections.addAll(this.targetBillIds, billIds);
    }

    /**
     * Returns the live set, so callers see ids added later.
     */
    public synchronized Set<Object> getFailBillIds() {
        return failBillIds;
    }

    public synchronized boolean isFail(Object billId) {
        return failBillIds.contains(billId);
    }

    public synchronized void addFailBillIds(Object[] billIds) {
        Collections.addAll(this.failBillIds, billIds);
    }

    public synchronized void putTargetBillHeads(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            // This must come before serialization, because the option keeps entity state,
            // snapshots included, in the string.
            clearEntryPKSnapshot(obj);
            String serialized = serDynamicObject(obj);
            targetBillHeads.put(obj.getPkValue(), serialized);
        }
    }

    public synchronized DynamicObject getTargetBillHead(BillEntityType mainType, Object billId) {
        String serialized = targetBillHeads.get(billId);
        // A blank value covers an id that was never stored, and yields null instead of an
        // exception.
        if (StringUtils.isBlank(serialized)) {
            return null;
        }
        DynamicObject obj = deserDynamicObject(mainType, serialized);
        // Complex properties were left out when serializing, so reference data is loaded again
        // here for the returned object.
        getRefrencedataProvider().fillReferenceData(new Object[]{obj}, mainType);
        return obj;
    }

    private void clearEntryPKSnapshot(DynamicObject billObj) {
        String headTable = billObj.getDataEntityType().getAlias();
        String headTable_L = StringUtils.isNotBlank(headTable) ? (headTable + "_L") : "";

        // With no snapshot set or snapshot list there is nothing to clear.
        if (billObj.getDataEntityState().getPkSnapshotSet() == null
                || billObj.getDataEntityState().getPkSnapshotSet().Snapshots == null) {
            return;
        }
        int snapshotCount = billObj.getDataEntityState().getPkSnapshotSet().Snapshots.size();
        // Only snapshots of other tables lose their ids; for alias T_A, snapshots for T_A and
        // T_A_L keep their Oids, while one for T_A_E has them set to null.
        for (int i = snapshotCount - 1; i >= 0; i--) {
            PkSnapshot snapshot = billObj.getDataEntityState().getPkSnapshotSet().Snapshots.get(i);
            if (!StringUtils.equalsIgnoreCase(snapshot.TableName, headTable)
                    && !StringUtils.equalsIgnoreCase(snapshot.TableName, headTable_L)) {
                snapshot.Oids = null;
            }
        }
    }

    private String serDynamicObject(DynamicObject obj) {
        return DataEntitySerializer.serializerToString(obj, getSerializerOption());
    }

    private DynamicObject deserDynamicObject(BillEntityType mainType, String serialized) {
        return (DynamicObject) DataEntitySerializer.deSerializerFromString(serialized, mainType);
    }

    private DataEntitySerializerOption getSerializerOption() {
        if (this.serializerOption == null) {
            // Leaving out type information means deserialization depends on the bill type passed
            // to getTargetBillHead.
            this.serializerOption = new DataEntitySerializerOption();
            this.serializerOption.setIncludeDataEntityState(true);
            this.serializerOption.setIncludeComplexProperty(false);
            this.serializerOption.setIncludeCollectionProperty(false);
            this.serializerOption.setIncludeType(false);
        }
        return this.serializerOption;
    }

    private IRefrencedataProvider getRefrencedataProvider() {
        if (this.refrencedataProvider == null) {
            // Delegates to BusinessDataServiceHelper.loadRefence for the given objects and type.
            this.refrencedataProvider = new IRefrencedataProvider() {
                @Override
                public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
                    BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
                }
            };
        }
        return this.refrencedataProvider;
    }
}
