// Stand-in for the platform's ShareInfo: a shared link to one record of a form.
package kd.bos.share;

public class ShareInfo {

	private Object pkId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}
}
