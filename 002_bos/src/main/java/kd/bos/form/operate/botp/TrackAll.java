package kd.bos.form.operate.botp;

import java.util.Map;

/**
 * The whole-flow track operation: TrackUp over every level of source bills, not only the direct
 * ones.
 */
public class TrackAll extends TrackUp {

	private static final long serialVersionUID = 1L;

	@Override
	public void initialize(Map<String, Object> initParams) {
		super.initialize(initParams);
		setTrackAll(true);
	}
}
