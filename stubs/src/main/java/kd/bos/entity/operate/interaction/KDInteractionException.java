// Stand-in for the platform's KDInteractionException: an operation stops to ask the user something, naming who asks and what.
package kd.bos.entity.operate.interaction;

import kd.bos.exception.KDBizException;

public class KDInteractionException extends KDBizException {

	private static final long serialVersionUID = 1L;

	private final String sponsor;
	private final InteractionContext interactionContext;

	public KDInteractionException(String sponsor, InteractionContext interactionContext) {
		super(interactionContext == null ? sponsor : interactionContext.getSimpleMessage());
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
