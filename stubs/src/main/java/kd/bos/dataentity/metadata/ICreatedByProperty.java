// Stand-in for the platform's ICreatedByProperty: marks the property that holds the creator field.
package kd.bos.dataentity.metadata;

public interface ICreatedByProperty extends ISimpleProperty {
}
