// Stand-in for the platform's ItemClassTypeField: a field naming the entity an item class field refers to.
package kd.bos.metadata.entity.businessfield;

public class ItemClassTypeField extends kd.bos.metadata.entity.commonfield.Field<kd.bos.entity.property.ItemClassTypeProp> {
}
