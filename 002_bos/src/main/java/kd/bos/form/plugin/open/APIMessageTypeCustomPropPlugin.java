/*
 * Drives a dialog that defines one custom property of an API message type. It shows only the limit
 * or pattern fields that suit the chosen property type, checks the input on confirm, and returns
 * the entered values to the form that opened it. All limit and pattern fields start hidden after
 * binding. Picking a type reveals maximum and minimum with their exclusive flags for number or
 * date, or pattern for string. Confirm runs checkedInput, then returnData, then closes; cancel
 * closes without returning anything.
 */
package kd.bos.form.plugin.open;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;

public class APIMessageTypeCustomPropPlugin extends AbstractFormPlugin {
    private static final String PROPTYPE = "proptype";
    private static final String NUMBER = "number";
    private static final String PATTERN = "pattern";
    private static final String EXCLUSIVEMAXIMUM = "exclusivemaximum";
    private static final String MAXIMUM = "maximum";
    private static final String EXCLUSIVEMINIMUM = "exclusiveminimum";
    private static final String MINIMUM = "minimum";
    private static final String PROPNAME = "propname";

    @Override
    public void registerListener(EventObject e) {
        // Only these two button keys are handled in click.
        this.addClickListeners(new String[] {"btncancel", "btnconfirm"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if (PROPTYPE.equals(key)) {
            // Can be null once the type is cleared; all limit and pattern fields are then hidden.
            DynamicObject propType = (DynamicObject) this.getModel().getValue(PROPTYPE);
            String number = propType == null ? null : propType.getString(NUMBER);
            // Date shares the numeric bound fields with number, but checkedInput compares the
            // bounds only for number.
            if ("number".equals(number) || "date".equals(number)) {
                getView().setVisible(false, new String[] {PATTERN});
                getView().setVisible(true, new String[] {MAXIMUM, EXCLUSIVEMAXIMUM, MINIMUM, EXCLUSIVEMINIMUM});
            } else if ("string".equals(number)) {
                getView().setVisible(false, new String[] {MAXIMUM, EXCLUSIVEMAXIMUM, MINIMUM, EXCLUSIVEMINIMUM});
                getView().setVisible(true, new String[] {PATTERN});
            } else {
                // Any other type, or no type at all, hides every limit and pattern field.
                getView().setVisible(false,
                    new String[] {MAXIMUM, EXCLUSIVEMAXIMUM, MINIMUM, EXCLUSIVEMINIMUM, PATTERN});
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The dialog starts with nothing type-specific visible; propertyChanged reveals fields
        // once a type is picked.
        getView().setVisible(false, new String[] {MAXIMUM, EXCLUSIVEMAXIMUM, MINIMUM, EXCLUSIVEMINIMUM, PATTERN});
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        if (("btncancel").equals(btn.getKey())) {
            getView().close();
        } else if (("btnconfirm").equals(btn.getKey())) {
            // Data is returned only after validation passes; on failure the dialog stays open for
            // correction.
            if (checkedInput()) {
                returnData();
                getView().close();
            } else {
                getView().showErrorNotification(
                    ResManager.loadKDString("属性信息输入缺失或者错误", "APIMessageTypeCustomPropPlugin_0", "bos-form-business"));
            }
        }
    }

    private void returnData() {
        Map<String, Object> data = new HashMap<>();
        // 属性信息;
        String propName = (String) this.getModel().getValue(PROPNAME);
        DynamicObject propTypeObj = (DynamicObject) this.getModel().getValue(PROPTYPE);
        // Not null here, because checkedInput has already required a type.
        Object propType = propTypeObj.getPkValue();
        Object propdescription = this.getModel().getValue("propdescription");
        Boolean required = (Boolean) this.getModel().getValue("required");
        // Every field is read whether visible or not, so a value entered before the type was
        // switched is still returned as it stands in the model.
        String maximum = (String) this.getModel().getValue(MAXIMUM);
        Boolean exclusivemaximum = (Boolean) this.getModel().getValue(EXCLUSIVEMAXIMUM);
        String minimum = (String) this.getModel().getValue(MINIMUM);
        Boolean exclusiveminimum = (Boolean) this.getModel().getValue(EXCLUSIVEMINIMUM);
        String pattern = (String) this.getModel().getValue(PATTERN);
        data.put(PROPNAME, propName);
        data.put(PROPTYPE, propType);
        data.put("propdescription", propdescription);
        data.put("required", required);
        data.put(MAXIMUM, maximum);
        data.put(EXCLUSIVEMAXIMUM, exclusivemaximum);
        data.put(MINIMUM, minimum);
        data.put(EXCLUSIVEMINIMUM, exclusiveminimum);
        data.put(PATTERN, pattern);
        // Passed back unchanged from the custom parameter the dialog was opened with.
        data.put("currentRowIndex", this.getView().getFormShowParameter().getCustomParam("currentRowIndex"));
        this.getView().returnDataToParent(data);
    }

    private boolean checkedInput() {
        boolean isValid = true;
        // Both the name and the type are required; a blank name or an empty type fails at once.
        isValid = StringUtils.isNotBlank(this.getModel().getValue(PROPNAME))
            && this.getModel().getValue(PROPTYPE) != null;
        if (isValid) {
            DynamicObject propType = (DynamicObject) this.getModel().getValue(PROPTYPE);
            String number = propType.getString(NUMBER);
            if ("number".equals(number)) {
                String maximum = (String) this.getModel().getValue(MAXIMUM);
                String minimum = (String) this.getModel().getValue(MINIMUM);
                // Bounds are compared only when both are filled, and equal bounds pass. For
                // example, max "10" with min "10" is valid, while max "5" with min "7.5" is not. A
                // single bound is never checked, and the exclusive flags play no part here.
                if (StringUtils.isNotBlank(minimum) && StringUtils.isNotBlank(maximum)) {
                    try {
                        BigDecimal maxValue = new BigDecimal(maximum);
                        BigDecimal minValue = new BigDecimal(minimum);
                        isValid = maxValue.compareTo(minValue) >= 0;
                    } catch (Exception e) {
                        getView().showErrorNotification(ResManager.loadKDString("最大最小值，数值格式错误",
                            "APIMessageTypeCustomPropPlugin_1", "bos-form-business"));
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }
}
