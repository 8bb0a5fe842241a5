/*
 * Keeps a static registry from simple class name to entity, entry, query and property metadata
 * types, and converts entity type definitions to and from XML, JSON and maps. The registry is
 * filled when the class is first initialized: each listed class is registered under its simple
 * name, then two extension classes are forced to load, and getDataEntityType looks types up by
 * that name afterwards. Each conversion method builds its own serializer around a new
 * EntityDcBinder with full locale values switched on, so calls share no serializer state. clone
 * reuses the JSON path to copy a property by a write-and-read round trip.
 */
package kd.bos.entity;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.mulentities.expr.QSIdentifierExpr;
import kd.bos.entity.mulentities.expr.QSPropExpr;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BizBasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CityProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreatedByIdProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierIdProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.NameProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.PeriodProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 类EntityItemTypes ， 实体项类型管理类
 */
public class EntityItemTypes {
    /**
     * Used only to record a failure to load the extension classes during static initialization.
     */
    private static final Log LOGGER = LogFactory.getLog(EntityItemTypes.class);
    /**
     * Keyed by Class.getSimpleName(), so getDataEntityType must be given the class name without
     * its package. A later registration under the same simple name replaces the earlier entry.
     */
    private static Map<String, IDataEntityType> types = new HashMap<String, IDataEntityType>();

    static{
        // Runs once, on first use of the class, before any lookup can reach the map. Each call
        // reads the class's metadata through OrmUtils and stores it, so these entries are present
        // when getDataEntityType first runs.
        register(AddressProp.class);
        register(NameProp.class);
        register(BasedataEntityType.class);
        register(BillEntityType.class);
        register(EntityType.class);
        register(EntryType.class);
        register(MainEntityType.class);
        register(QueryEntityType.class);
        register(QSPropExpr.class);
        register(QSIdentifierExpr.class);
        register(ReportQueryEntityType.class);
        register(ParameterEntityType.class);
        register(PublicParameterEntityType.class);
        register(RefEntityType.class);
        register(SubEntryType.class);
        register(TreeEntryType.class);
        register(LinkEntryType.class);
        register(DynamicCollectionProperty.class);
        register(DynamicLocaleProperty.class);
        register(DynamicObjectType.class);
        register(AmountProp.class);
        register(PriceProp.class);
        register(AssistantProp.class);
        register(BasedataProp.class);
        register(PeriodProp.class);
        register(BillStatusProp.class);
        register(BillTypeProp.class);
        register(BooleanProp.class);
        register(ComboProp.class);
        register(CreateDateProp.class);
        register(CreaterProp.class);
        register(DateProp.class);
        register(TimeProp.class);
        register(DateTimeProp.class);
        register(DecimalProp.class);
        register(EntryProp.class);
        register(LinkEntryProp.class);
        register(FlexProp.class);
        register(GroupProp.class);
        register(IntegerProp.class);
        register(AttachmentCountProp.class);
        register(BigIntProp.class);
        register(LargeTextProp.class);
        register(LongProp.class);
        register(MainOrgProp.class);
        register(MaterielProp.class);
        register(ModifierProp.class);
        register(ModifyDateProp.class);
        register(MulBasedataProp.class);
        register(AttachmentProp.class);
        register(StepperProp.class);
        register(MulComboProp.class);
        register(MuliLangTextProp.class);
        register(OrgProp.class);
        register(ParentBasedataProp.class);
        register(PictureProp.class);
        register(SubEntryProp.class);
        register(TreeEntryProp.class);
        register(TextProp.class);
        register(TextAreaProp.class);
        register(VarcharProp.class);
        register(UserProp.class);
        register(FormulaProp.class);
        register(AdminDivisionProp.class);
        register(CurrencyProp.class);
        register(UnitProp.class);
        register(IconProp.class);
        register(CityProp.class);
        register(QtyProp.class);
        register(PeriodProp.class);
        register(PrintCountProp.class);
        register(BaseUnitqtyProp.class);
        register(GeoPointProp.class);
        register(ItemClassProp.class);
        register(ItemClassTypeProp.class);
        register(MasterBasedataProp.class);
        register(BizBasedataProp.class);
        register(PrivacyProp.class);
        register(CreatedByIdProp.class);
        register(ModifierIdProp.class);
        register(ExchangeRateProp.class);

        // Class.forName with only a name initializes the class, which runs its static code. Both
        // loads share one try block, so if the first class is absent the second is not attempted.
        // The failure is logged rather than thrown, and the built-in entries above stay usable.
        try {
            // 动态加载扩展类型，加载失败时记录错误
            Class.forName("kd.bos.ext.form.ExtControlTypes");
            Class.forName("kd.bos.ext.metadata.entity.ExtEntityItemTypes");
        } catch (ClassNotFoundException e) {
            LOGGER.error("类加载失败：" + e.getMessage(), e);
        }
    }

    /**
     * Public, so code outside this class can add types later. A class registered twice, or two
     * classes that share a simple name, leave a single entry: the last one put.
     */
    public static void register(Class<?> clasz) {
        types.put(clasz.getSimpleName(), OrmUtils.getDataEntityType(clasz));
    }

    /**
     * 根据类型名称获取已注册的实体类型
     */
    public static IDataEntityType getDataEntityType(String name){
        // Returns null when nothing is registered under the name. The HashMap lookup is
        // case-sensitive and expects the simple class name, for example "TextProp".
        return types.get(name);
    }

    /**
     * 将单据实体定义转换为xml字符串
     */
    public static String toXmlString(IDataEntityType type) {
        // Builds a new binder and serializer on every call. fromXmlString uses the same
        // full-locale setting, so output written here is read back with matching settings.
        DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return ser.serializeToString(type, null);
    }

    /**
     * 根据具体的xml进行反序列化为单据类型定义
     */
    public static IDataEntityType fromXmlString(String xml) {
        DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);

        // The cast throws ClassCastException if the XML describes an object that is not an
        // IDataEntityType.
        return (IDataEntityType) ser.deserializeFromString(xml, null);
    }

    /**
     * 根据具体的url进行反序列化为单据类型定义
     */
    public static IDataEntityType fromXmlString(URL url) {
        DcxmlSerializer ser = new DcxmlSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);

        // Reads from the resource the URL points to. EntityMetadataCache uses this overload to
        // build a main entity type from a file.
        return (IDataEntityType) ser.deserialize(url, null);
    }

    /**
     * JSON counterpart of toXmlString, with the same binder and locale setting, so fromJsonString
     * and fromMap can read what it writes.
     */
    public static String toJsonString(IDataEntityType type) {
        DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return ser.serializeToString(type, null);
    }

    /**
     * Same as the IDataEntityType overload, but it accepts any IMetadata, such as a single
     * property.
     */
    public static String toJsonString(IMetadata type) {
        DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return ser.serializeToString(type, null);
    }

    public static IDataEntityType fromJsonString(String json) {
        DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return (IDataEntityType) ser.deserializeFromString(json, null);
    }

    /**
     * Takes JSON that is already held as a map instead of as text. The cast to IDataEntityType has
     * the same failure mode as the string readers.
     */
    public static IDataEntityType fromMap(Map<String,Object> jsonMap) {
        DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return (IDataEntityType) ser.deserializeFromMap(jsonMap, null);
    }

    /**
     * 复制属性定义
     * @param property 属性
     * @return 属性定义
     */
    public static IDataEntityProperty clone(IDataEntityProperty property) {
        // Copies the property by writing it to a JSON string and immediately reading it back with
        // the same serializer. The result is a new object built from the serialized state, so
        // anything the serializer does not write is not carried over.
        DcJsonSerializer ser = new DcJsonSerializer(createDcBinder());
        ser.setIsLocaleValueFull(true);
        return (IDataEntityProperty) ser.deserializeFromString(ser.serializeToString(property, null), null);
    }

    /**
     * Every serializer in this class gets its binder from here, so changing this one method
     * changes the binding used by all conversions.
     */
    private static DcBinder createDcBinder() {
        return new EntityDcBinder();
    }
}
