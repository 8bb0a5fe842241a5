/*
 * Callback contract for handlers that reset a date filter control's value.
 */
package kd.bos.form.field.events;

public interface DateClickListener {
  /**
   * 重置日期筛选控件的值的事件
   *
   * @param evt
   */
  void resetDateFilter(ResetDateFilterEvent evt);

}
