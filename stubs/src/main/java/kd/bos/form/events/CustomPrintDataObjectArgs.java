// Stand-in for the platform's CustomPrintDataObjectArgs: raised before printing, for plug-ins that supply their own print data.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomPrintDataObjectArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public CustomPrintDataObjectArgs(Object source) {
		super(source);
	}
}
