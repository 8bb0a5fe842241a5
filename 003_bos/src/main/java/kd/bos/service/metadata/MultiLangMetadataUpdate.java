package kd.bos.service.metadata;

/**
 * The update of multilingual texts of metadata; the rule multilingual writer API logs under its name.
 */
public class MultiLangMetadataUpdate {

	private MultiLangMetadataUpdate() {
	}
}
