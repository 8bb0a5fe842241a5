package kd.bos.metadata;

/**
 * A metadata that shows an entity: forms and print templates name the entity they are bound to.
 */
public interface IEntityBinder {

	String getEntityId();
}
