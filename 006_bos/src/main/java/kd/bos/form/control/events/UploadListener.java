package kd.bos.form.control.events;

/**
 * Told of files uploaded to, or removed from, a control: first to allow or cancel, then once
 * done.
 */
public interface UploadListener {

	default void beforeUpload(BeforeUploadEvent evt) {
	}

	default void upload(UploadEvent evt) {
	}

	default void afterUpload(UploadEvent evt) {
	}

	default void remove(UploadEvent evt) {
	}

	default void afterRemove(UploadEvent evt) {
	}
}
