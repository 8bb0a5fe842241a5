package kd.bos.metadata.devportal;

/**
 * What kind of environment this is, as its settings tell: a production environment (setting
 * "bos.envtype" = "product") keeps its metadata from being edited, and so does a running upgrade
 * (setting "bos.deploying" = "true").
 */
public class EnvTypeHelper {
	private static final String ENV_TYPE = "bos.envtype";
	private static final String PRODUCT = "product";
	private static final String DEPLOYING = "bos.deploying";

	private EnvTypeHelper() {
	}

	public static boolean isProductEnv() {
		return PRODUCT.equalsIgnoreCase(System.getProperty(ENV_TYPE));
	}

	public static boolean isDeploying() {
		return Boolean.parseBoolean(System.getProperty(DEPLOYING));
	}
}
