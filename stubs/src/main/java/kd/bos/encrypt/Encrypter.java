// Stand-in for the platform's Encrypter: turns a secret into its stored, encrypted form.
package kd.bos.encrypt;

public interface Encrypter {

	String encode(String text);

	boolean isEncrypted(String text);
}
