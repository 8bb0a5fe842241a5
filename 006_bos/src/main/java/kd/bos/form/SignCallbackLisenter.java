package kd.bos.form;

/**
 * A plug-in told when the client finished signing data it was asked to sign.
 */
public interface SignCallbackLisenter {

	void signCallback(SignCallbackEvent evt);
}
