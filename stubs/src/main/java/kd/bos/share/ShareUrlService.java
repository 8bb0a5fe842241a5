// Stand-in for the platform's ShareUrlService: the share-link server is not part of this installation, so no share link is known.
package kd.bos.share;

public class ShareUrlService {

	private ShareUrlService() {
	}

	/** The shared record behind the flag; always none here. */
	public static ShareInfo getShareInfo(String shareFlag) {
		return null;
	}
}
