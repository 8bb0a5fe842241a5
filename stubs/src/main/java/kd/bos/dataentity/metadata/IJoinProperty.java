// Stand-in for the platform's IJoinProperty: a property that is read through a join on another table.
package kd.bos.dataentity.metadata;

public interface IJoinProperty extends IDataEntityProperty {
}
