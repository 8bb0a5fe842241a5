package kd.bos.service.botp.convert;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.service.botp.convert.group.SourceRowsGroup;

/**
 * The result of one batch of a push that saves: the target bills saved, those that failed with
 * their reason, and an exception that stopped the batch.
 */
public class SingleBatchResultManager {

	private SourceRowsGroup sourceRowsGroupRoot;
	private Throwable exception;
	private Set<Object> successIds = new HashSet<>();
	private Map<Object, String> failIds = new HashMap<>();

	public SourceRowsGroup getSourceRowsGroupRoot() {
		return sourceRowsGroupRoot;
	}

	public void setSourceRowsGroupRoot(SourceRowsGroup sourceRowsGroupRoot) {
		this.sourceRowsGroupRoot = sourceRowsGroupRoot;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public Set<Object> getSuccessIds() {
		return successIds;
	}

	public void addSuccessIds(Collection<Object> ids) {
		successIds.addAll(ids);
	}

	/**
	 * The failed target bill ids with their reason.
	 */
	public Map<Object, String> getFailIds() {
		return failIds;
	}

	/**
	 * Marks a target bill failed; the first reason given is kept.
	 */
	public void addFailId(Object id, String failMessage) {
		failIds.putIfAbsent(id, failMessage);
	}
}
