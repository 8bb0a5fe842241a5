// Stand-in for the platform's AICommandFactory: the AI service that carries out commands is not part of this code base, so a command is only logged.
package kd.bos.form.aicommand;

import kd.bos.entity.api.AICommandParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AICommandFactory {

	private static final Log log = LogFactory.getLog(AICommandFactory.class);

	private AICommandFactory() {
	}

	public static AICommandInvoker createCmdInvoker(String actionName, AICommandParameter parameter, IFormView view) {
		return () -> log.info("AI command " + actionName + " on page " + view.getPageId() + " is not carried out: "
				+ parameter.getPara());
	}
}
