package kd.bos.service.metadata;

/**
 * The language files of metadata; the rule multilingual file API logs under its name.
 */
public class MultiLangMetadataFileService {

	private MultiLangMetadataFileService() {
	}
}
