/*
 * Binds element names in serialized domain-model data to the entity types registered in a
 * DomainModelType, and carries an inheritance flag both ways. With isInherit set, every instance
 * created that implements IInheritFlag is marked inherited. With writeInheritFlag set, inherited
 * entities get "Inherit": true in their JSON object.
 */
package kd.bos.metadata.domainmodel;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.IInheritFlag;

public class DomainModelBinder  extends DcBinder {

    private DomainModelType type;
    private boolean isInherit;
    private boolean writeInheritFlag;

    public DomainModelBinder(DomainModelType type){
        this.type = type;
    }

    /**
     * Unknown element names return null; the attributes are not consulted.
     */
    public IDataEntityType tryBindToType(String elementName, Map<String,String> attributes){
        ElementType elementType = type.getElementType(elementName);
        if(elementType != null){
            return elementType.getDataEntityType();
        }
       return null;
    }

    @Override
    public Object createInstance(IDataEntityType dt){
        if(isInherit) {
            Object o = super.createInstance(dt);
            if (o instanceof IInheritFlag) {
                ((IInheritFlag) o).setInherit(true);
            }
            return o;
        }
        return super.createInstance(dt);
    }


    @Override
    public void afterWriteJsonObject(Object currentEntity, Object baseEntity, Map<String, Object> serObj) {
        // The flag is added before the base class's after-write hook runs, so that hook sees it in
        // serObj.
        if (isWriteInheritFlag() && currentEntity instanceof IInheritFlag && ((IInheritFlag)currentEntity).isInherit()) {
            serObj.put("Inherit", true);
        }

        super.afterWriteJsonObject(currentEntity, baseEntity, serObj);

    }

    public boolean isInherit() {
        return isInherit;
    }

    public void setInherit(final boolean isInherit) {
        this.isInherit = isInherit;
    }

    public boolean isWriteInheritFlag() {
        return writeInheritFlag;
    }

    public void setWriteInheritFlag(final boolean writeInheritFlag) {
        this.writeInheritFlag = writeInheritFlag;
    }
}
