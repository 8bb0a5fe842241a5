package kd.bos.form;

/**
 * The animation a form is opened with on the client; none sends no animation.
 */
public enum AnimationType {
	none
}
