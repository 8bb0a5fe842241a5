/*
 * Builds the display formats for a set of numeric and date-time fields over a collection of rows,
 * then answers precision queries for single cells. The constructor stores the fields, the rows and
 * an optional bill object, then calls init. init sends each field either to date-time handling,
 * which fills the time-zone maps, or to decimal handling, which fills decimalFieldMap and records
 * the currency or unit control field that governs it. setFmtInfo then resolves each control field
 * into formats keyed by basedata number, per row or once at header level. getFormatPrecision later
 * reads these maps and may add missing formats to fieldFmtInfo.
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TimeService;
import kd.bos.service.TransType;

public class NumberFormatProvider {
   public static final String COLFMTKEY = "colfmt";
   public static final String UNITFMTKEY = "unitfmt";
   public static final String CURRENCYFMTKEY = "currencyfmt";
   public static final String TIMEZONEFMTKEY = "timezonefmt";
   public static final String DECIMALFIELDSKEY = "decimalfields";
   public static final String COMBOFIELDSKEY = "combofields";
   /**
    * Keys of each field's entry in decimalFieldMap: number type, precision, scale and scale field.
    * The methods below write the same strings as literals, so a change here must be matched there.
    */
   public static final String NUMTYPE = "nt";
   public static final String PRECISION = "pc";
   public static final String SCALE = "sc";
   public static final String SCALEFIELD = "sf";
   private static final String PRICE = "price";
   private static final String AMOUNT = "amount";
   private static final String NUMBER = "number";
   /**
    * The fields to format. init walks this list once, and getFormatPrecision searches it by
    * property name. Replacing it through the setter does not rebuild the maps that init filled.
    */
   List<FmtField> fmtFields;
   /**
    * The rows being formatted. The name of their dynamic type decides whether a control field is
    * read per row or once from a parent object.
    */
   DynamicObjectCollection dataEntitys;
   /**
    * The bill-level object, which may be null. It is the fallback source for header-level control
    * fields and for main-org lookup.
    */
   DynamicObject dataEntity;

   public List<FmtField> getFmtFields() {
      return this.fmtFields;
   }

   public void setFmtFields(List<FmtField> fmtFields) {
      this.fmtFields = fmtFields;
   }

   /**
    * Row index given to the first row of dataEntitys. It becomes the first key in rowFmtInfo, so a
    * page of rows can start past zero.
    */
   int rowStartIndex = 0;
   /**
    * When true, unit control fields are deferred to a second pass that first collects every
    * material, so unit precision can depend on the material.
    */
   private boolean isApplyMaterialPrecision;
   /**
    * Control field key mapped to the property found for it at row, parent or grandparent level.
    * setFmtInfo iterates these entries, and getFormatPrecision reads them by lower-cased key.
    */
   Map<String, IDataEntityProperty> curEntryControlFields = new HashMap();
   /**
    * Formats that hold for a whole column: time-zone info keyed by field name, header-level
    * currency or unit formats keyed by property name, and the main-currency format under
    * "_MainCurrency_".
    */
   Map<String, Map<String, Object>> colfmt = new HashMap();

   public Map<String, Map<String, Object>> getColfmt() {
      return this.colfmt;
   }

   /**
    * Currency formats keyed by currency number. They are shared across every currency control
    * field, and each number is added once.
    */
   Map<String, Object> currencyfmt = new HashMap();

   public Map<String, Object> getCurrencyfmt() {
      return this.currencyfmt;
   }

   /**
    * Time-zone info keyed by org number. It is filled only for date-time fields whose control org
    * sits on the rows themselves.
    */
   Map<String, Object> timeZoneFmt = new HashMap();

   public Map<String, Object> getTimeZoneFmt() {
      return this.timeZoneFmt;
   }

   /**
    * Unit formats keyed by unit number, shared across unit control fields, for units whose formats
    * do not depend on a material.
    */
   Map<String, Object> unitfmt = new HashMap();

   public Map<String, Object> getUnitfmt() {
      return this.unitfmt;
   }

   /**
    * Row index mapped to unit property name mapped to unit format. It is filled only for unit
    * fields that have a material field while material precision applies.
    */
   Map<Integer, Map<String, Object>> rowFmtInfo = new HashMap();

   public Map<Integer, Map<String, Object>> getRowFmtInfo() {
      return this.rowFmtInfo;
   }

   /**
    * Decimal property name mapped to its type entry. The number type is "D", "qty", "amount" or
    * "price". The scale is a fallback, and the scale field names the key used in fieldFmtInfo.
    */
   Map<String, Map<String, Object>> decimalFieldMap = new HashMap();

   public Map<String, Map<String, Object>> getDecimalFieldMap() {
      return this.decimalFieldMap;
   }

   /**
    * The current user's number format, set last in init and handed to every precision object that
    * getFormatPrecision creates.
    */
   private FormatObject formatObject = null;
   /**
    * Formatted field name mapped to the key of the control field that supplies its precision, for
    * fields whose control property was found.
    */
   Map<String, String> fieldControlPropMap = new HashMap();

   public Map<String, String> getFieldControlPropMap() {
      return this.fieldControlPropMap;
   }

   /**
    * Control field key, or decimal property name for main-currency fields, mapped to a basedata
    * number or property name, mapped to its format.
    */
   Map<String, Map<String, Map<String, Object>>> fieldFmtInfo = new HashMap();

   public Map<String, Map<String, Map<String, Object>>> getFieldFmtInfo() {
      return this.fieldFmtInfo;
   }

   public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys) {
      this(fmtFields, dataEntitys, (DynamicObject)null);
   }

   public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity) {
      this(fmtFields, dataEntitys, dataEntity, 0);
   }

   public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity, int rowStartIndex) {
      // The material-precision switch falls back to the global setting that FmtInfoUtils reports.
      this(fmtFields, dataEntitys, dataEntity, rowStartIndex, FmtInfoUtils.applyMaterialPrecision());
   }

   public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection dataEntitys, DynamicObject dataEntity, int rowStartIndex, boolean isApplyMaterialPrecision) {
      this.fmtFields = fmtFields;
      this.dataEntitys = dataEntitys;
      this.dataEntity = dataEntity;
      this.rowStartIndex = rowStartIndex;
      this.isApplyMaterialPrecision = isApplyMaterialPrecision;
      // Field initializers, including unitFields and materielMapping declared further down, have
      // already run here, so init can fill every map.
      this.init();
   }

   /**
    * Records the type entry of a decimal field governed by a control field. Price and amount take
    * their default scale from the main currency's "pp" or "ap"; any other decimal counts as "qty"
    * with its own scale. The scale field is set to the control key, which getFormatPrecision
    * resolves through fieldFmtInfo.
    */
   private void setFieldControlProp(String controlFieldKey, DecimalProp decimalProp) {
      Map<String, Object> colType = new HashMap();
      if (decimalProp instanceof AmountProp) {
         Map<String, Object> mainCurrencyFmt = FmtInfoUtils.getMainCurrencyFmt();
         if (decimalProp instanceof PriceProp) {
            colType.put("nt", "price");
            colType.put("sc", mainCurrencyFmt.get("pp"));
         } else {
            colType.put("nt", "amount");
            colType.put("sc", mainCurrencyFmt.get("ap"));
         }
      } else {
         colType.put("nt", "qty");
         colType.put("sc", decimalProp.getScale());
      }

      colType.put("sf", controlFieldKey);
      colType.put("pc", decimalProp.getPrecision());
      this.decimalFieldMap.put(decimalProp.getName(), colType);
   }

   /**
    * Sorts a non-date field into one of three cases. If it has a control field, that field must be
    * found; otherwise the decimal field gets no entry at all. A field with no control field that
    * is neither amount nor price becomes a plain "D" entry. An amount or price with no control
    * field is bound to the main currency.
    */
   private void setDecimalFormat(FmtField field) {
      IDataEntityProperty decimalProp = field.getFieldProp();
      String controlFieldName = field.getControlFieldName();
      if (StringUtils.isNotBlank(controlFieldName)) {
         IDataEntityProperty prop = null;
         // The control property is searched on the row type, then its parent, then the
         // grandparent, so that it may sit on an entry, its bill or one more level up.
         IDataEntityType parentType = this.dataEntitys.getDynamicObjectType();
         prop = parentType.getProperties().get(controlFieldName);
         if (prop == null && (parentType = parentType.getParent()) != null) {
            prop = parentType.getProperties().get(controlFieldName);
         }

         if (prop == null && parentType != null && (parentType = parentType.getParent()) != null) {
            prop = parentType.getProperties().get(controlFieldName);
         }

         if (prop != null) {
            // A dotted control key such as "entry.currency" becomes "entry_currency". When the
            // FmtField gives no key, the bare control field name is used.
            String controlFieldKey = StringUtils.isEmpty(field.getControlFieldKey()) ? controlFieldName : field.getControlFieldKey().replace('.', '_');
            this.curEntryControlFields.put(controlFieldKey, prop);
            this.fieldControlPropMap.put(field.getFieldName(), controlFieldKey);
            // The cast assumes any field with a control field is a DecimalProp; a property of
            // another type would throw here.
            this.setFieldControlProp(controlFieldKey, (DecimalProp)decimalProp);
         }
      } else if (!(decimalProp instanceof AmountProp) && !(decimalProp instanceof PriceProp)) {
         if (decimalProp instanceof DecimalProp) {
            DecimalProp newDecimalProp = (DecimalProp)decimalProp;
            Map<String, Object> colType = new HashMap();
            colType.put("nt", "D");
            colType.put("pc", newDecimalProp.getPrecision());
            // A field scale of -1 means none was given, so the property's own scale is used. For
            // example, -1 with a property scale of 4 gives "sc" 4.
            colType.put("sc", field.getScale() == -1 ? newDecimalProp.getScale() : field.getScale());
            this.decimalFieldMap.put(decimalProp.getName(), colType);
         }
      } else {
         Map<String, Object> mainCurrencyFmt = FmtInfoUtils.getMainCurrencyFmt();
         this.colfmt.put("_MainCurrency_", mainCurrencyFmt);
         // A mutable copy is stored, because getFormatPrecision may later add entries to this map.
         this.fieldFmtInfo.put(decimalProp.getName(), new HashMap<>(Collections.singletonMap("_MainCurrency_", mainCurrencyFmt)));
         Map<String, Object> colType = new HashMap();
         if (decimalProp instanceof PriceProp) {
            colType.put("nt", "price");
         } else {
            colType.put("nt", "amount");
         }

         colType.put("sf", "_MainCurrency_");
         this.decimalFieldMap.put(decimalProp.getName(), colType);
      }

   }

   /**
    * Adds the material object behind one row's unit field to materialObjs. Rows with no unit, with
    * a blank material field, or with no material value add nothing.
    */
   private void getMaterielData(UnitProp unitProp, DynamicObject dataRowEntity, List<DynamicObject> materialObjs) {
      DynamicObject unitObj = (DynamicObject)unitProp.getValueFast(dataRowEntity);
      if (unitObj == null) {
         return;
      }

      String materialKey = unitProp.getMaterielField();
      DynamicObject materialObj = null;
      if (StringUtils.isNotBlank(materialKey)) {
         IDataEntityType parentType = dataRowEntity.getDynamicObjectType();
         IDataEntityProperty materialProp = parentType.getProperties().get(materialKey);
         // The material field is read from the row itself when the row type has it. Otherwise
         // getControlFieldObj looks for it on the parent or grandparent.
         if (materialProp != null) {
            materialObj = (DynamicObject)materialProp.getValue(dataRowEntity);
         } else {
            materialObj = this.getControlFieldObj(materialKey, dataRowEntity);
         }

         if (materialObj != null) {
            materialObjs.add(materialObj);
         }

      }
   }

   /**
    * Builds one row's unit format. With a material field, the format is stored per row in
    * rowFmtInfo, since the same unit may carry a different precision for each material. Without
    * one, the format is shared, keyed by unit number, and computed once per number.
    */
   private void setUnitPrecisionFmt(UnitProp unitProp, int rowindex, DynamicObject dataRowEntity, Map<String, Object> precisionFmt, BiFunction<DynamicObject, DynamicObject, Map<String, Object>> mapper, Map<String, Map<String, Object>> fmt, Map<String, Map<String, Integer>> mapping) {
      Map<String, Object> unitFmt = null;
      DynamicObject unitObj = (DynamicObject)unitProp.getValueFast(dataRowEntity);
      if (unitObj == null) {
         return;
      }

      String materialKey = unitProp.getMaterielField();
      DynamicObject materialObj = null;
      if (StringUtils.isNotBlank(materialKey)) {
         IDataEntityType parentType = dataRowEntity.getDynamicObjectType();
         IDataEntityProperty materialProp = parentType.getProperties().get(materialKey);
         if (materialProp != null) {
            materialObj = (DynamicObject)materialProp.getValue(dataRowEntity);
         } else {
            materialObj = this.getControlFieldObj(materialKey, dataRowEntity);
         }

         // The mapping was built in advance by initMaterielMapping from all rows, so no material
         // is looked up a second time here.
         unitFmt = FmtInfoUtils.getUnitFmt(unitProp, unitObj, materialObj, mapping);
         if (this.rowFmtInfo.get(rowindex) != null) {
            this.rowFmtInfo.get(rowindex).put(unitProp.getName(), unitFmt);
         } else {
            Map<String, Object> info = new HashMap();
            info.put(unitProp.getName(), unitFmt);
            this.rowFmtInfo.put(rowindex, info);
         }
      } else {
         String number = unitObj.getString("number");
         if (!fmt.containsKey(number)) {
            unitFmt = FmtInfoUtils.getUnitFmt(unitProp, unitObj, materialObj, mapping);
            fmt.put(number, unitFmt);
            precisionFmt.put(number, unitFmt);
         }

      }
   }

   /**
    * Reads one row's basedata value and, the first time its number appears in this field's map,
    * stores mapper's result in both the field map and the shared precisionFmt map. A null value
    * adds nothing.
    */
   private void setPrecisionFmt(IDataEntityProperty property, DynamicObject dataRowEntity, Map<String, Object> precisionFmt, Function<DynamicObject, Map<String, Object>> mapper, Map<String, Map<String, Object>> fmt) {
      DynamicObject currencySym = (DynamicObject)property.getValueFast(dataRowEntity);
      if (currencySym != null) {
         String number = currencySym.getString("number");
         if (!fmt.containsKey(number)) {
            Map<String, Object> currencyFmt = mapper.apply(currencySym);
            fmt.put(number, currencyFmt);
            precisionFmt.put(number, currencyFmt);
         }

      }
   }

   /**
    * Returns one field's formats keyed by basedata number or property name. Row-level fields are
    * read from every row. For any other field, including a bill-type field when dataEntity is set,
    * a single value is read from the rows' parent or from dataEntity and stored under the property
    * name in colfmt.
    */
   private Map<String, Map<String, Object>> getFmt(IDataEntityProperty property, Map<String, Object> precisionFmt, Function<DynamicObject, Map<String, Object>> mapper) {
      Map<String, Map<String, Object>> fmt = new HashMap();
      IDataEntityType parentType = property.getParent();
      if (parentType.getName().equals(this.dataEntitys.getDynamicObjectType().getName()) && (this.dataEntity == null || !(parentType instanceof BillEntityType))) {
         for (DynamicObject dataRowEntity : this.dataEntitys) {
            this.setPrecisionFmt(property, dataRowEntity, precisionFmt, mapper, fmt);
         }
      } else {
         DynamicObject controlData;
         if (parentType instanceof EntryType) {
            // For an entry-level field the shared parent comes from the first row. With no rows it
            // is null and the field gets no format.
            controlData = this.dataEntitys.isEmpty() ? null : (DynamicObject)this.dataEntitys.get(0).getParent();
         } else {
            controlData = this.dataEntity;
         }

         if (controlData != null) {
            DynamicObject currencySym = (DynamicObject)property.getValueFast(controlData);
            if (currencySym != null) {
               Map<String, Object> nmp = mapper.apply(currencySym);
               this.colfmt.put(property.getName(), nmp);
               fmt.put(property.getName(), nmp);
            }
         }
      }

      return fmt;
   }

   /**
    * Collects, in one pass over every deferred unit field and every row, the materials those units
    * depend on. It then asks FmtInfoUtils for their precision mapping in a single call and merges
    * the result into map.
    */
   private void initMaterielMapping(List<UnitProp> unitPropList, Map map) {
      List<DynamicObject> materielObjs = new ArrayList();
      for (UnitProp unitProp : unitPropList) {
         IDataEntityType parentType = unitProp.getParent();
         if (parentType.getName().equals(this.dataEntitys.getDynamicObjectType().getName()) && (this.dataEntity == null || !(parentType instanceof BillEntityType))) {
            for (DynamicObject dataRowEntity : this.dataEntitys) {
               this.getMaterielData(unitProp, dataRowEntity, materielObjs);
            }
            continue;
         }

         String materialKey = unitProp.getMaterielField();
         DynamicObject data;
         if (parentType instanceof EntryType) {
            data = this.dataEntitys.isEmpty() ? null : (DynamicObject)this.dataEntitys.get(0).getParent();
         } else {
            data = this.dataEntity;
         }

         DynamicObject materailData = null;
         if (StringUtils.isNotBlank(materialKey)) {
            // For a header-level unit only the material is looked up; the unit value is read later
            // in obtainUnitFmt.
            materailData = this.getControlFieldObj(materialKey, data);
            if (materailData != null) {
               materielObjs.add(materailData);
            }
         }
      }

      map.putAll(FmtInfoUtils.getMultiUnitPrecisionMapping(materielObjs));
   }

   /**
    * Counterpart of getFmt for unit fields under material precision. Row-level units go through
    * setUnitPrecisionFmt with a row index that starts at rowStartIndex and rises by one per row. A
    * header-level unit is resolved once, with its material, into colfmt under the property name.
    */
   private Map<String, Map<String, Object>> obtainUnitFmt(UnitProp unitProp, Map<String, Object> precisionFmt, Map<Integer, Map<String, Object>> rowFmt, BiFunction<DynamicObject, DynamicObject, Map<String, Object>> mapper, Map<String, Map<String, Integer>> mapping) {
      Map<String, Map<String, Object>> fmt = new HashMap();
      IDataEntityType parentType = unitProp.getParent();
      if (parentType.getName().equals(this.dataEntitys.getDynamicObjectType().getName()) && (this.dataEntity == null || !(parentType instanceof BillEntityType))) {
         int rowindex = this.rowStartIndex;
         for (DynamicObject dataRowEntity : this.dataEntitys) {
            this.setUnitPrecisionFmt(unitProp, rowindex++, dataRowEntity, precisionFmt, mapper, fmt, mapping);
         }
      } else {
         String materialKey = unitProp.getMaterielField();
         DynamicObject controlData;
         if (parentType instanceof EntryType) {
            controlData = this.dataEntitys.isEmpty() ? null : (DynamicObject)this.dataEntitys.get(0).getParent();
         } else {
            controlData = this.dataEntity;
         }

         DynamicObject materailData = null;
         if (StringUtils.isNotBlank(materialKey)) {
            materailData = this.getControlFieldObj(materialKey, controlData);
         }

         if (controlData != null) {
            DynamicObject unitData = (DynamicObject)unitProp.getValueFast(controlData);
            if (unitData != null) {
               Map<String, Object> nmp = FmtInfoUtils.getUnitFmt(unitProp, unitData, materailData, mapping);
               this.colfmt.put(unitProp.getName(), nmp);
               fmt.put(unitProp.getName(), nmp);
            }
         }
      }

      return fmt;
   }

   /**
    * Reads a basedata value named fieldName for object, searching three levels. A field on
    * object's own type is read from object. A field on the parent type is read from object's
    * parent. A field on the grandparent type is read from dataEntity. Otherwise, or for a null
    * object, it returns null.
    */
   private DynamicObject getControlFieldObj(String fieldName, DynamicObject object) {
      DynamicObject controlFieldObj = null;
      if (object == null) {
         return null;
      } else {
         IDataEntityType parentType = object.getDynamicObjectType();
         IDataEntityProperty prop = null;
         prop = parentType.getProperties().get(fieldName);
         if (prop != null) {
            return (DynamicObject)prop.getValueFast(object);
         } else {
            if (prop == null && (parentType = parentType.getParent()) != null) {
               prop = parentType.getProperties().get(fieldName);
            }

            if (prop != null) {
               controlFieldObj = object.getParent() != null ? (DynamicObject)prop.getValueFast(object.getParent()) : null;
               return controlFieldObj;
            } else {
               if (prop == null && parentType != null && (parentType = parentType.getParent()) != null) {
                  prop = parentType.getProperties().get(fieldName);
               }

               if (prop != null) {
                  controlFieldObj = this.dataEntity != null ? (DynamicObject)prop.getValueFast(this.dataEntity) : null;
               }

               return controlFieldObj;
            }
         }
      }
   }

   /**
    * Turns each recorded control field into its entry in fieldFmtInfo. Currency fields, and unit
    * fields when material precision is off, are resolved at once through getFmt. With material
    * precision on, unit fields wait until every unit field is known.
    */
   private void setFmtInfo() {
      Iterator iterator = this.curEntryControlFields.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, IDataEntityProperty> entry = (Map.Entry)iterator.next();
         String fieldName = entry.getKey();
         IDataEntityProperty property = entry.getValue();
         if (property instanceof UnitProp) {
            if (this.isApplyMaterialPrecision) {
               this.unitFields.put(fieldName, (UnitProp)property);
            } else {
               this.fieldFmtInfo.put(fieldName, this.getFmt(property, this.unitfmt, FmtInfoUtils::getUnitFmt));
            }
         } else {
            this.fieldFmtInfo.put(fieldName, this.getFmt(property, this.currencyfmt, FmtInfoUtils::getCurrencyFmt));
         }
      }

      if (this.isApplyMaterialPrecision) {
         // The material mapping must be complete before obtainUnitFmt runs, because each unit
         // format is looked up in it.
         this.initMaterielMapping(Arrays.asList(this.unitFields.values().toArray(new UnitProp[0])), this.materielMapping);
         iterator = this.unitFields.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, UnitProp> entry = (Map.Entry)iterator.next();
            this.fieldFmtInfo.put(entry.getKey(), this.obtainUnitFmt(entry.getValue(), this.unitfmt, this.rowFmtInfo, FmtInfoUtils::getUnitFmt, this.materielMapping));
         }
      }

   }

   private Map<String, UnitProp> unitFields = new HashMap();
   private Map<String, Map<String, Integer>> materielMapping = new HashMap();

   /**
    * Date-time fields get time-zone data and every other field gets decimal data. setFmtInfo
    * depends on the control fields recorded in this loop, so the loop must run first.
    */
   private void init() {
      Iterator iterator = this.fmtFields.iterator();

      while(iterator.hasNext()) {
         FmtField field = (FmtField)iterator.next();
         IDataEntityProperty fieldProp = field.getFieldProp();
         if (fieldProp instanceof DateTimeProp) {
            this.setDateTimeFormat(this.dataEntity, field);
         } else {
            this.setDecimalFormat(field);
         }
      }

      this.setFmtInfo();
      // RequestContext gives the user id as a string, which is turned into a Long to fetch the
      // user's format.
      this.formatObject = FormatFactory.getFormat(Long.valueOf(RequestContext.get().getUserId()));
   }

   /**
    * A DateProp field always uses the user's time zone, so the org id passed is only a
    * placeholder. Any other date-time field takes its time zone from an org. That org is the main
    * org of the enclosing main entity when no control field is set; otherwise it is the control
    * field's value, looked for on the rows, then their parent, then the grandparent.
    */
   private void setDateTimeFormat(DynamicObject dataEntity, FmtField field) {
      if (field.getFieldProp() instanceof DateProp) {
         this.colfmt.put(field.getFieldName(), this.getTimeZoneInfo(field.getFieldProp(), 0L));
      } else {
         String controlFieldName = field.getControlFieldName();
         IDataEntityType entityType = null;
         DynamicObject org;
         if (StringUtils.isBlank(controlFieldName)) {
            // walk up the parents to the main entity, whose main org decides the time zone
            DynamicObject dataObj;
            for(dataObj = dataEntity; dataObj != null && !((entityType = dataObj.getDynamicObjectType()) instanceof MainEntityType); ) {
               dataObj = (DynamicObject)dataObj.getParent();
            }

            if (dataObj != null) {
               // getMainOrg gives the name of the main org property, which is then read from the
               // main entity object.
               controlFieldName = ((MainEntityType)entityType).getMainOrg();
               if (StringUtils.isNotBlank(controlFieldName)) {
                  org = dataObj.getDynamicObject(controlFieldName);
                  if (org != null) {
                     this.colfmt.put(field.getFieldName(), this.getTimeZoneInfo(field.getFieldProp(), (Long)org.getPkValue()));
                  }
               }
            }
         } else {
            IDataEntityType parentType = this.dataEntitys.getDynamicObjectType();
            IDataEntityProperty prop = null;
            prop = parentType.getProperties().get(controlFieldName);
            if (prop != null) {
               // An org on the rows can differ per row, so each org's info is stored in
               // timeZoneFmt by org number rather than in colfmt, once per number.
               for (DynamicObject row : this.dataEntitys) {
                  org = row.getDynamicObject(prop);
                  if (org != null) {
                     String number = org.getString(((BasedataEntityType)org.getDynamicObjectType()).getNumberProperty());
                     if (!this.timeZoneFmt.containsKey(number)) {
                        this.timeZoneFmt.put(number, this.getTimeZoneInfo(field.getFieldProp(), (Long)org.getPkValue()));
                     }
                  }
               }
            }

            DynamicObject parent = null;
            if (this.dataEntitys != null && this.dataEntitys.size() > 0) {
               parent = (DynamicObject)this.dataEntitys.get(0).getParent();
            }

            // These two searches run only when the property was not found on the row type. They
            // read the org from the first row's parent, or that parent's parent, so one value
            // serves the whole column.
            if (prop == null && (parentType = parentType.getParent()) != null) {
               prop = parentType.getProperties().get(controlFieldName);
               if (prop != null && parent != null) {
                  org = parent.getDynamicObject(prop);
                  if (org != null) {
                     this.colfmt.put(field.getFieldName(), this.getTimeZoneInfo(field.getFieldProp(), (Long)org.getPkValue()));
                  }
               }
            }

            if (prop == null && parentType != null && (parentType = parentType.getParent()) != null) {
               prop = parentType.getProperties().get(controlFieldName);
               if (prop != null && parent != null) {
                  parent = (DynamicObject)parent.getParent();
                  org = parent.getDynamicObject(prop);
                  if (org != null) {
                     this.colfmt.put(field.getFieldName(), this.getTimeZoneInfo(field.getFieldProp(), (Long)org.getPkValue()));
                  }
               }
            }
         }
      }

   }

   /**
    * Builds the map a date-time column is shown with. "today" is the current time formatted with
    * the field's date format in the chosen zone. "timezone" holds the zone description only when
    * the field converts to the org's time zone.
    */
   private Map<String, Object> getTimeZoneInfo(IDataEntityProperty fieldProp, Long orgId) {
      InteTimeZone zone;
      if (fieldProp instanceof DateProp) {
         Long userId = Long.parseLong(RequestContext.get().getUserId());
         zone = InteTimeZone.getUserTimeZone(userId);
      } else {
         zone = ((DateTimeProp)fieldProp).getTimeZone(orgId);
      }

      Map<String, Object> colTimeZone = new HashMap();
      if (TransType.get(((DateTimeProp)fieldProp).getTimeZoneTransType()) == TransType.ORGTIMEZONE) {
         colTimeZone.put("timezone", zone.getTimeZoneDesc());
      }

      colTimeZone.put("today", zone.format((new TimeService()).now(), ((DateTimeProp)fieldProp).getDateFormat()));
      return colTimeZone;
   }

   /**
    * Sets numberPrecision from a resolved format map. An empty map gives precision -1. A blank
    * numberKey takes the first value the map iterates, which is the only one for main-currency and
    * header-level maps. A key that is missing leaves numberPrecision untouched.
    */
   private void formatByFmtInfo(Map<String, Map<String, Object>> fmtInfo, String numType, String numberKey, NumberPrecision numberPrecision) {
      int precision = -1;
      if (!fmtInfo.values().iterator().hasNext()) {
         numberPrecision.setPrecision(precision);
         return;
      }

      Map<String, Object> preciseMap;
      if (StringUtils.isBlank(numberKey)) {
         preciseMap = fmtInfo.values().iterator().next();
      } else {
         preciseMap = fmtInfo.get(numberKey);
      }

      if (preciseMap == null) {
         return;
      }

      // Quantities read "ps"; amounts read "ap" and prices read "pp", each adding the currency
      // sign "cs" with showSign false. Any other type, such as "D", ends at -1.
      if ("qty".equals(numType)) {
         precision = Integer.parseInt(preciseMap.get("ps").toString());
      } else if ("amount".equals(numType) || "price".equals(numType)) {
         if ("amount".equals(numType)) {
            precision = Integer.parseInt(preciseMap.get("ap").toString());
         } else {
            precision = Integer.parseInt(preciseMap.get("pp").toString());
         }

         numberPrecision.setSign(preciseMap.get("cs").toString());
         numberPrecision.setShowSign(false);
      }

      numberPrecision.setPrecision(precision);
   }

   /**
    * Same as the three-argument form, with the row itself used as the format row.
    */
   public NumberPrecision getFormatPrecision(String scaleFieldKey, DynamicObject rowData) {
      return this.getFormatPrecision(scaleFieldKey, rowData, (DynamicObject)null);
   }

   /**
    * Returns a precision object for one cell, carrying the cell value, or null when the cell
    * should be shown blank. Precision comes from the control field's basedata format when one
    * exists, and otherwise from the scale stored in decimalFieldMap.
    */
   public NumberPrecision getFormatPrecision(String scaleFieldName, DynamicObject rowData, DynamicObject fmtRowData) {
      if (fmtRowData == null) {
         fmtRowData = rowData;
      }

      // Only the text after the last '.' is the property name. For example, "entry.qty" gives
      // "qty", and "qty" with no dot gives index -1 + 1 = 0, so the whole name is kept.
      String scaleFieldKey = scaleFieldName.substring(Math.max(0, scaleFieldName.lastIndexOf(46) + 1));
      IDataEntityProperty scaleFieldProp = null;
      if (this.fmtFields != null) {
         Iterator iterator = this.fmtFields.iterator();

         while(iterator.hasNext()) {
            FmtField field = (FmtField)iterator.next();
            if (Objects.nonNull(field.getFieldProp()) && field.getFieldProp().getName().equals(scaleFieldKey)) {
               scaleFieldProp = field.getFieldProp();
               break;
            }
         }
      }

      NumberPrecision numberPrecision = null;
      // Only an exact DecimalProp class or a QtyProp gets DecimalPrecision. A BigIntProp or exact
      // IntegerProp gets IntegerPrecision, and anything else, including a field not in fmtFields,
      // gets NumberPrecision.
      if (scaleFieldProp instanceof AmountProp) {
         numberPrecision = new AmountPrecision(this.formatObject);
      } else if (scaleFieldProp != null && (DecimalProp.class.equals(((Object)scaleFieldProp).getClass()) || scaleFieldProp instanceof QtyProp)) {
         numberPrecision = new DecimalPrecision(this.formatObject);
      } else if (!(scaleFieldProp instanceof BigIntProp) && (scaleFieldProp == null || !IntegerProp.class.equals(((Object)scaleFieldProp).getClass()))) {
         numberPrecision = new NumberPrecision(this.formatObject);
      } else {
         numberPrecision = new IntegerPrecision(this.formatObject);
      }

      String controlFieldName = this.fieldControlPropMap.get(scaleFieldKey);
      Map fmtInfo;
      if (StringUtils.isBlank(controlFieldName)) {
         fmtInfo = this.fieldFmtInfo.get(scaleFieldKey);
      } else {
         fmtInfo = this.fieldFmtInfo.get(controlFieldName.toLowerCase());
      }

      String numType;
      if (fmtInfo != null && fmtInfo.size() > 0) {
         String numberKey = null;
         IDataEntityProperty property;
         // This row-level branch needs a row type that matches the control property's parent type.
         // A control field on a parent or bill falls to the else branch, which uses the property
         // name as the key, matching how getFmt stored header-level formats.
         if (rowData != null && StringUtils.isNotBlank(controlFieldName)) {
            property = this.curEntryControlFields.get(controlFieldName.toLowerCase());
            boolean isEqualControl = property.getParent().getName().equals(rowData.getDynamicObjectType().getName());
            if ((this.dataEntity == null || !(property.getParent() instanceof BillEntityType)) && isEqualControl) {
               DynamicObject curDynamicObject = (DynamicObject)property.getValueFast(isEqualControl ? rowData : fmtRowData);
               // A row with no currency or unit falls back at once: price or amount use the main
               // currency's "pp" or "ap", and any other value keeps its own scale. It returns
               // early, skipping the null and zero checks below.
               if (curDynamicObject == null) {
                  BigDecimal value = rowData.getBigDecimal(scaleFieldName);
                  numberPrecision.setResult(value);
                  if (scaleFieldProp instanceof AmountProp) {
                     if (scaleFieldProp instanceof PriceProp) {
                        numberPrecision.setPrecision((Integer)FmtInfoUtils.getMainCurrencyFmt().get("pp"));
                     } else {
                        numberPrecision.setPrecision((Integer)FmtInfoUtils.getMainCurrencyFmt().get("ap"));
                     }
                  } else if (value != null) {
                     numberPrecision.setPrecision(value.scale());
                  }

                  return numberPrecision;
               }

               numberKey = curDynamicObject.getString("number");
               // A number not seen in init, for instance after the row was edited, is resolved now
               // and cached in the shared fieldFmtInfo map for later calls.
               if (!fmtInfo.containsKey(numberKey)) {
                  if (property instanceof CurrencyProp) {
                     fmtInfo.put(numberKey, FmtInfoUtils.getCurrencyFmt(curDynamicObject));
                  } else if (property instanceof UnitProp) {
                     fmtInfo.put(numberKey, FmtInfoUtils.getUnitFmt(curDynamicObject));
                  }
               }
            } else {
               numberKey = property.getName();
            }
         }

         // The type entry is expected to exist for any field that reaches here; a field without
         // one would throw on the next line.
         Map<String, Object> colType = this.decimalFieldMap.get(scaleFieldKey);
         numType = colType.get("nt").toString();
         this.formatByFmtInfo(fmtInfo, numType, numberKey, numberPrecision);
      } else {
         // Plain "D" fields have no fieldFmtInfo entry and land here. For example, "sc" 2 gives
         // precision 2.
         Map<String, Object> colType = this.decimalFieldMap.get(scaleFieldKey);
         int precision = Integer.parseInt(colType.get("sc").toString());
         numberPrecision.setPrecision(precision);
      }

      if (rowData != null) {
         DynamicProperty prop = rowData.getDynamicObjectType().getProperty(scaleFieldName);
         // When the property allows null, a missing value stays null rather than becoming zero,
         // and the cell is then left empty.
         BigDecimal val = rowData.getBigDecimal(scaleFieldName, prop.isEnableNull());
         if (val == null) {
            return null;
         }

         // compareTo ignores scale, so both 0 and 0.00 count as zero and are hidden when the field
         // does not show zeros.
         if (prop instanceof FieldProp && !((FieldProp)prop).isZeroShow() && BigDecimal.ZERO.compareTo(val) == 0) {
            return null;
         }

         numberPrecision.setResult(val);
      }

      return numberPrecision;
   }
}
