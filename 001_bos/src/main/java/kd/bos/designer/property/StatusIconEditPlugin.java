/*
 * Edits four status icons, wait, process, finish and error, each held as a model field and
 * previewed by a Vector control named "icon_" plus the field name. Clicking a field opens the
 * ide_vectorList form modally, and its close callback writes the chosen value back and refreshes
 * that preview. propertyChanged also refreshes the preview of whichever field changed. On OK the
 * four values are packed into a JSON string and returned to the parent with the caller's itemId,
 * metaType and propertyName.
 */
package kd.bos.designer.property;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class StatusIconEditPlugin extends AbstractFormPlugin {

   private static final String PROCESS = "process";
   private static final String FINISH = "finish";
   private static final String ERROR = "error";
   private static final String PROPERTY_NAME = "propertyName";
   private static final String VALUE = "value";

   @Override
   public void registerListener(EventObject e) {
      addClickListeners("wait", PROCESS, FINISH, ERROR, "btnok");
   }

   @Override
   public void click(EventObject evt) {
      // Any registered control other than btnok is one of the four status fields, and its key
      // becomes both the propertyName passed to the picker and the callback action id.
      String key = ((Control) evt.getSource()).getKey();
      if ("btnok".equals(key)) {
         returnData();
      } else {
         FormShowParameter formShowParameter = new FormShowParameter();
         formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
         formShowParameter.setFormId("ide_vectorList");
         formShowParameter.setCustomParam(PROPERTY_NAME, key);
         CloseCallBack callback = new CloseCallBack(this, key);
         formShowParameter.setCloseCallBack(callback);
         getView().showForm(formShowParameter);
      }
   }

   @Override
   public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
      // A null return leaves the model unchanged; otherwise the map must carry "value" and
      // "propertyName", the latter naming which status field to set.
      Map<String, Object> para = (Map<String, Object>) closedCallBackEvent.getReturnData();
      if (null == para) {
         return;
      }
      String value = (String) para.get(VALUE);
      String propertyName = (String) para.get(PROPERTY_NAME);
      this.getModel().setValue(propertyName, value);
      updateIconShowStatus(propertyName, value);
   }

   @Override
   public void afterCreateNewData(EventObject e) {
      // This first refresh hides empty previews even when the method returns early below because
      // the incoming value is blank or is not valid JSON.
      updateAllIconShowStatus();
      String value = (String) this.getView().getFormShowParameter().getCustomParams().get(VALUE);
      if (StringUtils.isBlank(value)) {
         return;
      }
      Map<String, Object> map;
      try {
         // The value is expected to be a JSON object keyed by the four status names; a parse
         // failure is swallowed and the fields keep their current values.
         map = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
      } catch (Exception e1) {
         return;
      }
      IDataModel model = this.getModel();
      model.setValue("wait", map.get("wait"));
      model.setValue(PROCESS, map.get(PROCESS));
      model.setValue(FINISH, map.get(FINISH));
      model.setValue(ERROR, map.get(ERROR));
      // Refreshes the previews again so they reflect the values just loaded.
      updateAllIconShowStatus();
   }
    private void updateIconShowStatus(String name, Object value) {
        // Visibility follows the value: null or blank hides icon_<name>; otherwise the value
        // string becomes the control's font class, e.g. name "finish" with value "abc" shows
        // icon_finish with font class "abc".
        boolean notBlank = StringUtils.isNotBlank(value);
        String vectorName = "icon_" + name;
        this.getView().setVisible(notBlank, new String[] { vectorName });
        if (notBlank) {
            Vector vector = (Vector) this.getControl(vectorName);
            vector.setFontClass(value.toString());
        }
    }
   private void updateAllIconShowStatus() {
      String[] statusArray = { "wait", PROCESS, FINISH, ERROR };
      for (String status : statusArray) {
         Object value = getModel().getValue(status);
         updateIconShowStatus(status, value);
      }
   }
   @Override
   public void propertyChanged(PropertyChangedArgs e) {
      // Only the first entry of the change set is used.
      updateIconShowStatus(e.getProperty().getName(), e.getChangeSet()[0].getNewValue());
   }

   private void returnData() {
      Map<String, Object> para = new HashMap<String, Object>();
      para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
      para.put("metaType",this.getView().getFormShowParameter().getCustomParams().get("metaType"));
      para.put(PROPERTY_NAME, this.getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));
      para.put(VALUE, getStatusIconOptions());
      this.getView().returnDataToParent(para);
      this.getView().close();
   }

   private Object getStatusIconOptions() {
      IDataModel model = this.getModel();
      // Each value is normalised to a String so the blank test below can concatenate them without
      // null checks.
      Map<String, Object> map = new HashMap<String, Object>(8);
      map.put("wait", convertNullToEmptyString(model.getValue("wait")));
      map.put(PROCESS, convertNullToEmptyString(model.getValue(PROCESS)));
      map.put(FINISH, convertNullToEmptyString(model.getValue(FINISH)));
      map.put(ERROR, convertNullToEmptyString(model.getValue(ERROR)));
      // If all four are blank the caller gets "" rather than a JSON object; if any one is set, all
      // four keys are serialised, with empty strings for the unset ones.
      if (StringUtils.isBlank((map.get("wait").toString() + map.get(PROCESS).toString() + map.get(FINISH).toString()
            + map.get(ERROR).toString()))) {
         return "";
      }
      return SerializationUtils.toJsonString(map);
   }

   private String convertNullToEmptyString(Object obj) {
      // Null and non-String values, as well as blank strings, all become "".
      if (!(obj instanceof String)) {
         return "";
      }
      return StringUtils.isNotBlank(obj) ? (String) obj : "";
   }
}
