// Stand-in for the platform's DeployState: the progress and rebuild state of a deploy task, kept in the shared cache under the task's id.
package kd.bos.service.upgrade.entity;

import java.math.BigDecimal;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class DeployState {

	private static final String PREFIX = "bos_deploy_cache_";
	private static final int TIMEOUT = 60 * 60;

	private final long taskId;

	public DeployState(long taskId) {
		this.taskId = taskId;
	}

	private static DistributeSessionlessCache cache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	}

	/** The progress, 0 to 1, under the key the deploy service reads it by. */
	public void setProgress(BigDecimal progress) {
		cache().put(PREFIX + taskId + "_deploy_progress", progress.toPlainString(), TIMEOUT);
	}

	/** "1" when the task's message was taken again after its service restarted. */
	public String getDeployResendState() {
		return cache().get(PREFIX + taskId + "deploy_resend_state");
	}

	public String getDeployRebuildStatus() {
		return cache().get(PREFIX + taskId + "_deploy_rebuild_status");
	}

	public void setDeployRebuildStatus(String status) {
		cache().put(PREFIX + taskId + "_deploy_rebuild_status", status, TIMEOUT);
	}

	public String getDeployRebuildResult() {
		return cache().get(PREFIX + taskId + "_deploy_rebuild_result");
	}

	public void setDeployRebuildResult(String result) {
		cache().put(PREFIX + taskId + "_deploy_rebuild_result", result, TIMEOUT);
	}
}
