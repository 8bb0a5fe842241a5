/*
 * Holds a mobile table's settings and assembles the payload the table is sent. These settings are
 * the columns, entity id or type, entry key, record key and view. getData fetches raw entry rows
 * through the data provider and lets listeners choose a packaging handler, or else uses the
 * default one. It then puts the rows, a row count and a field-to-position index into one map, with
 * format info alongside. getData needs a provider and a non-null column list; setMobTableColumns
 * installs the default provider when none has been set.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.form.IFormView;
import kd.bos.form.mcontrol.mobtable.events.IMobTablePackageDataHandlerListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableDataProviderArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTableModel implements IMobTableModel {
    private static final String DATA_INDEX = "dataindex";
    private static final String ROW_COUNT = "rowcount";
    private static final String ROWS = "rows";
    private List<MobTableColumn> mobTableColumns;
    private IMobTableDataProvider mobTableDataProvider;
    /**
     * Starts as an empty list so the listener loop in getData runs with none registered; the
     * setter replaces the whole list.
     */
    private List<IMobTablePackageDataHandlerListener> mobTablePackageDataListeners = new ArrayList<>();
    private IMobTablePackageDataHandler mobTablePackageDataHandler;
    private String entityId;
    private EntityType entityType;
    private String entryKey;
    private Object pkId;
    private IFormView view;

    @Override
    public void setMobTableColumns(final List<MobTableColumn> mobTableColumns) {
        this.mobTableColumns = mobTableColumns;
        // A provider set earlier is kept; one set afterwards replaces the default.
        initMobTableDataProvider();
    }

    @Override
    public List<MobTableColumn> getMobTableColumns() {
        return mobTableColumns;
    }

    @Override
    public IMobTableDataProvider getMobTableDataProvider() {
        return mobTableDataProvider;
    }

    @Override
    public void setMobTableDataProvider(final IMobTableDataProvider mobTableDataProvider) {
        this.mobTableDataProvider = mobTableDataProvider;
    }

    public void setMobTablePackageDataListeners(final List<IMobTablePackageDataHandlerListener> mobTablePackageDataListeners) {
        this.mobTablePackageDataListeners = mobTablePackageDataListeners;
    }

    public IMobTablePackageDataHandler getMobTablePackageDataHandler() {
        return mobTablePackageDataHandler;
    }

    public void setMobTablePackageDataHandler(final IMobTablePackageDataHandler mobTablePackageDataHandler) {
        this.mobTablePackageDataHandler = mobTablePackageDataHandler;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(final String entityId) {
        this.entityId = entityId;
    }

    @Override
    public EntityType getDataEntityType() {
        // An explicitly set type wins. Otherwise the type is looked up by entity id once and
        // cached. With a blank id and no type set this returns null, and the default provider then
        // yields no rows.
        if (entityType == null
                && StringUtils.isNotBlank(getEntityId())) {
            entityType = EntityMetadataCache.getDataEntityTypeById(getEntityId());
        }
        return entityType;
    }

    @Override
    public void setDataEntityType(final EntityType value) {
        entityType = value;
    }

    @Override
    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(final String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    public Object getPkId() {
        return pkId;
    }

    public void setPkId(final Object pkId) {
        this.pkId = pkId;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(final IFormView view) {
        this.view = view;
    }

    private void initMobTableDataProvider() {
        if (mobTableDataProvider == null) {
            this.mobTableDataProvider = new MobTableDataProvider();
        }
    }

    @Override
    public MobTableData getData() {
        final MobTableData mobTableData = new MobTableData();
        final Map<String, Object> data = new HashMap<>();
        final MobTableDataProviderArgs mobTableDataProviderArgs = new MobTableDataProviderArgs();
        mobTableDataProviderArgs.setMobTableColumns(getMobTableColumns());
        mobTableDataProviderArgs.setEntityType(getDataEntityType());
        mobTableDataProviderArgs.setEntryKey(getEntryKey());
        mobTableDataProviderArgs.setPkId(getPkId());
        final DynamicObjectCollection pageData = getMobTableDataProvider().getData(mobTableDataProviderArgs);
        final MobTablePackageDataHandlerEvent event = new MobTablePackageDataHandlerEvent(this);
        // Listeners are asked on every call. A handler one of them supplies is stored in the
        // field, so it is also used on later calls where no listener supplies one.
        fireCreateMobTablePackageDataHandler(event);
        IMobTablePackageDataHandler dataHandler = getMobTablePackageDataHandler();
        if (dataHandler == null) {
            // The fallback is a fresh default handler on each call and is not stored.
            dataHandler = new MobTablePackageDataHandler();
        }
        final MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs = new MobTablePackageDataHandlerArgs();
        mobTablePackageDataHandlerArgs.setMobTableColumns(getMobTableColumns());
        mobTablePackageDataHandlerArgs.setPageData(pageData);
        mobTablePackageDataHandlerArgs.setView(getView());
        mobTablePackageDataHandlerArgs.setEntryKey(getEntryKey());
        mobTablePackageDataHandlerArgs.setEntityId(getEntityId());
        final MobTableHandleResult handleResult = dataHandler.handleData(mobTablePackageDataHandlerArgs);
        final List<Object> rows = handleResult.getRows();
        data.put(DATA_INDEX, getDataIndex());
        // The handler's own count is used when it is non-null; otherwise the count is the number
        // of rows, e.g. 3 rows and a null count give 3.
        data.put(ROW_COUNT, handleResult.getRowCount() != null ? handleResult.getRowCount() : rows.size());
        data.put(ROWS, rows);
        mobTableData.setData(data);
        mobTableData.setFmtInfo(handleResult.getFmtInfo());
        return mobTableData;
    }

    private void fireCreateMobTablePackageDataHandler(final MobTablePackageDataHandlerEvent event) {
        // Listeners run in list order and all share the one event. Afterwards, only a non-null
        // handler on the event replaces the stored one.
        for (IMobTablePackageDataHandlerListener packageDataListener : mobTablePackageDataListeners) {
            packageDataListener.createMobTablePackageDataHandler(event);
        }
        if (event.getMobTablePackageDataHandler() != null) {
            setMobTablePackageDataHandler(event.getMobTablePackageDataHandler());
        }
    }

    /**
     * Maps each key to its position in a row as laid out by MobTableRowBuilder: four leading
     * cells, one per column, then four trailing maps. With columns a and b this gives rk 0, seq 1,
     * id 2, pid 3, a 4, b 5, l 6, s 7, vi 8, cprop 9. If two columns share a field key, the later
     * position is kept.
     */
    private Map<String, Integer> getDataIndex() {
        final Map<String, Integer> dataIndex = new HashMap<>(16);
        dataIndex.put("rk", 0);
        dataIndex.put("seq", 1);
        dataIndex.put("id", 2);
        dataIndex.put("pid", 3);
        int i = 4;
        for (MobTableColumn mobTableColumn : getMobTableColumns()) {
            dataIndex.put(mobTableColumn.getFieldKey(), i);
            i++;
        }
        dataIndex.put("l", i);
        dataIndex.put("s", i + 1);
        dataIndex.put("vi", i + 2);
        dataIndex.put("cprop", i + 3);
        return dataIndex;
    }
}
