/*
 * Loads one business record by its key and entity type and returns one of its entry collections as
 * the raw rows for a mobile table. A key that is a zero Long, a blank String or null, or a missing
 * entity type, gives an empty collection and no record is loaded.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.Objects;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.form.mcontrol.mobtable.events.MobTableDataProviderArgs;

public class MobTableDataProvider implements IMobTableDataProvider {
    @Override
    public DynamicObjectCollection getData(MobTableDataProviderArgs args) {
        final Object pkId = args.getPkId();
        final EntityType entityType = args.getEntityType();
        final String entryKey = args.getEntryKey();
        // Because && binds tighter than ||, the first clause reads "a Long equal to zero". A null
        // key fails both instanceof tests and is caught by the isNull check instead.
        if (pkId instanceof Long
                && (long) pkId == 0L
                || (pkId instanceof String
                && StringUtils.isBlank(String.valueOf(pkId)))
                || Objects.isNull(pkId)
                || entityType == null) {
            return new DynamicObjectCollection();
        }
        final DynamicObject dataEntity = BusinessDataReader.loadSingle(pkId, entityType);
        return dataEntity.getDynamicObjectCollection(entryKey);
    }
}
