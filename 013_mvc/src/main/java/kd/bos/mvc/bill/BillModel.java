/*
 * Keeps one bill record in dataEntity and handles creating it, loading it, copying it from a saved
 * bill and refreshing chosen fields from the database. load first fires a load-data event so a
 * listener can supply the record, and reads it only when none does. syncDataFromDB reloads only
 * the requested fields, then walks entry collections recursively to update matching rows and drop
 * rows the database no longer has. push, load and copy each clear repository after replacing
 * dataEntity.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

@KSObject
public class BillModel extends FormDataModel implements IBillModel {

    private static final Log log = LogFactory.getLog(BillModel.class);

    public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        super(entityNumber, pageId, services);
    }

    public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services, String appId,
            String permissionItem) {
        super(entityNumber, pageId, services, appId, permissionItem);
    }

    /**
     * True only when the MODEL_INIT_BY_WEBAPI context variable is Boolean.TRUE; a missing or
     * non-Boolean value gives false.
     */
    public boolean isFromWebApi() {
        return Boolean.TRUE.equals(getContextVariable("MODEL_INIT_BY_WEBAPI"));
    }
    
    /**
     * When this context variable is Boolean.TRUE, load reads only the bill head.
     */
    private boolean isLoadHeadOnly() {
        return Boolean.TRUE.equals(getContextVariable("MODEL_INIT_LOADHEADONLY"));
    }

    @Override
    protected DynamicObject newDataEntity() {
        return super.newDataEntity();
    }

    @Override
    @KSMethod
    public Object createNewData(Object newObject) {
        Object obj = super.createNewData(newObject);
        BillEntityType bt = (BillEntityType) getDataEntityType();

        // EntityTypeId is set to the main entity type's name only when the bill type has a
        // non-blank entity type id.
        if (StringUtils.isNotBlank(bt.getEntityTypeId())) {

            ((DynamicObject) obj).set("EntityTypeId", getMainEntityType().getName());
        }
        return obj;
    }

    public void push(Object newObject) {
        // Takes the given object as the current record by reference; a non-DynamicObject argument
        // fails with ClassCastException.
        this.dataEntity = (DynamicObject) newObject;
        this.repository = null;
    }

    @KSMethod
    public DynamicObject getMainOrgUnit() {
        DynamicObject orgObj;
        BillEntityType billType = (BillEntityType) getDataEntityType();
        // Returns null when there is no data entity type or it declares no main org property;
        // otherwise returns that field's current value.
        if (billType != null) {
            MainOrgProp mainOrgProperty = billType.getMainOrgProperty();
            if (mainOrgProperty == null) {
                return null;
            }
            orgObj = (DynamicObject) getValue(mainOrgProperty.getName());
            return orgObj;
        } else {
            return null;
        }
    }

    @KSMethod
    public Long getMainOrgId() {
        DynamicObject orgObj = getMainOrgUnit();
        if (orgObj == null) {
            return null;
        }
        // Converts the key through its string form, so a key of 100 becomes "100" and then 100L; a
        // non-numeric key throws NumberFormatException.
        return Long.parseLong(String.valueOf(orgObj.getPkValue()));
    }

    @KSMethod
    public Object getPKValue() {
        DynamicObject ret = getDataEntity();
        return ret.getPkValue();
    }

    @Override
    @KSMethod
    public void setPKValue(Object value) {

    }

    /**
     * 初始加载数据
     */
    @KSMethod
    public void load(Object pkId, Supplier<OperationResult> initializer) {
        try (TraceSpan span = Tracer.create("BillModel", "load")) {

            LoadDataEventArgs eventArgs = new LoadDataEventArgs(this, pkId);
            // Listeners may fill in the record through the event arguments; a null result means it
            // must be read from the database.
            modelEventProxy.fireLoadData(eventArgs);
            this.dataEntity = eventArgs.getDataEntity();
            if (this.dataEntity == null) {
                // The read happens inside a thread write context from DB.beginThreadWrite, which
                // try-with-resources closes once loading ends.
                try (ThreadReadWriteContext ctx = DB.beginThreadWrite()) {
                    if (isLoadHeadOnly()) {
                        this.dataEntity = BusinessDataReader.loadHead(pkId, getDataEntityType());
                    } else {
                        
                        // The JVM property billmodel.splitpage defaults to false; when it is true,
                        // entries are read from index 0 with getEntryPageSize rows instead of all
                        // at once.
                        boolean splitPage = Boolean.parseBoolean(System.getProperty("billmodel.splitpage", "false"));
                        if (splitPage) {
                            // 分页加载
                            this.dataEntity =
                                BusinessDataReader.loadSingle(pkId, getDataEntityType(), 0, getEntryPageSize());
                        } else {
                            this.dataEntity = BusinessDataReader.loadSingle(pkId, getDataEntityType());
                        }
                    }
                }
            }
        }
        // The repository is cleared on every load, including when a listener supplied the record.
        this.repository = null;
        OperationResult result;
        // The initializer runs only after the record is in place; on failure the record stays
        // loaded and a KDBizException carries the result's message or a localized default.
        if (initializer != null && !(result = initializer.get()).isSuccess()) {
            throw new KDBizException(
                StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : ResManager.loadKDString("调用初始化失败！", "BillModel_0", "bos-form-mvc"));
        }
    }

    @Override
    @KSMethod
    public void load(Object pkId) {
        this.load(pkId, null);
    }

    @KSMethod
    public void syncDataFromDB(Collection<String> fieldKeys) {

        PKFieldProp pkFieldProp = (PKFieldProp) getDataEntityType().getPrimaryKey();
        Object pkValue = getPKValue();
        // When the key comparator's compareValue returns true for the current key, the method
        // returns before reading anything.
        if (pkFieldProp.getValueComparator().compareValue(pkValue)) {
            return;
        }
        getDataEntity(true);

        // A sub entity type built from fieldKeys is used for the database read, and its properties
        // drive the loop below.
        MainEntityType subMainType = (MainEntityType) getDataEntityType().getSubEntityType(fieldKeys);

        DynamicObject objFromDB = BusinessDataServiceHelper.loadSingle(getPKValue(), subMainType);

        for (IDataEntityProperty property : subMainType.getProperties()) {
            if (fieldKeys.contains(property.getName())) {
                // Header fields in fieldKeys go through the model's setValue, while entry
                // properties are synchronized row by row.
                setValue(property.getName(), property.getValueFast(objFromDB));
                continue;
            }
            if (property instanceof EntryProp) {
                DynamicObjectCollection entryRowsFromDB =
                    (DynamicObjectCollection) property.getValueFast(objFromDB);
                DynamicObjectCollection entryRowsFromMem = getEntityEntity(property.getName());
                syncEntryRowsFromDB((EntryType) ((EntryProp) property).getItemType(), fieldKeys, entryRowsFromDB,
                    entryRowsFromMem);
            }
        }
    }

    /**
     * Matches in-memory rows to database rows by the string form of the key. For example, with
     * memory rows keyed 5, 7 and 9 and database rows 5 and 9, rows 5 and 9 are updated and row 7
     * is removed.
     */
    private void syncEntryRowsFromDB(EntryType subEntryType, Collection<String> fieldKeys,
            DynamicObjectCollection entryRowsFromDB, DynamicObjectCollection entryRowsFromMem) {

        Map<String, DynamicObject> dctRowsFromDB = new HashMap<String, DynamicObject>();
        for (DynamicObject entryRowFromDB : entryRowsFromDB) {
            String entryId = String.valueOf(entryRowFromDB.getPkValue());
            dctRowsFromDB.put(entryId, entryRowFromDB);
        }

        // Positions are collected first and removed after the loop, so the collection is not
        // changed while it is being iterated.
        List<Integer> delRows = new ArrayList<>();
        int rowIndex = 0;
        for (DynamicObject entryRowFromMem : entryRowsFromMem) {
            String entryId = String.valueOf(entryRowFromMem.getPkValue());
            DynamicObject entryRowFromDB = dctRowsFromDB.get(entryId);
            if (entryRowFromDB == null) {
                delRows.add(rowIndex);
            } else {
                // In matched rows, listed fields are written on the row through the property
                // itself rather than the model's setValue, and nested entries recurse.
                for (IDataEntityProperty property : subEntryType.getProperties()) {
                    if (fieldKeys.contains(property.getName())) {
                        property.setValue(entryRowFromMem, property.getValueFast(entryRowFromDB));
                        continue;
                    }

                    if (property instanceof EntryProp) {
                        DynamicObjectCollection subEntryRowsFromDB =
                            (DynamicObjectCollection) property.getValueFast(entryRowFromDB);
                        DynamicObjectCollection subEntryRowsFromMem =
                            entryRowFromMem
                                .getDynamicObjectCollection(property.getName());
                        syncEntryRowsFromDB((EntryType) ((EntryProp) property).getItemType(), fieldKeys,
                            subEntryRowsFromDB, subEntryRowsFromMem);
                    }
                }
            }
            rowIndex++;
        }
        if (!delRows.isEmpty()) {
            // Removing positions from highest to lowest keeps the remaining ones valid, so for
            // delRows 1 and 3, index 3 is removed before index 1.
            Collections.reverse(delRows);
            for (int i : delRows) {
                entryRowsFromMem.remove(i);
            }
        }
    }

    public void copy(Object pkId, boolean isCopyLinkEntry) {
        // The target is a fresh new record, and the saved bill read below is only the copy source.
        this.dataEntity = newDataEntity();
        this.repository = null;

        MainEntityType dt = getDataEntityType();
        DynamicObject dataEntityCopy = new DynamicObject(dt);

        try {
            dataEntityCopy = BusinessDataReader.loadSingle(pkId, dt);
        } catch (RuntimeException exp) {
            log.error(exp);
            throw new KDBizException(exp.getMessage());
        }
        // Fills the new record from the source, passing 0 and the caller's choice on whether to
        // copy link entries.
        copyEntityData(dt, dataEntityCopy, this.dataEntity, 0, isCopyLinkEntry);
        
        ExtendedDataEntitySet dataEntitySet = new ExtendedDataEntitySet();
        dataEntitySet.Parse(new DynamicObject[] {this.dataEntity}, dt);
        // Every entity of the type, head and entries alike, is looked up in the parsed set so each
        // row of the copy is flagged as push-changed.
        for (EntityType entityType : dt.getAllEntities().values()) {
            ExtendedDataEntity[] rows = dataEntitySet.FindByEntityKey(entityType.getName());
            for (ExtendedDataEntity row : rows) {
                row.getDataEntity().getDataEntityState().setPushChanged(true);
            }
        }

        // The after-copy event fires only once the flags are set, so its listeners see the fully
        // prepared copy.
        this.modelEventProxy.fireAfterCopyeData(new EventObject(this));
    }
}
