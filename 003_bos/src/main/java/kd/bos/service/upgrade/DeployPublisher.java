package kd.bos.service.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.service.upgrade.entity.DeployParam;

/**
 * Hands deploy work to its consumer: every service runs in this one process, so the message is
 * consumed here, each on a thread of its own, with the sender's request context.
 */
class DeployPublisher {

	private DeployPublisher() {
	}

	static void sendMessage(DeployParam deployParam) {
		MQDeployServiceImpl service = new MQDeployServiceImpl();
		start(service.new DeployRunnable(RequestContext.get(), deployParam));
	}

	/** The message holds the task "id" and the comma-separated "apps" to rebuild. */
	static void sendRebuildMessage(Map<String, Object> param) {
		MQDeployServiceImpl service = new MQDeployServiceImpl();
		long id = ((Number) param.get("id")).longValue();
		start(service.new RebuildRunnable(RequestContext.get(), id, service.getVer(), (String) param.get("apps")));
	}

	static void sendDeployPackageMessage(DeployPackageParam dpParam) {
		MQDeployServiceImpl service = new MQDeployServiceImpl();
		start(service.new DeployPackageRunnable(RequestContext.get(), dpParam));
	}

	private static void start(Runnable consumer) {
		Thread thread = new Thread(consumer, "deploy-consumer");
		thread.setDaemon(true);
		thread.start();
	}
}
