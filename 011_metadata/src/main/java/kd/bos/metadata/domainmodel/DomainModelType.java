/*
 * Describes a domain model: its id, localized name and categories of element types, plus string
 * constants naming known model ids. Instances come from DomainModelTypeFactory through the
 * getDomainModelType overloads and are filled through the ORM-annotated properties. The
 * beginInit/endInit bracket then indexes every element type by id and sorts the categories by seq.
 * getElementType only sees elements indexed by the last endInit, so elements added to categories
 * afterwards are not found until endInit runs again. A static extension number is appended to the
 * base version string.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.lang.Lang;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

public class DomainModelType implements ISupportInitialize {

    private List<Category> categories;
    /**
     * True only between beginInit and endInit; not serialized.
     */
    private transient Boolean isInit = Boolean.valueOf(false);
    /**
     * Element id to element type, filled only by endInit. If two categories hold the same id, the
     * one visited later wins.
     */
    private transient Map<String, ElementType> dctElements = new HashMap<String, ElementType>();
    private boolean _isEntity = false;

    public boolean isEntity() {
        return _isEntity;
    }


    
    public static final String FORMMODEL_DYNAMICFORM = "DynamicFormModel";

    public static final String CardModel = "CardModel";
    public static final String FORMMODEL_BILL = "BillFormModel";

    public static final String FORMMODEL_MOBILEBILL = "MobileBillFormModel";
    
    public static final String FORMMODEL_DESIGNMOBILEBILL = "DesignMobileBillFormModel";

    public static final String FORMMODEL_MOBILE = "MobileFormModel";

    public static final String FORMMODEL_BASE = "BaseFormModel";

    public static final String FORMMODEL_WIDGET = "WidgetFormModel";

    public static final String FORMMODEL_MOBILELIST = "MobileListModel";

    public static final String FORMMODEL_QUERYLIST = "QueryListModel";

    public static final String FORMMODEL_PARAMETER = "ParameterFormModel";

    public static final String FORMMODEL_PUBLICPARAMETER = "ParameterFormModel_public";

    public static final String FORMMODEL_APPLICATIONPARAMETER = "ParameterFormModel_application";

    public static final String FORMMODEL_BILLPARAMETER = "ParameterFormModel_bill";

    public static final String FORMMODEL_USERGUIDE = "UserGuideFormModel";
    
    public static final String FORMMODEL_MOBUSERGUIDE = "MobUserGuideFormModel";

	public static final String FORMMODEL_REPORT = "ReportFormModel";
	public static final String BillListCardViewModel = "BillListCardViewModel";
	public static final String CarEntryMenuModel = "CarEntryMenuModel";

	public static final String PERMISSOMMODEL="PermissomModel";

	public static final String FORMMODEL_PRINT="PrintModel";

	public static final String ConvertRuleModel="ConvertRuleModel";
	
	public static final String WriteBackRuleModel="WriteBackRuleModel";

	public static final String APPMODEL="AppModel";

	public static final String QUERYSOURCEMODEL="QuerySourceModel";

	public static final String BALANCEMODEL = "BalanceModel";
	public static final String BALANCEUPDATEMODEL = "BalanceUpdateModel";
	public static final String FORMMODEL_REPORTLIST = "ReportQueryListModel";
	public static final String EARLY_WARN_MODEL = "EarlyWarnModel";
	public static final String WARN_SCHEDULE_MODEL = "WarnScheduleModel";

    /**
     * Static, so it is shared by every instance and every caller of getVersion.
     */
    private static long extendsVersion = 0;

    private String id;
    private LocaleString name;

    public DomainModelType() {

        categories = new CategoryCollection();
    }

    /**
     * Overloads default the locale to the current Lang locale and includeProperties to true before
     * delegating to the factory.
     */
    public static DomainModelType getDomainModelType(String domainModelTypeId) {
        String locale = Lang.get().getLocale().toString();
        return getDomainModelType(domainModelTypeId, locale);
    }

    public static DomainModelType getDomainModelType(String domainModelTypeId
            , String locale) {
        return getDomainModelType(domainModelTypeId, true, locale);
    }

    public static DomainModelType getDomainModelType(String domainModelTypeId
            , boolean includeProperties) {
        String locale = Lang.get().getLocale().toString();
        return getDomainModelType(domainModelTypeId, includeProperties, locale);
    }

    public static DomainModelType getDomainModelType(String domainModelTypeId
            , boolean includeProperties,
                                                     String locale) {
        return DomainModelTypeFactory.getDomainModelType
                (domainModelTypeId, includeProperties, locale);
    }

    /**
     * Collects the ORM entity types of the four classes in a domain-model tree, in the order
     * model, category, element type, property.
     */
    public static List<IDataEntityType> getDomainModelTypeEntityTypes() {
        List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(DomainModelType.class));
        dts.add(OrmUtils.getDataEntityType(Category.class));
        dts.add(OrmUtils.getDataEntityType(ElementType.class));
        dts.add(OrmUtils.getDataEntityType(Property.class));
        return dts;
    }

    @SimplePropertyAttribute(name = "Id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Category.class, name = "Categories")
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Indexing runs before sorting, so it walks categories in their loaded order; the sort changes
     * only the category list.
     */
    public void endInit() {

        for (Category ct : categories) {
            for (ElementType el : ct.getElementTypes()) {
                dctElements.put(el.getId(), el);
            }
        }
        sortItems();
        isInit = false;
    }

    public void beginInit() {
        isInit = true;

    }

    /**
     * Returns true while initialization is in progress, that is, between beginInit and endInit.
     */
    public boolean isInitialized() {
        return isInit;
    }

    public ElementType getElementType(String id) {
        return dctElements.get(id);
    }

    /**
     * Returns the live index map, so changes made through it affect getElementType.
     */
    public Map<String, ElementType> getElementTypes() {
        return dctElements;
    }

    /**
     * The extension number is appended with no separator: extendsVersion 3 gives "1.20.5273", and
     * 0 gives "1.20.5270".
     */
    public static String getVersion() {
        StringBuffer buffer = new StringBuffer("1.20.527");
        buffer.append(extendsVersion);
        return buffer.toString();
    }

    private void sortItems() {
        // Integer.compare avoids subtraction overflow. The sort is stable, so categories with
        // equal seq keep their loaded order.
        Collections.sort(categories, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));
    }

    public static long getExtendsVersion() {
        return extendsVersion;
    }

    public static void setExtendsVersion(long version) {
        extendsVersion = version;
    }
}
