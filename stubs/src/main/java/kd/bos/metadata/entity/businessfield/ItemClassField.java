// Stand-in for the platform's ItemClassField: a field holding a row of the entity its type field names.
package kd.bos.metadata.entity.businessfield;

public class ItemClassField extends BasedataField {
}
