package kd.bos.form.operate.listop;

/**
 * The list export by an export template: the export of ExportList with templates of the export
 * type, whose progress form fills the parent data.
 */
public class ExportList_expt extends ExportList {

	@Override
	protected String getTemplateType() {
		return "EXPT";
	}
}
