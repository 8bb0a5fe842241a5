package kd.bos.metadata.deploy;

/**
 * The content of a deployment file of an app: the app's stored rows, as for other metadata.
 */
public class DeployAppMetadata extends DeployMetadata {
}
