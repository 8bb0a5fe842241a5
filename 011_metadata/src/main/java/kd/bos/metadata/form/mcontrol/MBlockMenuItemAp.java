/*
 * Configures a block menu item. createControl writes type "blockmenuitem", the control's name as
 * "text" and any non-blank image key, and the runtime control is a MenuItem.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.MenuItem;
import kd.bos.metadata.form.ControlAp;

public class MBlockMenuItemAp extends ControlAp<MenuItem> {
  private String imageKey;

  @Override
  public Map<String,Object> createControl()
  {
      Map<String,Object> ctl  = super.createControl();
      ctl.put("type", "blockmenuitem");
      ctl.put("text",getName());
      // A blank or null image key is left out of the client map entirely.
      if (StringUtils.isNotBlank(this.imageKey)) {
          ctl.put("imageKey", this.imageKey);
        }
      return ctl;
  }

  @Override
  protected MenuItem createRuntimeControl()
  {
      return new MenuItem();
  }


  @SimplePropertyAttribute
  public String getImageKey() {
   return this.imageKey;
 }

 public void setImageKey(String imageKey) {
     this.imageKey = imageKey;
 }
}
