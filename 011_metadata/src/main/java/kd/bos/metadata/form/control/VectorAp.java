/*
 * Holds the settings of a vector control and turns them into the client map and a runtime Vector.
 * createControl writes most values only when they differ from their defaults: clickable and
 * needHoverClass only when false, uploadable and controlLoading only when true, and strings and
 * objects only when non-blank or non-null. A client that finds a key missing must therefore assume
 * its default. At runtime, the operation key is the only value copied beyond what the base class
 * sets.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;
import kd.bos.upload.UploadOption;

public class VectorAp extends ControlAp<Vector> {

    private String fontClass;

    /**
     * Defaults to true both here and in its DefaultValueAttribute, so createControl writes
     * "clickable" only after it has been switched off.
     */
    private boolean clickable = true;

    private boolean uploadable;

    /**
     * Goes to the client as "uconfig" only when uploadable is true; if uploadable is false it is
     * left out even when set.
     */
    private UploadOption uploadConfig;

    private String operationKey;
    
    private boolean needHoverClass = true;
    
    private String hoverClass;
    
    private static final String HOVER_CLASS="hoverClass";
    private static final String NEED_HOVER_CLASS="needHoverClass";

    private Tips ctlTips;

    /**
     * Unlike clickable and needHoverClass, this true-by-default flag is written out when true and
     * left out when false.
     */
    private boolean controlLoading = true;

    @SimplePropertyAttribute(name = "ControlLoading")
    @DefaultValueAttribute("true")
    public boolean isControlLoading() {
        return controlLoading;
    }

    public void setControlLoading(boolean controlLoading) {
        this.controlLoading = controlLoading;
    }

    @ComplexPropertyAttribute
    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "vector");
        if (StringUtils.isNotBlank(this.fontClass)) {
            ctl.put("fontClass", this.fontClass);
        }
        // Writes an explicit false; true is left out because it is the default.
        if (!this.isNeedHoverClass()) {
            ctl.put(NEED_HOVER_CLASS, this.isNeedHoverClass());
        }
        if (StringUtils.isNotBlank(this.getHoverClass())) {
            ctl.put(HOVER_CLASS, this.getHoverClass());
        }
        if (!isClickable()) {
            ctl.put("clickable", this.isClickable());
        }
        // The upload flag goes out under the short key "iu", and its config is put alongside it
        // even when the config is null.
        if (isUploadable()) {
            ctl.put("iu", this.isUploadable());
            ctl.put("uconfig", this.getUploadConfig());
        }
        if (this.getCtlTips() != null) {
            ctl.put("tips", this.getCtlTips());
        }
        if (this.controlLoading) {
            ctl.put("controlLoading", this.controlLoading);
        }
        return ctl;
    }

    @Override
    protected Vector createRuntimeControl() {
        return new Vector();
    }

    /**
     * operationKey is the only field this method copies onto the runtime control. Display settings
     * such as fontClass and hoverClass reach the client only through createControl.
     */
    @Override
    protected void setRuntimeSimpleProperties(Vector ctl) {
        super.setRuntimeSimpleProperties(ctl);
        ctl.setOperationKey(this.operationKey);
    }


    /**
     * Has no DefaultValueAttribute; a blank or null value simply leaves "fontClass" out of the
     * client map.
     */
    @SimplePropertyAttribute
    public String getfontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    };

    @SimplePropertyAttribute(name="NeedHoverClass")
    @DefaultValueAttribute("true")
    public boolean isNeedHoverClass() {
        return needHoverClass;
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        this.needHoverClass = needHoverClass;
    }
    
    @SimplePropertyAttribute
    public String getHoverClass() {
        return hoverClass;
    }

    public void setHoverClass(String hoverClass) {
        this.hoverClass = hoverClass;
    }

    @SimplePropertyAttribute(name = "Clickable")
    @DefaultValueAttribute("true")
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @SimplePropertyAttribute
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @SimplePropertyAttribute(name = "Uploadable")
    public boolean isUploadable() {
        return uploadable;
    }

    public void setUploadable(boolean uploadable) {
        this.uploadable = uploadable;
    }

    @ComplexPropertyAttribute
    public UploadOption getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(UploadOption uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}
