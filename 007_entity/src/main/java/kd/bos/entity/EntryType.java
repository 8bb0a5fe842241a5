/*
 * Describes an entry row type as an EntityType with extra settings read through simple-property
 * getters: key field, quick add, key entry, must input and parent reference. It also handles a seq
 * property for row order.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IEntryType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class EntryType extends EntityType implements IEntryType {
    private static final long serialVersionUID = 6078163423898569206L;
    private String keyField;
    private boolean quickAdd;
    private boolean keyEntry;
    private boolean mustIuput;
    private boolean refParentProperty;

    @KSMethod
    @SimplePropertyAttribute
    public String getKeyField()
    {
        return keyField;
    }
    public void setKeyField(String value)
    {
        keyField = value;
    }
    @KSMethod
    @SimplePropertyAttribute
    public boolean isQuickAdd() {
        return quickAdd;
    }
    public void setQuickAdd(boolean quickAdd) {
        this.quickAdd = quickAdd;
    }
    @KSMethod
    @SimplePropertyAttribute(name="KeyEntry")
    public boolean isKeyEntry()
    {
        return keyEntry;
    }
	public void setKeyEntry(boolean keyEntry)
	{
		this.keyEntry = keyEntry;
	}
    @SimplePropertyAttribute(name="MustIuput")
    public boolean isMustIuput() {
        return mustIuput;
    }

    public void setMustIuput(boolean mustIuput) {
        this.mustIuput = mustIuput;
    }

    @Override
	public synchronized void endInit() {
    	super.endInit();
    	// Runs after the base endInit. The seq property is added to the sort properties only when
    	// it exists and has a non-blank alias. The cast requires seq to be a simple property.
    	ISimpleProperty prop = (ISimpleProperty)this.getProperties().get("seq");
        if(prop != null && StringUtils.isNotBlank(prop.getAlias())) {
            this.getSortProperties().add(prop);
        }
	}

    public boolean isRefParentProperty() {
        return refParentProperty;
    }

    public void setRefParentProperty(boolean refParentProperty) {
        this.refParentProperty = refParentProperty;
    }

    public IDataEntityProperty getSeqProperty() {
        // Looks only at this type's direct properties and returns null when there is no seq. The
        // name index holds seq only as TypeName.seq.
        return getProperty("seq");
    }
}
