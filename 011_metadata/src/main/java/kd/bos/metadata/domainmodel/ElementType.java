/*
 * Holds the definition of an element type as an ORM-mapped entity keyed by id: its localized name,
 * package, properties, container flag, accept and placement maps, and the class that implements
 * it. Properties are kept in a PropertyCollection and reordered by seq when endInit closes a
 * beginInit/endInit pair. getClassName works out the implementing class name. getDataEntityType
 * passes that name to TypesContainer to obtain the class, then returns its ORM entity type.
 */
package kd.bos.metadata.domainmodel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.util.StringUtils;

public class ElementType implements ISupportInitialize {
    private String id;
    private LocaleString name;
    private String packageName;
    private List<Property> properties;
    private boolean isContainer;
    private Map<String, Object> accept;
    private Map<String, Object> notAccept;
    private Map<String, Object> acceptParent;
    private boolean inside;
    /**
     * True only between beginInit and endInit.
     */
    private boolean _isInitialize;
    /**
     * When non-empty, replaces the packageName + "." + id class name.
     */
    private String extendClassName;
    private int createType;
    private boolean isUnique;


    @SimplePropertyAttribute
    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public ElementType() {
        // Properties has no setter, so the list is filled through the collection that
        // getProperties returns.
        properties = new PropertyCollection();
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The persisted property name is set explicitly, as it is for "Inside" and "isUnique", rather
     * than derived from the getter name.
     */
    @SimplePropertyAttribute(name = "isContainer")
    public boolean isContainer() {
        return isContainer;
    }

    public void setContainer(boolean isContainer) {
        this.isContainer = isContainer;
    }

    @SimplePropertyAttribute(name = "Inside")
    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    @SimplePropertyAttribute
    public Map<String, Object> getAccept() {
        return accept;
    }

    public void setAccept(Map<String, Object> accept) {
        this.accept = accept;
    }

    @SimplePropertyAttribute
    public Map<String, Object> getNotAccept() {
        return notAccept;
    }

    public void setNotAccept(Map<String, Object> notAccept) {
        this.notAccept = notAccept;
    }

    @SimplePropertyAttribute
    public Map<String, Object> getAcceptParent() {
        return acceptParent;
    }

    public void setAcceptParent(Map<String, Object> accept) {
        this.acceptParent = accept;
    }


    @CollectionPropertyAttribute(collectionItemPropertyType = Property.class)
    public List<Property> getProperties() {
        return properties;
    }

    /**
     * For example, packageName "a.b" and id "Text" give "a.b.Text", and a null packageName gives
     * "null.Text".
     */
    public String getClassName() {
        if (StringUtils.isNotEmpty(extendClassName)) {
            return extendClassName;
        }
        return packageName + "." + id;
    }

    public IDataEntityType getDataEntityType() {
        Class<?> type = TypesContainer.getOrRegister(getClassName());
        return OrmUtils.getDataEntityType(type);
    }

    public void beginInit() {
        _isInitialize = true;
    }

    public void endInit() {
        // Sorting runs before the flag is cleared, so isInitialized still returns true while the
        // properties are reordered.
        sortItems();
        _isInitialize = false;
    }

    private void sortItems() {
        Collections.sort(properties, new Comparator<Property>() {
            @Override
            public int compare(Property o1, Property o2) {
                // Ascending by seq. Collections.sort is stable, so properties with equal seq keep
                // the order in which they were loaded.
                return Integer.compare(o1.getSeq(), o2.getSeq());
            }
        });
    }

    public boolean isInitialized() {
        return _isInitialize;
    }

    public String toString() {
        // Uses the localized name, or an empty string when no name is set.
        return name == null ? "" : name.toString();
    }

    @SimplePropertyAttribute
    public String getExtendClassName() {
        return extendClassName;
    }

    public void setExtendClassName(String extendClassName) {
        this.extendClassName = extendClassName;
    }

    @SimplePropertyAttribute(name = "isUnique")
    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }
}
