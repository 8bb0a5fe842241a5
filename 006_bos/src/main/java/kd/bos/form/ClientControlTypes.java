package kd.bos.form;

/**
 * The type names under which the client draws the controls the server describes.
 */
public class ClientControlTypes {

	public static final String ListQueryPanel = "listquerypanel";

	public static final String FastSearchGridView = "fastsearchgridview";

	public static final String FilterGridView = "filtergridview";

	public static final String SchemeFilterView = "schemefilterview";

	public static final String ImageList = "imagelist";

	private ClientControlTypes() {
	}
}
