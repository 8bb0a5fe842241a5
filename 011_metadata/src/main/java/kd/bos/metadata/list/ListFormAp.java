/*
 * A form description whose model type is reported as list.
 */
package kd.bos.metadata.list;

import kd.bos.metadata.form.FormAp;

public class ListFormAp extends FormAp {
	@Override
	protected String getModelType() {
		return "list";
	}
}
