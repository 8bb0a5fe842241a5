/*
 * Turns one page of entry rows into mobile table rows and attaches number, currency, unit and
 * time-zone format maps. handleData finds the form of the entity, walks its whole control tree to
 * locate the entry grid named by the entry key, and maps that grid's child controls by key. For
 * each row and column whose mapped control is a field editor, the editor reads that row's display
 * value. Both return paths of handleData call getFmtInfo, so the format maps are set even when no
 * rows are built.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

public class MobTablePackageDataHandler implements IMobTablePackageDataHandler {
    @Override
    public MobTableHandleResult handleData(final MobTablePackageDataHandlerArgs args) {
        final DynamicObjectCollection pageData = args.getPageData();
        final List<MobTableColumn> mobTableColumns = args.getMobTableColumns();
        final IFormView view = args.getView();
        final String entityId = args.getEntityId();
        final String entryKey = args.getEntryKey();
        List<MobTableRowData> mobTableRowDataList = new ArrayList<>();
        final MobTableHandleResult mobTableHandleResult = new MobTableHandleResult();
        // Without an entity id or entry key no form metadata can be found, so no rows are built
        // and the row list of the result stays unset.
        if (StringUtils.isBlank(entityId)
                || StringUtils.isBlank(entryKey)) {
            mobTableHandleResult.setFmtInfo(getFmtInfo(args));
            return mobTableHandleResult;
        }
        final Map<String, Control> entryGridControlItems = getEntryGridControlItems(entityId, entryKey);
        for (int index = 0; index < pageData.size(); index++) {
            // Each row starts from a template built from the columns; a column with no matching
            // field editor keeps what the template put there.
            MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
            mobTableRowData.setRowIndex(index);
            for (MobTableColumn col : mobTableColumns) {
                Object formatVal = null;
                Control ctl;
                // Columns are matched to grid controls by their mobile table field, while values
                // are stored under the column's own field key.
                if ((ctl = entryGridControlItems.get(col.getMobTableField())) != null
                        && ctl instanceof FieldEdit) {
                    FieldEdit fldEdit = (FieldEdit) ctl;
                    // The view is set on the editor before reading, so the value it returns is
                    // read in the context of the current form.
                    fldEdit.setView(view);
                    // The context pairs the row entity with its page index, e.g. the third row on
                    // the page is read with index 2.
                    formatVal = fldEdit.getBindingValue(new BindingContext(pageData.get(index), index));
                    mobTableRowData.setValue(col.getFieldKey(), formatVal);
                }
            }
            mobTableRowDataList.add(mobTableRowData);
        }
        mobTableHandleResult.setMobTableRowDataList(mobTableRowDataList);
        mobTableHandleResult.setFmtInfo(getFmtInfo(args));
        return mobTableHandleResult;
    }

    /**
     * The entry key must name an EntryGrid somewhere in the form, since the looked-up control is
     * cast to EntryGrid; toMap throws if two of the grid's children share a key.
     */
    private Map<String, Control> getEntryGridControlItems(final String entityId, final String entryKey) {
        final MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        final String entityNumber = metadataService.getEntityNumberById(entityId);
        final FormRoot rootControl = FormMetadataCache.getRootControl(entityNumber);
        Map<String, Control> cacheControls = new HashMap<>();
        getAllControl(rootControl.getItems(), cacheControls);
        final EntryGrid entryGrid = (EntryGrid) cacheControls.get(entryKey);
        return entryGrid.getItems().stream().collect(Collectors.toMap(Control::getKey, item -> item));
    }

    /**
     * Depth-first walk into every container, so a grid nested in panels is still found; a later
     * control with an existing key replaces the earlier entry.
     */
    private void getAllControl(final List<Control> items, final Map<String, Control> cacheControls) {
        for (Control control : items) {
            cacheControls.put(control.getKey(), control);
            if (control instanceof Container) {
                getAllControl(((Container) control).getItems(), cacheControls);
            }
        }
    }

    @Override
    public Map<String, Object> getFmtInfo(final MobTablePackageDataHandlerArgs args) {
        final DynamicObjectCollection pageData = args.getPageData();
        final List<MobTableColumn> mobTableColumns = args.getMobTableColumns();
        final String entityId = args.getEntityId();
        final String entryKey = args.getEntryKey();
        // All four keys are seeded with empty maps, so the caller gets every key even when nothing
        // needs formatting.
        final Map<String, Object> numFmtInfo = new HashMap<>();
        numFmtInfo.put("colfmt", Collections.emptyMap());
        numFmtInfo.put("currencyfmt", Collections.emptyMap());
        numFmtInfo.put("unitfmt", Collections.emptyMap());
        numFmtInfo.put("timezonefmt", Collections.emptyMap());
        // A blank entity id or an empty page returns the seeded empty maps.
        if (StringUtils.isBlank(entityId) || pageData.isEmpty()) {
            return numFmtInfo;
        }
        final List<FmtField> fmtFields = new ArrayList<>();
        final EntityType entityType = EntityMetadataCache.getDataEntityTypeById(entityId);
        final List<ICollectionProperty> entryEntitys = entityType.getProperties().getCollectionProperties(false);
        // Only the EntryProp collection whose name equals the entry key contributes fields; every
        // other collection is skipped.
        for (ICollectionProperty property : entryEntitys) {
            if (!(property instanceof EntryProp)
                    || !StringUtils.equals(entryKey, property.getName())) {
                continue;
            }
            for (MobTableColumn col : mobTableColumns) {
                // The property is null when the column's field is not on the entry, and null fails
                // both type checks below, so the column is left out.
                IDataEntityProperty prop = property.getItemType().getProperties().get(col.getMobTableField());
                if (prop instanceof DecimalProp) {
                    FmtField fmtField = new FmtField(prop, col.getFieldKey(), ((DecimalProp) prop).getControlPropName());
                    fmtFields.add(fmtField);
                    continue;
                }
                if (prop instanceof DateTimeProp) {
                    // DateProp is tested inside the DateTimeProp branch: plain dates get no
                    // related org, while date-times pass theirs for time-zone formatting.
                    FmtField fmtField = new FmtField(prop, col.getFieldKey(), (prop instanceof DateProp) ? null : ((DateTimeProp) prop).getRelateOrg());
                    fmtFields.add(fmtField);
                }
            }
        }
        // The provider builds all four maps from the collected fields and the rows of the page.
        final NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, pageData);
        numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
        numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
        numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
        return numFmtInfo;
    }
}
