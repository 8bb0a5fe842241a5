/*
 * Persists filter-scheme changes for list queries. Sharing first fills the parent id into each
 * locale sub-scheme whose SchemeId is blank, then sets the share flag and saves. Unsharing clears
 * the flag, saves, and deletes the share record together with its share-user rows. Every save
 * attaches a snapshot of the entity's own primary key before calling BusinessDataWriter.save. Each
 * public method creates its own SchemeQuery and stops with a business exception if the scheme
 * cannot be found.
 */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataWriter;
import kd.bos.data.PkSnapshotFactory;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datamanager.DataEntityCacheManager;

/**
 * 跟方案相关的数据库写操作。
 *
 */
public class SchemeWriter {
    
    /**
     * Resource project name used to look up the localized not-found message.
     */
    private static final String BOSBUSINESSDAO = "bos-business-dao";
    
    private SchemeWriter() {}

    /**
     * Turns a missing scheme into a KDBizException whose localized text says the scheme no longer
     * exists and asks the user to refresh, so callers never go on with a null scheme.
     */
    private static void checkFilterSchemeNull(FilterScheme fScheme) {
		if (fScheme == null) {
			throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。","SchemeWriter_0",BOSBUSINESSDAO,new Object[0]));
		}
    }
    
    /**
     * 分享方案，涉及到数据库的相关更新。
     * @param schemeid
     */
    public static void shareScheme(String schemeid) {
        SchemeQuery schemeQuery = new SchemeQuery();
        FilterScheme scheme = schemeQuery.getScheme(schemeid);
        checkFilterSchemeNull(scheme);
        // Already shared schemes are left untouched, so repeated calls write nothing.
        if(!scheme.isShare()) {
            // Sub-schemes get their SchemeId before the share flag is saved, reusing this method's
            // SchemeQuery instance.
            copyIDToSchemeId(schemeid, schemeQuery);
            scheme.setShare(true);
            DataEntityType dataEntityType = (DataEntityType)OrmUtils.getDataEntityType(FilterScheme.class);
            // A snapshot of the scheme's own primary key is attached before saving, the same
            // preparation every save in this class performs.
            PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
            pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dataEntityType, scheme));
            dataEntityType.setPkSnapshot(scheme, pkSnapshotSet);
            BusinessDataWriter.save(dataEntityType, new FilterScheme[] {scheme});
        }
    }
    
    /**
     * 删除分享方案，涉及到数据库的相关更新。
     * @param shareSchemeId
     */
    public static void deleteShareScheme(long shareSchemeId) {
        SchemeQuery schemeQuery = new SchemeQuery();
        ShareFilterScheme sharedScheme = schemeQuery.getSharedScheme(shareSchemeId);
        FilterScheme scheme = schemeQuery.getScheme(sharedScheme.getSchemeId());
        checkFilterSchemeNull(scheme);
        // The parent scheme is marked unshared and saved before any share rows are deleted.
        scheme.setShare(false);
        DataEntityType dataEntityType = (DataEntityType)OrmUtils.getDataEntityType(FilterScheme.class);
        PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
        pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dataEntityType, scheme));
        dataEntityType.setPkSnapshot(scheme, pkSnapshotSet);
        BusinessDataWriter.save(dataEntityType, new FilterScheme[] {scheme});
        // Share users are read by the share id while the share record still exists, since it is
        // deleted just below.
        List<SchemeShareUser> schemeShareUsers = schemeQuery.getSchemeShareUsers(shareSchemeId);
        List<Long> schemeShareUserIds = new ArrayList<>(10);
        for(SchemeShareUser schemeShareUser : schemeShareUsers) {
            schemeShareUserIds.add(schemeShareUser.getPkId());
        }
        // The share record is deleted first, then its users by their pk ids; with no users an
        // empty key array is passed.
        BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class), new Object[] {shareSchemeId});
        BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class), schemeShareUserIds.toArray());
    }
    
    /**
     * 将方案ID拷贝到各语言子方案的SchemeId属性中
     * @param schemeid
     */
    public static void copyIDToSchemeId(String schemeid) {
        copyIDToSchemeId(schemeid, new SchemeQuery());
    }
    
    /**
     * Only sub-schemes with a blank SchemeId are filled and saved, one save per sub-scheme. The
     * parent's cache entry is evicted after each such save. If none are blank, nothing is written
     * and the cache is left alone.
     */
    private static void copyIDToSchemeId(String schemeid, SchemeQuery schemeQuery) {
        FilterScheme scheme = schemeQuery.getScheme(schemeid);
        checkFilterSchemeNull(scheme);
        LocaleFilterScheme schemeL = schemeQuery.getSchemeL(schemeid);
        //为子方案更新SchemeId字段
        for(FilterSchemeL filterSchemeL : schemeL.values()) {
            if(StringUtils.isBlank(filterSchemeL.getSchemeId())) {
                filterSchemeL.setSchemeId(schemeid);
                saveFilterSchemeL(filterSchemeL);
                clearFilterSchemeCache(scheme);
            }
        }
    }
    
    /**
     * Drops the parent FilterScheme from the ORM entity cache by its id after one of its
     * sub-schemes changes.
     */
    private static void clearFilterSchemeCache(FilterScheme filterScheme) {
        DataEntityType dataEntityType = (DataEntityType)OrmUtils.getDataEntityType(FilterScheme.class);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByPrimaryKey(new Object[] {filterScheme.getId()});
    }
    
    /**
     * Saves one sub-scheme with the same pk-snapshot preparation as the scheme saves.
     */
    private static void saveFilterSchemeL(FilterSchemeL filterSchemeL) {
        DataEntityType dataEntityType = (DataEntityType)OrmUtils.getDataEntityType(FilterSchemeL.class);
        PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
        pkSnapshotSet.Snapshots.add(PkSnapshotFactory.createDataEntitiesSnapshot(dataEntityType, filterSchemeL));
        dataEntityType.setPkSnapshot(filterSchemeL, pkSnapshotSet);
        BusinessDataWriter.save(dataEntityType, new FilterSchemeL[] {filterSchemeL});
    }
}
