package kd.bos.form.field.events;

/**
 * 表格展开动作监听
 *
 */
public interface ListExpandListener {
  /**
   * 表格展开动作
   *
   * @param evt
   *          表格展开事件对象
   */
  public void expandClick(ListExpandEvent evt);
}
