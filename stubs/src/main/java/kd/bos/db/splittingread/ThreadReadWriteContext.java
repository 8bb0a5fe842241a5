// Stand-in for the platform's ThreadReadWriteContext: a read/write splitting scope; one database here, so it only opens and closes.
package kd.bos.db.splittingread;

public class ThreadReadWriteContext implements AutoCloseable {

	@Override
	public void close() {
	}
}
