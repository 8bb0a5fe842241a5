package kd.bos.form.field.events;

/**
 * Implement to react to, or cancel through the event, the dropdown click on a flex cell.
 */
public interface ShowFlexEditListener {
  /**
   * When the cell contains flex properties, this event can be triggered when you click the
   * dropdown button.
   * 
   * @param evt
   *          (ShowFlexEditEvent)Parameters of the event
   */
  void showFlexEdit(ShowFlexEditEvent evt);

}
