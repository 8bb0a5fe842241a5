package kd.bos.metadata.dao;

/**
 * Kind of design metadata a lookup goes to: entity metadata is stored in T_META_ENTITYDESIGN, form
 * (layout) metadata in T_META_FORMDESIGN.
 */
public enum MetaCategory {
	Form, Entity
}
