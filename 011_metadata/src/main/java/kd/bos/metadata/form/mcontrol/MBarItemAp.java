/*
 * Configures a mobile bar item on top of the button metadata. The client map gets type "baritem"
 * and the control's name as its text, and a MenuItem is built as the runtime control.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.MenuItem;
import kd.bos.metadata.form.control.ButtonAp;

public class MBarItemAp extends ButtonAp {
  /**
   * The overridden getter and setter read and write this field.
   */
  private String imageKey;


  @Override
  @SimplePropertyAttribute
  public String getImageKey() {
      return this.imageKey;
  }

  @Override
  public void setImageKey(String imageKey) {
      this.imageKey = imageKey;
  }

  @Override
  public Map<String,Object> createControl()
  {
      Map<String,Object> ctl  = super.createControl();
      ctl.put("type", "baritem");
      ctl.put("text",getName());

      if (StringUtils.isNotBlank(this.imageKey)) {
          ctl.put("imageKey", this.imageKey);
      }
      // The operation key goes out under the short key "opk", and only when it is non-blank.
      if (StringUtils.isNotBlank(this.getOperationKey())) {
          ctl.put("opk", this.getOperationKey());
      }
      return ctl;
  }

  @Override
  protected Button createRuntimeControl()
  {
      return new MenuItem();
  }
}
