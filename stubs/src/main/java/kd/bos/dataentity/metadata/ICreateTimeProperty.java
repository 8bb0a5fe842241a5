// Stand-in for the platform's ICreateTimeProperty: marks the property that holds the creation time field.
package kd.bos.dataentity.metadata;

public interface ICreateTimeProperty extends ISimpleProperty {
}
