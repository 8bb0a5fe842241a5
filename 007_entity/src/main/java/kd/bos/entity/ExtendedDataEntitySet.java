/*
 * Flattens a batch of bills into lists keyed by entity name. Headers go under the main type's
 * name, entry rows under the entry's name and subentry rows under theirs, each wrapped with its
 * indexes and bill number. Parse replaces the map built by any earlier call, FindByEntityKey reads
 * it, and AddExtendedDataEntities appends more rows.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 扩展实体集合
 *
 */
public class ExtendedDataEntitySet {
    //保存实体项List
    Map<String, List<ExtendedDataEntity>> extDataEntityMap = new HashMap<>(16);

    /**
     * The main type is taken from the first bill. For a null or empty array it stays null, and the
     * two-argument Parse then throws or returns.
     */
    public void Parse(DynamicObject[] dataEntities) {
        MainEntityType mainType = null;
        if (dataEntities != null && dataEntities.length > 0) {
            mainType = (MainEntityType) dataEntities[0].getDataEntityType();
        }
        Parse(dataEntities, mainType);
    }

    public void Parse(DynamicObject[] dataEntities, MainEntityType dType) {

        // 1. 为ExtDataEntity创建List对象
        if (dataEntities == null) {
            throw new KDException(BosErrorCode.variableNotValid, ResManager.loadKDString("dataEntities不能为null", "ExtendedDataEntitySet_0", "bos-entity-core", new Object[0]));
        }

        // 2. 遍历实体项，为ExtDataEntity对象赋值
        //检测实体类为空数组时，直接return
        MainEntityType mainType = dType;
        // An empty array with no type returns before the map is reset, so results from an earlier
        // Parse are kept.
        if (dataEntities.length == 0 && mainType == null) {
            return;
        } else if (mainType == null) {
            mainType = (MainEntityType) (dataEntities[0].getDataEntityType());
        }

        // 创建所有实体集合
        extDataEntityMap = new HashMap<>(16);
        for (EntityType entity : mainType.getAllEntities().values()) {
            extDataEntityMap.put(entity.getName(), new ArrayList<>());
        }

        int dataEntityIndex = 0;
        for (DynamicObject dataEntity : dataEntities)//遍历实体项
        {
            String billNo = getBillNo(dataEntity);

            // A header gets row index 0; dataEntityIndex counts bills from 0 in array order.
            ExtendedDataEntity extDataEntity = new ExtendedDataEntity(dataEntity, dataEntityIndex, 0, billNo);
            extDataEntityMap.get(mainType.getName()).add(extDataEntity);
            for (EntityType entityType : mainType.getAllEntities().values()) {
                // Only entries that are direct properties of the main type start here; deeper
                // entries are reached through parseChildEntitys.
                if (entityType instanceof EntryType) {
                    EntryType entryType = (EntryType) entityType;
                    EntryProp entryProp = (EntryProp) mainType.getProperties().get(entryType.getName());
                    if (entryProp != null) {
                        addEntryRows(mainType, entryType, dataEntity, dataEntityIndex, billNo);
                    }
                }
            }
            dataEntityIndex++;
        }
    }

    private void addEntryRows(MainEntityType mainType, EntryType entryEntity, DynamicObject dataEntity, int dataEntityIndex, String billNo) {//遍历分录项
        int rowIndex;//行索引
        rowIndex = 0;
        IDataEntityProperty entryProp = mainType.getProperties().get(entryEntity.getName());
        if (entryProp == null) {
            return;
        }
        DynamicObjectCollection entryRows = dataEntity.getDynamicObjectCollection(entryProp);
        List<ExtendedDataEntity> entryExtDataEntityList = extDataEntityMap.get(entryProp.getName());
        for (DynamicObject entryRow : entryRows) {
            // Row indexes restart at 0 for each bill and each entry.
            ExtendedDataEntity entryExtDataEntity = new ExtendedDataEntity(entryRow, dataEntityIndex, rowIndex, billNo);
            entryExtDataEntityList.add(entryExtDataEntity);

            parseChildEntitys(entryEntity, entryRow, dataEntityIndex, rowIndex, billNo);

            ++rowIndex;
        }
    }

    private void parseChildEntitys(EntryType parentType, DynamicObject parentRow, int dataEntityIndex, int rowIndex, String billNo) {
        for (IDataEntityProperty property : parentType.getProperties()) {
            if (!(property instanceof EntryProp)) continue;
            EntryProp childProp = (EntryProp) property;
            int subRowIndex = 0;
            DynamicObjectCollection childRows = parentRow.getDynamicObjectCollection(childProp);
            List<ExtendedDataEntity> childExtDataEntityList = extDataEntityMap.get(childProp.getName());

            for (DynamicObject childRow : childRows) {
                // A subentry row records its bill, its parent entry row's index as rowIndex, and
                // its own position as subRowIndex. For example, bill 2, entry row 3, subrow 1
                // gives (2, 3, 1).
                ExtendedDataEntity childExtDataEntity = new ExtendedDataEntity(childRow, dataEntityIndex, rowIndex, subRowIndex, billNo);
                childExtDataEntityList.add(childExtDataEntity);

                EntryType childType = (EntryType) childProp.getItemType();
                // On deeper levels the current subrow index is passed on as the rowIndex, so a
                // third-level row records its parent subrow's position.
                parseChildEntitys(childType, childRow, dataEntityIndex, subRowIndex, billNo);

                ++subRowIndex;
            }
        }
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        if (extDataEntityMap.containsKey(entityKey) && Objects.nonNull(extDataEntityMap.get(entityKey))) {
            // Returns a new array copy; an unknown key gives an empty array, never null.
            return extDataEntityMap.get(entityKey).toArray(new ExtendedDataEntity[0]);
        } else {
            return new ExtendedDataEntity[0];
        }
    }

    /**
     * 返回实体项的单据编号，若无则返回空字符串
     */
    public String getBillNo(DynamicObject dataEntity) {
        String billNo = "";
        IDataEntityProperty billNoProp = null;
        IDataEntityType dType = dataEntity.getDataEntityType();
        // Basedata uses its number property and bills use their bill-number property. Any other
        // type, a blank setting, a missing property or a null value gives an empty string.
        if (dType instanceof BasedataEntityType) {
            BasedataEntityType mainType = (BasedataEntityType) dType;
            if (StringUtils.isNotBlank(mainType.getNumberProperty())) {
                billNoProp = mainType.findProperty(mainType.getNumberProperty());////获取编码属性
            }


        } else if (dType instanceof BillEntityType) {
            BillEntityType mainType = (BillEntityType) dType;
            if (StringUtils.isNotBlank(mainType.getBillNo())) {
                billNoProp = mainType.findProperty(mainType.getBillNo());////获取单据属性
            }
        }

        if (billNoProp == null) {
            return billNo;
        }
        
        Object value = billNoProp.getValue(dataEntity);
        if (value == null) {
            return billNo;
        }

        billNo = value.toString();
        return billNo;
    }

    // 批量添加其他实体组中的实体数据
    public void AddExtendedDataEntities(String entityKey, List<ExtendedDataEntity> rows) {
        // Rows are appended to an existing list. For an unknown key a new list holding the rows is
        // stored.
        if (extDataEntityMap.containsKey(entityKey) && Objects.nonNull(extDataEntityMap.get(entityKey))) {
            List<ExtendedDataEntity> entityList = extDataEntityMap.get(entityKey);
            entityList.addAll(rows);
            return;
        }

            List<ExtendedDataEntity> entityList = new ArrayList<ExtendedDataEntity>();
            entityList.addAll(rows);
            extDataEntityMap.put(entityKey, entityList);
    }
}
