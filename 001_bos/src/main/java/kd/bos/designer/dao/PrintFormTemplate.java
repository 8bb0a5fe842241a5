package kd.bos.designer.dao;

import kd.bos.metadata.form.PrintFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * The template of print templates: a blank print metadata with its root print form.
 */
public class PrintFormTemplate extends FormTemplate {

	public PrintFormTemplate() {
		super("PrintModel");
	}

	public PrintMetadata getPrintMetadata() {
		String id = DBServiceHelper.genStringId();
		PrintFormAp rootAp = new PrintFormAp();
		rootAp.setId(id);
		PrintMetadata printMeta = new PrintMetadata();
		printMeta.setModelType(getModelType());
		printMeta.setDevType("0");
		printMeta.getItems().add(rootAp);
		printMeta.setRootAp(rootAp);
		printMeta.setId(id);
		return printMeta;
	}
}
