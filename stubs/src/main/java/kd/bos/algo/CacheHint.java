// Stand-in for the platform's CacheHint: how long a cached DataSet is kept after its last use.
package kd.bos.algo;

import java.util.concurrent.TimeUnit;

public class CacheHint {

	private int pageSize = 1000;
	private long timeoutMillis = TimeUnit.MINUTES.toMillis(20);

	public static CacheHint getDefault() {
		return new CacheHint();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeout(long timeout, TimeUnit unit) {
		this.timeoutMillis = unit.toMillis(timeout);
	}
}
