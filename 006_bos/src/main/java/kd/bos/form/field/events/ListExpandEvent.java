/*
 * Event argument carrying the primary key and row index of a table row being expanded. Both values
 * come in through the constructor and can be changed later through the setters.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSObject;

/**
 * 表格展开事件参数
 *
 */
@KSObject
public class ListExpandEvent extends EventObject {
  private static final long serialVersionUID = -4933338399627874328L;

  private Object pkId;

  private int rowIndex;

  /**
   * The source goes to EventObject. pkId is kept as given, whatever its type, null included.
   */
  public ListExpandEvent(Object source, Object pkId, int rowIndex) {
    super(source);
    this.pkId = pkId;
    this.rowIndex = rowIndex;
  }

  /**
   * 获取当前表格对应实体对象标识
   *
   * @return
   */
  public Object getPkId() {
    return pkId;
  }

  public void setPkId(Object pkId) {
    this.pkId = pkId;
  }

  /**
   * 获取当前表格的Index
   *
   * @return
   */
  public int getRowIndex() {
    return rowIndex;
  }

  public void setRowIndex(int rowIndex) {
    this.rowIndex = rowIndex;
  }

}
