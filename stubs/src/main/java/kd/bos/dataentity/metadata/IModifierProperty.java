// Stand-in for the platform's IModifierProperty: marks the property that holds the last modifier field.
package kd.bos.dataentity.metadata;

public interface IModifierProperty extends ISimpleProperty {
}
