// Stand-in for the platform's ZKFactory: ZooKeeper clients for a config URL ("zookeeper://host:port/root");
// no ZooKeeper runs here, so the client is made but not started and every read on it fails.
package kd.bos.zk;

import java.net.URI;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;

public class ZKFactory {

	private ZKFactory() {
	}

	public static CuratorFramework getZKClient(String configUrl) {
		URI uri = URI.create(configUrl == null ? "zookeeper://localhost:2181/" : configUrl);
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		int port = uri.getPort() < 0 ? 2181 : uri.getPort();
		return CuratorFrameworkFactory.newClient(host + ":" + port, new RetryOneTime(1000));
	}

	/** The root path of the URL, ending with "/". */
	public static String getZkRootPath(String configUrl) {
		String path = configUrl == null ? null : URI.create(configUrl).getPath();
		if (path == null || path.isEmpty()) {
			return "/";
		}
		return path.endsWith("/") ? path : path + "/";
	}
}
