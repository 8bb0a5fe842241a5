// Stand-in for the platform's IModifyTimeProperty: marks the property that holds the last-modified time field.
package kd.bos.dataentity.metadata;

public interface IModifyTimeProperty extends ISimpleProperty {
}
