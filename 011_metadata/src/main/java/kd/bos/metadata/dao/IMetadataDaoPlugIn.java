package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * What a kind of metadata adds to reading and writing it: its own tables, runtime metadata,
 * extensions and terms. The readers and writers call it at each step; a step a kind does not
 * need does nothing.
 */
public interface IMetadataDaoPlugIn {

	/**
	 * The app group whose tables receive what is saved.
	 */
	default void setAppGroup(String appGroup) {
	}

	/**
	 * Readies the metadata before it is compared with its base.
	 */
	default void clearRootChildenParentId(AbstractMetadata metadata) {
	}

	/**
	 * Completes the stored row made from the metadata.
	 */
	default void setDesignMeta(AbstractMetadata metadata, DesignMeta designMeta) {
	}

	/**
	 * Saves what the kind stores beside the design rows, in the design rows' transaction.
	 */
	default void save(AbstractMetadata[] metadatas) {
	}

	default void saveRuntimeMeta(AbstractMetadata[] metadatas) {
	}

	default void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
		saveRuntimeMeta(metadatas);
	}

	default void builderSchemaAfterSave() {
	}

	default List<ErrorInfo> getBuildErrors(AbstractMetadata[] metadatas) {
		return new ArrayList<>();
	}

	/**
	 * Deletes what the kind stores beside the design rows of the metadata id.
	 */
	default void delete(String id) {
	}

	/**
	 * The extensions to apply onto the rows of the tree, leaving out those of withoutIds.
	 */
	default List<ExtMetadataNode> loadExtendNode(IDataEntityType designerMetaType, MetadataTree tree, Set<String> withoutIds) {
		return new ArrayList<>();
	}

	/**
	 * The ids among extObjectIds whose extension is switched off.
	 */
	default HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
		return new HashSet<>();
	}

	default void afterReadMeta(AbstractMetadata meta) {
	}

	/**
	 * Fills the terms (translated texts) of the rows ids into the metadata read.
	 */
	default void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime, List<String> ids) {
	}
}
