/*
 * Creates and fills per-group copies of a fixed list of metadata tables, and moves rows between
 * base and group tables. Group tables are named base_group; createTable builds them one by one
 * with TableManager's structure copy, using the last list entry as a completion marker, and
 * createGrayTable reports where it stopped so createTable can resume. backAndConverData is the
 * shared copy routine: given a target and a source table, it can back up the target rows that
 * match the source by key, then deletes those rows from the target and inserts every source row.
 * getSyncGrayMetaTableRefColumn supplies the key columns for each table. initAllAppGrayMeta fills
 * group tables from base tables this way, and GrayDeployMetadataWriter runs it in the other
 * direction on release.
 */
package kd.bos.metadata.deploy.gray;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.archive.tablemanager.TableManager;
import kd.bos.archive.tablemanager.meta.Column;
import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.xdb.exception.XdbException;

public class GrayMetaTableCreator {
   private static final String BOS_METADATA = "bos-metadata";
   /**
    * Suffix appended to every table name; unlike the writer, this class appends it even for
    * "defaultGroup".
    */
   String appGroup;

   public GrayMetaTableCreator(String appGroup) {
      this.appGroup = appGroup;
   }

   public boolean createTable() {
      if (StringUtils.isBlank(this.appGroup)) {
         throw new KDException(BosErrorCode.bOS, new Object[]{ResManager.loadKDString("灰度版本不能为空。", "GrayMetaTableCreator_0", "bos-metadata", new Object[0])});
      } else {
         List<String> tableNameList = this.getGrayMetaTableNames();
         int size = tableNameList.size();
         // Tables are created in list order, so an existing T_BAS_METASIGN_group, the last entry,
         // is taken to mean every group table exists, and nothing is done.
         if (DB.exitsTable(DBRoute.meta, this.getGrayTableName(tableNameList.get(size - 1)))) {
            return false;
         } else {
            // -1 marks the first pass; afterwards it holds the index where createGrayTable
            // stopped, or the list size once all tables are done.
            int beginIdx = -1;

            // retry from the table that failed; a second failure on the same table throws
            while(beginIdx != size && !DB.exitsTable(DBRoute.meta, this.getGrayTableName(tableNameList.get(size - 1)))) {
               // Example: the first pass fails on index 5 and returns 5; the next pass resumes at
               // 5, and if that succeeds but index 8 fails it returns 8 and the loop runs again; a
               // failure at 5 on the pass that started at 5 throws.
               beginIdx = this.createGrayTable(tableNameList, beginIdx);
            }

            return true;
         }
      }
   }

   public void initAllAppGrayMeta() {
      if (StringUtils.isBlank(this.appGroup)) {
         throw new KDException(BosErrorCode.bOS, new Object[]{ResManager.loadKDString("灰度版本不能为空。", "GrayMetaTableCreator_0", "bos-metadata", new Object[0])});
      } else {
         List<String> tableNameList = this.getGrayMetaTableNames();

         for(String tableName : tableNameList) {
            GrayMetaTableCreator creator = new GrayMetaTableCreator(this.appGroup);
            String[] joinColumns = creator.getSyncGrayMetaTableRefColumn(tableName);
            // Fills each group table from its base table: group rows whose key columns match a
            // base row are deleted and every base row is copied in, so rows found only in the
            // group table stay.
            this.converData(this.getGrayTableName(tableName), tableName, joinColumns);
         }

      }
   }

   /**
    * Copies the structure of each missing table, starting at index (or at 0 when index is -1) and
    * skipping tables that already exist. On a failure it returns that table's index, unless it
    * equals the index it resumed from, in which case it throws. When every table is done it
    * returns the list size.
    */
   private int createGrayTable(List<String> tableNameList, int index) {
      int beginIdx = 0;
      if (index != -1) {
         beginIdx = index;
      }

      for(int i = beginIdx; i < tableNameList.size(); ++i) {
         String tableName = tableNameList.get(i);
         String newTableName = this.getGrayTableName(tableName);
         if (!DB.exitsTable(DBRoute.meta, newTableName)) {
            try {
               TableManager.get().copyStructureTable(DBRoute.meta, newTableName, tableName, this.appGroup);
            } catch (SQLException | XdbException e) {
               if (i != index) {
                  return i;
               }

               throw new KDException(e, BosErrorCode.bOS, new Object[]{ResManager.loadKDString(String.format("创建灰度表%s失败。", newTableName), "GrayMetaTableCreator_1", "bos-metadata", new Object[0])});
            }
         }
      }

      return tableNameList.size();
   }

   void converData(String inTableName, String fromTableName, String[] joinColumns) {
      // Same steps as backAndConverData, without the backup.
      this.backAndConverData(inTableName, fromTableName, (String)null, joinColumns);
   }

   void backAndConverData(String inTableName, String fromTableName, String backTableName, String[] joinColumns) {
      Imeta meta = MetaFactory.getMeta(DBRoute.meta);
      // The column list comes from inTableName and is also used to select from fromTableName, so
      // the source must have every one of those columns.
      List<Column> columnList = meta.queryColumns(DBRoute.meta, inTableName);
      StringBuilder delBakSql = new StringBuilder();
      StringBuilder bakSql = new StringBuilder();
      // When a backup table is given, it is emptied and then gets the target rows whose keys occur
      // in the source, which are exactly the rows the delete below removes.
      if (StringUtils.isNotBlank(backTableName)) {
         delBakSql.append("delete from ").append(backTableName);
         bakSql.append("insert into ").append(backTableName).append(" (");
         bakSql.append(this.appendColumns(columnList));
         bakSql.append(") select ");
         bakSql.append(this.appendColumns(columnList));
         bakSql.append(" from ").append(inTableName).append(" A where ");
         bakSql.append(this.appendFilters(fromTableName, joinColumns, "A"));
      }

      StringBuilder delSql = new StringBuilder();
      // Example with T_META_BIZAPP_L into T_META_BIZAPP_L_g1: delete from T_META_BIZAPP_L_g1 A
      // where exists (select 1 from T_META_BIZAPP_L WHERE FID = A.FID AND FLOCALEID =
      // A.FLOCALEID).
      delSql.append("delete from ").append(inTableName).append(" A where ");
      delSql.append(this.appendFilters(fromTableName, joinColumns, "A"));
      StringBuilder sql = new StringBuilder();
      sql.append("insert into ").append(inTableName).append(" (");
      sql.append(this.appendColumns(columnList));
      sql.append(") select ");
      sql.append(this.appendColumns(columnList));
      sql.append(" from ").append(fromTableName);
      // TX.required joins a caller's transaction when there is one, as in releaseGray. The backup
      // must run before the delete, or it would find no rows to copy; the delete must run before
      // the insert so matching keys end up once.
      TXHandle txh = TX.required();
      Throwable e = null;

      try {
         if (StringUtils.isNotBlank(backTableName)) {
            DB.execute(DBRoute.meta, delBakSql.toString());
            DB.execute(DBRoute.meta, bakSql.toString());
         }

         DB.execute(DBRoute.meta, delSql.toString());
         DB.execute(DBRoute.meta, sql.toString());
      } catch (Throwable e1) {
         e = e1;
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

   }

   /**
    * Builds an EXISTS test that matches the aliased outer row to the source table on every key
    * column, and joinColumns needs at least one entry. Unqualified names in the subquery resolve
    * to the source table's columns.
    */
   private String appendFilters(String fromTableName, String[] joinColumns, String sourceTableAlias) {
      StringBuilder sql = new StringBuilder();
      sql.append(" exists (select 1 from ").append(fromTableName).append(" WHERE ");
      sql.append(joinColumns[0]).append(" = ").append(sourceTableAlias).append(".").append(joinColumns[0]);

      for(int i = 1; i < joinColumns.length; ++i) {
         sql.append(" AND ").append(joinColumns[i]).append(" = ").append(sourceTableAlias).append(".").append(joinColumns[i]);
      }

      sql.append(")");
      return sql.toString();
   }

   /**
    * Comma-separated column names in the order returned, e.g. FID,FNUMBER; an empty list makes
    * get(0) throw.
    */
   private String appendColumns(List<Column> columnList) {
      StringBuilder sql = new StringBuilder();
      sql.append(columnList.get(0).getColumnName());

      for(int i = 1; i < columnList.size(); ++i) {
         sql.append(",").append(columnList.get(i).getColumnName());
      }

      return sql.toString();
   }

   private String getGrayTableName(String tabName) {
      return String.format("%s_%s", tabName, this.appGroup);
   }

   List<String> getGrayMetaTableNames() {
      // The capacity of 27 matches the entries below. Order matters, because createTable treats
      // the last entry as the marker that all tables exist.
      List<String> tableNames = new ArrayList(27);
      tableNames.add("T_META_FORM");
      tableNames.add("T_META_ENTITY");
      tableNames.add("T_META_FORMDESIGN");
      tableNames.add("T_META_FORMDESIGN_L");
      tableNames.add("T_META_ENTITYDESIGN");
      tableNames.add("T_META_ENTITYDESIGN_L");
      tableNames.add("T_META_ENTITYINFO");
      tableNames.add("T_META_MAINENTITYINFO");
      tableNames.add("T_META_MAINENTITYINFO_L");
      tableNames.add("T_META_OBJECTTYPEREF");
      tableNames.add("T_META_BIZCLOUD");
      tableNames.add("T_META_BIZCLOUD_L");
      tableNames.add("T_META_BIZAPP");
      tableNames.add("T_META_BIZAPP_L");
      tableNames.add("T_META_APPRUNTIME");
      tableNames.add("T_META_APPRUNTIME_L");
      tableNames.add("T_META_BIZUNITRELFORM");
      tableNames.add("T_META_MENURUNTIME");
      tableNames.add("T_META_MENURUNTIME_L");
      tableNames.add("T_META_PLUGINSCRIPT");
      tableNames.add("T_WARN_EARLYWARN");
      tableNames.add("T_WARN_EARLYWARN_L");
      tableNames.add("T_BOTP_CONVERTRULE");
      tableNames.add("T_BOTP_CONVERTRULE_L");
      tableNames.add("T_BOTP_WRITEBACKRULE");
      tableNames.add("T_BOTP_WRITEBACKRULE_L");
      tableNames.add("T_BAS_METASIGN");
      return tableNames;
   }

   String[] getSyncGrayMetaTableRefColumn(String tableName) {
      // Key columns that pair rows between a base table and its copy: three tables use FNUMBER,
      // most _L tables pair FID with FLOCALEID, and T_META_BIZUNITRELFORM has a three-column key.
      // Any name not listed, including T_META_FORMDESIGN and T_META_MENURUNTIME_L, falls back to
      // FID.
      switch(tableName) {
      case "T_META_FORM":
      case "T_META_ENTITY":
      case "T_BAS_METASIGN":
         return new String[]{"FNUMBER"};
      case "T_META_FORMDESIGN_L":
      case "T_META_ENTITYDESIGN_L":
      case "T_META_MAINENTITYINFO_L":
      case "T_META_BIZCLOUD_L":
      case "T_META_BIZAPP_L":
      case "T_WARN_EARLYWARN_L":
      case "T_BOTP_CONVERTRULE_L":
      case "T_BOTP_WRITEBACKRULE_L":
         return new String[]{"FID", "FLOCALEID"};
      case "T_META_APPRUNTIME":
         return new String[]{"FAPPID"};
      case "T_META_APPRUNTIME_L":
         return new String[]{"FAPPID", "FLOCALEID"};
      case "T_META_BIZUNITRELFORM":
         return new String[]{"FBIZAPPID", "FBIZUNITID", "FFORMID"};
      default:
         return new String[]{"FID"};
      }
   }
}
