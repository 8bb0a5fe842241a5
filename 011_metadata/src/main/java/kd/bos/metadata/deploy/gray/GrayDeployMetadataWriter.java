/*
 * Writes and manages metadata for one application group in a gray release, where each group has
 * its own copies of the metadata tables, named by appending the group to the base table name. The
 * overridden hooks point the inherited writer at those copies: entity types get their table alias
 * rewritten, and base metadata is read through a reader set to the same group. releaseGray,
 * dropGrayTable and clearMetaCache act on the whole set of group tables listed by
 * GrayMetaTableCreator. A blank group or "defaultGroup" means the base tables themselves, and
 * releaseGray and dropGrayTable then refuse to run.
 */
package kd.bos.metadata.deploy.gray;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.dao.AbstractMetadataSerializer;
import kd.bos.metadata.dao.AbstractMetadataWriter;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;

public class GrayDeployMetadataWriter extends AbstractMetadataWriter {
   /**
    * Group suffix for table names; blank or "defaultGroup" selects the base tables, as decided by
    * isGrayGroup.
    */
   private String appGroup;

   public GrayDeployMetadataWriter(String appGroup) {
      this.appGroup = appGroup;
   }

   protected AbstractMetadataSerializer initMetadataSerializer(String modelTypeId) {
      return new MetadataSerializer(modelTypeId);
   }

   protected AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {
      MetadataReader reader = new MetadataReader();
      reader.setAppGroup(this.appGroup);
      // Designer metadata whose dev type is "2" is read without filling extensions; any other
      // value, including null, fills them. The parent metadata is read from this writer's group.
      boolean isOriForm = !"2".equals(metadata.getDevType());
      reader.setFillExtends(isOriForm);
      return reader.readMeta(metadata.getParentId(), metadata.getDesingerMetaType(), false, true);
   }

   protected IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
      DataEntityType det;
      try {
         // Cloned so that the alias rewrite below changes a copy and not the type object that
         // OrmUtils returns for the class.
         det = (DataEntityType)OrmUtils.getDataEntityType(dmeta.getClass()).clone();
      } catch (CloneNotSupportedException e) {
         throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage(), "getDataEntityType"});
      }

      // For example, alias T_META_FORMDESIGN with group g1 becomes T_META_FORMDESIGN_g1; outside a
      // gray group the alias is kept.
      det.setAlias(this.getGrayTableName(det.getAlias()));
      return det;
   }

   public void releaseGray() {
      // backup tables are the gray tables suffixed with "_B"
      GrayMetaTableCreator creator = new GrayMetaTableCreator(this.appGroup + "_B");
      // createTable returns false without doing anything when the last backup table already
      // exists, so repeated releases reuse the backup tables.
      creator.createTable();
      if (this.isGrayGroup()) {
         List<String> tableList = creator.getGrayMetaTableNames();
         creator = new GrayMetaTableCreator(this.appGroup);
         // One new transaction wraps every table's copy; backAndConverData runs its statements
         // under TX.required, so they join this one and a failure on any table rolls all of them
         // back.
         TXHandle txh = TX.requiresNew();
         Throwable e = null;

         try {
            for (String tableName : tableList) {
               // With group g1 and T_META_FORM: rows of T_META_FORM whose FNUMBER also occurs in
               // T_META_FORM_g1 are copied to T_META_FORM_g1_B and deleted from T_META_FORM, then
               // every row of T_META_FORM_g1 is inserted, so the group's metadata replaces the
               // matching base rows.
               String bakTableName = this.getGrayTableName(tableName) + "_B";
               String[] columns = creator.getSyncGrayMetaTableRefColumn(tableName);
               creator.backAndConverData(tableName, this.getGrayTableName(tableName), bakTableName, columns);
            }
         } catch (Throwable e1) {
            e = e1;
            txh.markRollback();
            throw e1;
         } finally {
            if (txh != null) {
               if (e != null) {
                  try {
                     txh.close();
                  } catch (Throwable closeEx) {
                     e.addSuppressed(closeEx);
                  }
               } else {
                  txh.close();
               }
            }

         }

      } else {
         throw new KDException(BosErrorCode.bOS, new Object[]{"appgroup is null"});
      }
   }

   public void dropGrayTable() {
      if (this.isGrayGroup()) {
         GrayMetaTableCreator creator = new GrayMetaTableCreator(this.appGroup);
         List<String> tableList = creator.getGrayMetaTableNames();

         try {
            for (String tableName : tableList) {
               // Only the T_xxx_group copies that exist are dropped; base tables and the _B backup
               // tables are left alone.
               String appGroupTableName = String.format("%s_%s", tableName, this.appGroup);
               if (DB.exitsTable(DBRoute.meta, appGroupTableName)) {
                  DB.execute(DBRoute.meta, String.format("drop table %s;", appGroupTableName));
               }
            }
         } catch (Exception e) {
            throw new KDException(e, BosErrorCode.bOS, new Object[]{e.getMessage(), "releaseGray"});
         }
      } else {
         throw new KDException(BosErrorCode.bOS, new Object[]{"appgroup is null"});
      }
   }

   public void clearMetaCache() {
      // Reads every form id from the group's form design table, which is the base table outside a
      // gray group; rs.getFetchSize() serves only as the initial list capacity.
      List<String> ids = (List)DB.query(DBRoute.meta, String.format("select fid from %s", this.getGrayTableName("T_META_FORMDESIGN")), new ResultSetHandler<List<String>>() {
         public List<String> handle(ResultSet rs) throws Exception {
            List<String> ids = new ArrayList(rs.getFetchSize());

            while(rs.next()) {
               ids.add(rs.getString(1));
            }

            return ids;
         }
      });
      MetaRebuilder mr = new MetaRebuilder(this.appGroup);
      // The ids become rebuild descriptors for this group, and those entries are cleared from the
      // metadata cache.
      List<BuildFormDesignMeta> formDesignMetas = mr.getRebuildFormDesignMeta(ids);
      MetadataDao.clearCache(formDesignMetas);
   }

   private String getGrayTableName(String tabName) {
      return !this.isGrayGroup() ? tabName : String.format("%s_%s", tabName, this.appGroup);
   }

   private boolean isGrayGroup() {
      // The comparison is case sensitive, so "defaultgroup" counts as a gray group.
      return StringUtils.isNotBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup);
   }
}
