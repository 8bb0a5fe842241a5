/*
 * Backfills two layout tables from the bill types in T_BAS_BILLTYPE. It adds scheme assignment
 * rows to t_cts_layoutschemeassign and layout scheme rows to T_CTS_LAYOUTSCHEME, but only for bill
 * types that have no row with the same fid yet. Each step reads bill types on the base route and
 * looks up form design metadata on the meta route. It then builds parameter arrays in the column
 * order of its insert statement and batch-inserts them on the base route. Each new row reuses the
 * bill type id as its fid, so a rerun skips bill types that were already handled.
 */
package kd.bos.upgrade.plugin.upgradeservice;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 单据类型字段控制数据初始化升级插件
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BillTypeFldCtlUpgradeService implements IUpgradeService {

  // Keys of the per-row maps that the result set handlers fill and the insert loops read back.
  private final static String KEY_BILLFORMID = "billformid";
  private final static String KEY_STATUS = "status";
  private final static String KEY_ENABLE = "enable";
  private final static String KEY_CREATORID = "creatorid";
  private final static String KEY_CREATETIME = "createtime";
  private final static String KEY_MODIFIERID = "modifierid";
  private final static String KEY_MODIFYTIME = "modifytime";
  private final static String KEY_MASTERID = "masterid";
  private final static String KEY_LAYOUT_SOLUTION = "layoutsolution";

  /**
   * 升级SQL执行后调用
   */
  @Override
  public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
    // Runs the assignment step before the layout scheme step. If the first step throws, the second
    // never runs, and the catch block returns a failure result whose log holds only the error
    // message.
    UpgradeResult result = new UpgradeResult();
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("upgradeBillLayoutSchemeAssign - info:");
      String ret1 = this.upgradeBillLayoutSchemeAssign();
      sb.append(ret1).append(System.lineSeparator());
      sb.append("upgradeBillLayoutFldCtl - info:");
      String ret2 = this.upgradeBillLayoutFldCtl();
      sb.append(ret2).append(System.lineSeparator());
      result.setSuccess(true);
      sb.append("The BillTypeFldCtlUpgradeService execution was completed and the upgrade was successful!");
      result.setLog(sb.toString());
    } catch (Exception e) {
      result.setSuccess(false);
      result.setEl("error");
      String msg = "BillTypeFldCtlUpgradeService upgrade failed! error:" + e.getMessage();
      result.setErrorInfo(msg);
      result.setLog(msg);
    }
    return result;
  }
  
  private String upgradeBillLayoutSchemeAssign() {
    // Matching on fid works because the assignment rows inserted below use the bill type id as
    // their fid. Bill types that already have an assignment are therefore left out.
    String sql = "  select fid, fbillformid, fstatus, fenable, fcreatorid, fcreatetime, fmodifierid, fmodifytime, fmasterid from T_BAS_BILLTYPE where fid not in (select fid from t_cts_layoutschemeassign)";
    List<Map<String, Object>> list = DB.query(DBRoute.base, sql, new ResultSetHandler<List<Map<String, Object>>>() {

      @Override
      public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>(10);
        while (rs.next()) {
          Map<String, Object> map = new HashMap<>(16);
          Long id = rs.getLong(1);
          map.put("id", id);
          map.put(KEY_BILLFORMID, rs.getString(2));
          // The status is always set to "A" here, whatever the row's fstatus column holds.
          map.put(KEY_STATUS, "A");
          map.put(KEY_ENABLE, rs.getString(4));
          // For a SQL NULL, getLong returns 0 rather than null, so a missing creator, modifier or
          // master id is copied as 0. getDate returns null instead.
          map.put(KEY_CREATORID, rs.getLong(5));
          map.put(KEY_CREATETIME, rs.getDate(6));
          map.put(KEY_MODIFIERID, rs.getLong(7));
          map.put(KEY_MODIFYTIME, rs.getDate(8));
          map.put(KEY_MASTERID, rs.getLong(9));
          list.add(map);
        }
        return list;
      }
    });
    
    // Collects distinct form numbers for the IN clause. The list contains check makes this
    // quadratic in the row count, and a null form number is kept as a single entry.
    List<Object> formnumbers = new ArrayList<>();
    for (Map<String, Object> map : list) {
      String formnumber = (String) map.get(KEY_BILLFORMID);
      if (!formnumbers.contains(formnumber)) {
        formnumbers.add(formnumber);
      }
    }
    
    // An empty list means the first query returned no rows. The method returns before building an
    // IN clause with no values or touching the meta route.
    if (formnumbers.isEmpty()) {
      return "T_BAS_BILLTYPE not found fid in t_cts_layoutschemeassign.";
    }
    
    SqlBuilder sb = new SqlBuilder();
    sb.append("select a.fid, a.fnumber, b.fbizcloudid, b.fid  from t_meta_formdesign a inner join t_meta_bizapp b on a.fbizappid = b.fid where ").appendIn("a.fnumber", formnumbers);
    // Maps each form design number to {cloud id, app id} of its business app. If several design
    // rows share a number, the last one read wins.
    Map<String, String[]> metaNumberMap = DB.query(DBRoute.meta, sb, new ResultSetHandler<Map<String, String[]>>() {

      @Override
      public Map<String, String[]> handle(ResultSet rs) throws Exception {
        Map<String, String[]> map = new HashMap<>(16);
        while (rs.next()) {
          String[] strs = new String[2];
          strs[0] = rs.getString(3);
          strs[1] = rs.getString(4);
          map.put(rs.getString(2), strs);
        }
        return map;
      }
    });
    
    List<Object[]> values = new ArrayList<>();
    for (Map<String, Object> map : list) {
      String formNumber = (String) map.get(KEY_BILLFORMID);
      // Bill types whose form number has no form design row get no lookup result and are skipped
      // without an insert.
      String[] strs = metaNumberMap.get(formNumber);
      if (strs != null) {
        // Array positions follow the column list of the insert statement below. The bill type id
        // is used as fid, flayoutschemeid and fbilltypeid alike.
        Object[] vals = new Object[15];
        Long id = (Long) map.get("id");
        vals[0] = id;
        vals[1] = id;
        vals[2] = id;
        // ftype is fixed to "2" and forgid to 0 for every backfilled assignment.
        vals[3] = "2";
        vals[4] = 0;
        vals[5] = strs[0];
        vals[6] = strs[1];
        vals[7] = map.get(KEY_STATUS);
        vals[8] = map.get(KEY_ENABLE);
        vals[9] = map.get(KEY_CREATORID);
        Object createDate = map.get(KEY_CREATETIME);
        // A missing create time is replaced with the current time when the batch is built.
        if (createDate == null) {
          vals[10] = new Date();
        } else {
          vals[10] = createDate;
        }
        vals[11] = map.get(KEY_MODIFIERID);
        vals[12] = map.get(KEY_MODIFYTIME);
        vals[13] = map.get(KEY_MASTERID);
        // fincludesuborg is always written as "0".
        vals[14] = "0";

        // Rows with a blank form number are dropped even when a lookup result exists.
        if (StringUtils.isNotBlank(formNumber)) {
          values.add(vals);
        }
      }
    }
    
    String inssql = "insert into t_cts_layoutschemeassign (fid, flayoutschemeid, fbilltypeid, ftype, forgid, fcloudid, fappid, fstatus, fenable, fcreatorid, fcreatedate, fmodifierid, fmodifydate, fmasterid, fincludesuborg) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // The batch call is skipped when nothing qualified, so an empty batch is never executed.
    if (!values.isEmpty()) {
      DB.executeBatch(DBRoute.base, inssql, values);
    }
    // Reports the number of rows passed to the batch, which is 0 when every bill type was filtered
    // out.
    return "T_BAS_BILLTYPE into t_cts_layoutschemeassign count:" + values.size();
  }

  private String upgradeBillLayoutFldCtl() {
    // Like the assignment step, this relies on the layout scheme fid equalling the bill type id.
    String sql = "select fid, fnumber, fbillformid, fstatus, fenable, fcreatorid, fcreatetime, fmodifierid, fmodifytime, fmasterid, flayoutsolution from T_BAS_BILLTYPE where fid not in (select fid from T_CTS_LAYOUTSCHEME)";
    List<Map<String, Object>> list = DB.query(DBRoute.base, sql, new ResultSetHandler<List<Map<String, Object>>>() {

      @Override
      public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>(10);
        while (rs.next()) {
          Map<String, Object> map = new HashMap<>(16);
          map.put("id", rs.getLong(1));
          map.put("number", rs.getString(2));
          map.put(KEY_BILLFORMID, rs.getString(3));
          map.put(KEY_STATUS, "A");
          map.put(KEY_ENABLE, rs.getString(5));
          map.put(KEY_CREATORID, rs.getLong(6));
          map.put(KEY_CREATETIME, rs.getDate(7));
          map.put(KEY_MODIFIERID, rs.getLong(8));
          map.put(KEY_MODIFYTIME, rs.getDate(9));
          map.put(KEY_MASTERID, rs.getLong(10));
          map.put(KEY_LAYOUT_SOLUTION, rs.getString(11));
          list.add(map);
        }
        return list;
      }
    });
    
    // Collects the ids to look up in t_meta_formdesign: every non-null layout solution, without
    // deduplication, plus each form number not already in the list. Form numbers are thus queried
    // as design fids as well.
    List<Object> layoutIds = new ArrayList<>();
    for (Map<String, Object> map : list) {
      String layoutId = (String) map.get(KEY_LAYOUT_SOLUTION);
      if (layoutId != null) {
        layoutIds.add(layoutId);
      }
      String formnumber = (String) map.get(KEY_BILLFORMID);
      if (!layoutIds.contains(formnumber)) {
        layoutIds.add(formnumber);
      }
    }
    
    // This can only be empty when no bill type lacked a layout scheme, because each row adds at
    // least its layout solution or its form number.
    if (layoutIds.isEmpty()) {
      return "T_BAS_BILLTYPE not found fid in T_BAS_BILLTYPE.";
    }
    
    SqlBuilder sb = new SqlBuilder();
    sb.append("select fid, fnumber from t_meta_formdesign where ").appendIn("fid", layoutIds);
    // Maps design fid to design number on the meta route. It serves both branches below: a layout
    // solution id is resolved to a number, and a form number is resolved by treating it as a fid.
    Map<String, String> metaNumberMap = DB.query(DBRoute.meta, sb, new ResultSetHandler<Map<String, String>>() {

      @Override
      public Map<String, String> handle(ResultSet rs) throws Exception {
        Map<String, String> map = new HashMap<>(16);
        while (rs.next()) {
          map.put(rs.getString(1), rs.getString(2));
        }
        return map;
      }
    });
    
    List<Object[]> values = new ArrayList<>();
    for (Map<String, Object> map : list) {
      // Positions 0 to 11 follow the insert column list. Positions 10 and 11 are flayoutnumber and
      // flayoutnumber_d.
      Object[] vals = new Object[12];
      vals[0] = map.get("id");
      vals[1] = map.get("number");
      vals[2] = map.get(KEY_BILLFORMID);
      vals[3] = map.get(KEY_STATUS);
      vals[4] = map.get(KEY_ENABLE);
      vals[5] = map.get(KEY_CREATORID);
      vals[6] = map.get(KEY_CREATETIME);
      vals[7] = map.get(KEY_MODIFIERID);
      vals[8] = map.get(KEY_MODIFYTIME);
      vals[9] = map.get(KEY_MASTERID);
      
      // 无布局方案时以表单编码作为布局编码
      String layoutId = (String) map.get(KEY_LAYOUT_SOLUTION);
      // A blank solution or the literal text "null", in any case, counts as no layout solution, so
      // the form number becomes the layout number and the second layout column is looked up by the
      // form number.
      if (StringUtils.isBlank(layoutId) || "null".equalsIgnoreCase(layoutId)) {
        vals[10] = vals[2];
        vals[11] = metaNumberMap.get(vals[2]);
      } else {
        // With a layout solution, flayoutnumber gets the design number found for that id and
        // flayoutnumber_d gets the solution id itself. For example, a solution id with no design
        // row yields null at position 10, and the row is skipped.
        vals[10] = metaNumberMap.get(layoutId);
        vals[11] = layoutId;
      }
      
      // Both layout columns must resolve to non-blank values. A bill type whose form number, or
      // layout solution, has no matching design fid gets no layout scheme row.
      if (StringUtils.isNotBlank(vals[10]) && StringUtils.isNotBlank(vals[11])) {
        values.add(vals);
      }
    }
    
    String inssql = "insert into T_CTS_LAYOUTSCHEME (fid, fnumber, fformnumber, fstatus, fenable, fcreatorid, fcreatedate, fmodifierid, fmodifydate, fmasterid, flayoutnumber, flayoutnumber_d) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // The batch call is skipped when no bill type qualified, so an empty batch is never executed.
    if (!values.isEmpty()) {
      DB.executeBatch(DBRoute.base, inssql, values);
    }
    // Reports the number of rows handed to the batch, which can be lower than the number of bill
    // types read.
    return "T_BAS_BILLTYPE into T_CTS_LAYOUTSCHEME count:" + values.size();
  }

  private static class BillType {
    Long id;
    String number;
    String billformid;
    String status;
    String enable;
    Long creatorid;
    java.sql.Date createtime;
    Long modifierid;
    java.sql.Date modifytime;
    Long masterid;
    String layoutsolution;
    String layoutnumber;

    Long getId() {
      return id;
    }

    void setId(Long id) {
      this.id = id;
    }

    public String getNumber() {
      return number;
    }

    public void setNumber(String number) {
      this.number = number;
    }

    public String getBillformid() {
      return billformid;
    }

    public void setBillformid(String billformid) {
      this.billformid = billformid;
    }

    public String getStatus() {
      return status;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public String getEnable() {
      return enable;
    }

    public void setEnable(String enable) {
      this.enable = enable;
    }

    public Long getCreatorid() {
      return creatorid;
    }

    public void setCreatorid(Long creatorid) {
      this.creatorid = creatorid;
    }

    public java.sql.Date getCreatetime() {
      return createtime;
    }

    public void setCreatetime(java.sql.Date createtime) {
      this.createtime = createtime;
    }

    public Long getModifierid() {
      return modifierid;
    }

    public void setModifierid(Long modifierid) {
      this.modifierid = modifierid;
    }

    public java.sql.Date getModifytime() {
      return modifytime;
    }

    public void setModifytime(java.sql.Date modifytime) {
      this.modifytime = modifytime;
    }

    public Long getMasterid() {
      return masterid;
    }

    public void setMasterid(Long masterid) {
      this.masterid = masterid;
    }

    public String getLayoutsolution() {
      return layoutsolution;
    }

    public void setLayoutsolution(String layoutsolution) {
      this.layoutsolution = layoutsolution;
    }

    public String getLayoutnumber() {
      return layoutnumber;
    }

    public void setLayoutnumber(String layoutnumber) {
      this.layoutnumber = layoutnumber;
    }
  }
}
