package kd.bos.form.field.events;

/**
 * 单格提示点击事件监听器
 *
 */
public interface CellTipsClickListener {
  /**
   * 单格提示点击事件
   *
   * @param evt
   *          单格提示点击事件对象
   */
  void clickTips(CellTipsClickEvent evt);
}
