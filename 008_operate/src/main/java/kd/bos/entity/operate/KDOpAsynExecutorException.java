package kd.bos.entity.operate;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.exception.KDBizException;

/**
 * Raised when an operation is handed over to run later and asks its caller to wait: it names who
 * takes it over and what to tell the user.
 */
public class KDOpAsynExecutorException extends KDBizException {

	private static final long serialVersionUID = 1L;

	private final String sponsor;
	private final InteractionContext interactionContext;

	public KDOpAsynExecutorException(String sponsor, InteractionContext interactionContext, String message) {
		super(message);
		this.sponsor = sponsor;
		this.interactionContext = interactionContext;
	}

	public String getSponsor() {
		return sponsor;
	}

	public InteractionContext getInteractionContext() {
		return interactionContext;
	}
}
