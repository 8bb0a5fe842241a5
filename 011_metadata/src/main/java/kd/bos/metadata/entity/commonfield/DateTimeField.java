/*
 * Defines a date-time field as designed in form metadata, keeping its settings as plain values:
 * bounds as text, time-zone conversion type, related organization field id, region type, default
 * value, empty tip and privacy type. setDynamicProperty turns these into a runtime DateTimeProp,
 * createEditor into a client editor map and setServerEditorProperties into a server DateTimeEdit.
 * Both setDynamicProperty and createEditor resolve bounds through toDate, which accepts either a
 * literal date or a formula. registerProperty adds a companion privacy property to the entity type
 * when a privacy type is set.
 */
package kd.bos.metadata.entity.commonfield;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.IUseRegion;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.formula.platform.engine.RunFormulaException;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.fielddefvalue.DateTimeDefValue;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.bos.metadata.list.DateListColumnAp;

public class DateTimeField extends Field<DateTimeProp> implements IUseRegion {

   private static final String BOS_METADATA = "bos-metadata";
   /**
    * Bounds stay as raw text, either a literal date or a formula; they are resolved to dates only
    * when a property or client editor is built.
    */
   private String minDate;
   private String maxDate;
   /**
    * A value of 2 on a report form model requires relateOrg to be set, otherwise
    * setDynamicProperty records a build error.
    */
   private int timeZoneTransType = 0;
   private String relateOrg;
   /**
    * The default of 2 matches the DefaultValueAttribute on getRegionType, so an unset value and
    * the declared default agree.
    */
   private int regionType = 2;
   private String defValue;
   private DefValueDesign defValueDesign;
   /**
    * Has a setter but no getter here; it reaches the runtime side only through setDynamicProperty.
    */
   private boolean useRegion;
   /**
    * Used only by createEditor; setDynamicProperty parses bounds with the property's own format
    * instead, so both must accept the same bound text.
    */
   private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private LocaleString emptyText;
   /**
    * Zero means no privacy handling; any other value makes registerProperty add a companion
    * property.
    */
   private int privacyType;

   @SimplePropertyAttribute
   public String getMinDate() {
      return this.minDate;
   }

   public void setMinDate(String min) {
      this.minDate = min;
   }

   @SimplePropertyAttribute
   public String getMaxDate() {
      return this.maxDate;
   }

   public void setMaxDate(String max) {
      this.maxDate = max;
   }

   public int getFieldDBType() {
      return 91;
   }

   @SimplePropertyAttribute
   @DefaultValueAttribute("2")
   public int getRegionType() {
      return this.regionType;
   }

   public void setRegionType(int regionType) {
      this.regionType = regionType;
   }

   @SimplePropertyAttribute
   @DefaultValueAttribute("0")
   public int getTimeZoneTransType() {
      return this.timeZoneTransType;
   }

   public void setTimeZoneTransType(int timeZoneTransType) {
      this.timeZoneTransType = timeZoneTransType;
   }

   @SimplePropertyAttribute
   public String getRelateOrg() {
      return this.relateOrg;
   }

   public void setRelateOrg(String relateOrg) {
      this.relateOrg = relateOrg;
   }

   @SimplePropertyAttribute
   public LocaleString getEmptyText() {
      return this.emptyText;
   }

   public void setEmptyText(LocaleString emptyText) {
      this.emptyText = emptyText;
   }

    @Override
    public Field<?> getControlField() {
        // relateOrg holds a field id, not a key; a blank id yields null rather than a lookup.
        return StringUtils.isNotBlank(getRelateOrg()) ? entityMetadata.getFieldById(getRelateOrg()) : null;
    }

    /**
    * 创建动态属性
    */
   @Override
   public DateTimeProp createDynamicProperty() {
      return new DateTimeProp();
   }

   @Override
   protected void setDynamicProperty(DateTimeProp prop) {
      // The base settings are copied first, and the date-specific settings below are layered on
      // top of them.
      super.setDynamicProperty(prop);
      prop.setEncrypt(isEncrypt());
      prop.setDefValue(this.getDefValue());
      prop.setDefValue2(this.buildDefValue2());
      // The error is only recorded, not thrown, so the property is still built and the time-zone
      // type 2 is copied even without a related organization.
      if ("ReportFormModel".equals(this.entityMetadata.getModelType())
            && this.getTimeZoneTransType() == 2 && StringUtils.isBlank(this.getRelateOrg())) {
         this.addBuildError(2, this.getKey(), String.format(ResManager
               .loadKDString("字段%s设为组织时区时必须关联组织字段", "DateTimeField_0", "bos-metadata",
                     new Object[0]),
               this.getName()));
      }
      prop.setTimeZoneTransType(this.getTimeZoneTransType());
      if (StringUtils.isNotBlank(getRelateOrg())) {
         // The stored id is translated to the item's key; if no item has that id, the property's
         // related organization is left unset.
         EntityItem<?> item = entityMetadata.getItemById(getRelateOrg());
         if (item != null) {
            prop.setRelateOrg(item.getKey());
         }
      }
      prop.setUseRegion(useRegion);
      prop.setRegionType(regionType);
      // A bound that is neither a parsable date nor a valid formula throws KDBizException here,
      // which stops the property build.
      if (StringUtils.isNotBlank(getMinDate())) {
         prop.setMinDate(this.toDate(prop.getDateFormat(), this.getMinDate()));
      }

      if (StringUtils.isNotBlank(getMaxDate())) {
         prop.setMaxDate(this.toDate(prop.getDateFormat(), this.getMaxDate()));
      }

   }

   /**
    * Parses a bound as a literal date in the given format first. Text that does not match is
    * evaluated as a formula with no variables. A Date result is returned as is, and a String
    * result is parsed again with the same format. A null or other result, a formula error or an
    * unparsable String result becomes a KDBizException, and all but the formula error append the
    * expression to the message.
    */
   private Date toDate(DateFormat format, String expr) {
      Object result = null;

      try {
         // DateFormat.parse reads from the start and need not consume the whole string, so text
         // that begins with a matching date is taken literally and never reaches the formula
         // engine.
         return format.parse(expr);
      } catch (ParseException e) {
         try {
            // The formula runs with an empty variable map, so only self-contained expressions can
            // yield a value.
            result = FormulaEngine.runFormula(expr, new HashMap<>());
         } catch (RunFormulaException exp) {
            throw new KDBizException(ResManager
                  .loadKDString("公式执行出错", "DateTimeField_2", "bos-metadata", new Object[0]));
         }

         if (result == null) {
            throw new KDBizException(ResManager.loadKDString("公式无效：", "DateTimeField_3",
                  "bos-metadata", new Object[0]) + expr);
         } else if (result instanceof Date) {
            return (Date)result;
         } else {
            if (result instanceof String) {
               try {
                  return format.parse((String)result);
               } catch (ParseException e1) {
                  throw new KDBizException(ResManager
                        .loadKDString("日期最大值最小值属性格式化失败",
                              "DateTimeField_1", "bos-metadata", new Object[0])
                        + expr);
               }
            } else {
               throw new KDBizException(ResManager.loadKDString("公式无效：", "DateTimeField_3",
                     "bos-metadata", new Object[0]) + expr);
            }
         }
      }
   }

   @Override
   public Map<String, Object> createEditor() {
      Map<String, Object> editor = super.createEditor();
      editor.put("type", "datetime");
      // A blank bound is sent as an empty string rather than being omitted, so the client always
      // receives both min and max keys.
      editor.put("min", StringUtils.isNotBlank(this.getMinDate())
            ? this.toDate(this.dateFormat, this.getMinDate()) : "");
      editor.put("max", StringUtils.isNotBlank(this.getMaxDate())
            ? this.toDate(this.dateFormat, this.getMaxDate()) : "");
      editor.put("regiontype", this.regionType);
      if (StringUtils.isNotBlank(getRelateOrg())) {
         // Same id-to-key translation as in setDynamicProperty; an unknown id leaves relateorg out
         // of the map.
         EntityItem<?> item = entityMetadata.getItemById(getRelateOrg());
         if (item != null) {
            editor.put("relateorg", item.getKey());
         }
      }
      // The emptytip key is added only when text is present, so clients see no key at all
      // otherwise.
      if (StringUtils.isNotBlank(getEmptyText())) {
         editor.put("emptytip", getEmptyText());
      }
      return editor;
   }

   @Override
   protected void setServerEditorProperties(FieldEdit editor) {
      DateTimeEdit dateTimeEdit = (DateTimeEdit)editor;
      // The server editor gets the raw bound text, unresolved, unlike the client map built in
      // createEditor.
      dateTimeEdit.setMinDate(this.getMinDate());
      dateTimeEdit.setMaxDate(this.getMaxDate());
      dateTimeEdit.setTimeZoneTransType(this.getTimeZoneTransType());
      super.setServerEditorProperties(editor);
   }

   @Override
   protected FieldEdit createServerEditor() {
      return new DateTimeEdit();
   }

   @SimplePropertyAttribute
   public String getDefValue() {
      return this.defValue;
   }

   public void setDefValue(String defValue) {
      this.defValue = defValue;
   }

   @ComplexPropertyAttribute
   public DefValueDesign getDefValueDesign() {
      return this.defValueDesign;
   }

   public void setDefValueDesign(DefValueDesign defValueDesign) {
      this.defValueDesign = defValueDesign;
   }

   public String getCompareGroupID() {
      return "5,0,2,4";
   }

   @SimplePropertyAttribute
   public int getPrivacyType() {
      return this.privacyType;
   }

   public void setPrivacyType(int privacyType) {
      this.privacyType = privacyType;
   }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        // Presents the field in the entity tree as a single-valued custom date list column, with
        // date-specific common filter types for desktop and mobile.
        final Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", DateListColumnAp.class.getSimpleName());
        col.put("CommonFilterApType", "CommonDateFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonDateFilterColumnAp");
        col.put("IsMulti", false);
        col.put("Custom", true);
        return col;
    }

    @Override
    public String getFilterControlType() {
        return "datetime";
    }

   /**
    * getToday and getNow both become a variable default whose name is the function parameter;
    * toDate with a non-blank parameter is deserialized as a DateTimeDefValue, which builds the
    * value. Any other function type, a blank toDate parameter or a missing design yields null. For
    * example, funcType getNow with parameter p gives a Variable default named p.
    */
   private FieldDefValue buildDefValue2() {
      if (this.getDefValueDesign() == null) {
         return null;
      } else if (!StringUtils.equals("getToday", this.getDefValueDesign().getFuncType())
            && !StringUtils.equals("getNow", this.getDefValueDesign().getFuncType())) {
         if (StringUtils.equals("toDate", this.getDefValueDesign().getFuncType())
               && StringUtils.isNotBlank(this.getDefValueDesign().getFuncParameter())) {
            DateTimeDefValue toDate = SerializationUtils.fromJsonString(
                    this.getDefValueDesign().getFuncParameter(), DateTimeDefValue.class);
            return toDate.buildDefValue2(this);
         } else {
            return null;
         }
      } else {
         FieldDefValue defValue2 = new FieldDefValue();
         defValue2.setDefValueType(FieldDefValueType.Variable);
         defValue2.setVarName(this.getDefValueDesign().getFuncParameter());
         return defValue2;
      }
   }

   public void setUseRegion(boolean useRegion) {
      this.useRegion = useRegion;
   }

   @Override
   public DynamicProperty registerProperty(DynamicObjectType dt) {
      DynamicProperty prop = super.registerProperty(dt);
      // The cast relies on the base registration returning the DateTimeProp created by
      // createDynamicProperty.
      if (privacyType != 0) {
         // A field without a database column gets a companion that is ignored by the database and
         // has an empty alias.
         boolean dbIgnore = StringUtils.isBlank(this.getFieldName());
         ((DateTimeProp) prop).setPrivacyType(this.getPrivacyType());
         ((DateTimeProp) prop).setEncrypt(false);
         PrivacyProp property = new PrivacyProp();
         // The companion's name and alias are the main ones with the suffix _pr, for example name
         // bizdate and alias fbizdate give bizdate_pr and fbizdate_pr.
         property.setName(prop.getName()+"_pr");
         property.setAlias(dbIgnore?"":prop.getAlias()+"_pr");
         property.setDbIgnore(dbIgnore);
         property.setOriginalPropKey(this.getKey());
         dt.registerSimpleProperty(property);
      }
      return prop;
   }
}
