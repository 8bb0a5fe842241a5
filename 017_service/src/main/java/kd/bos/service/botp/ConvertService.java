package kd.bos.service.botp;

/**
 * The conversion service of the business flow: push and draw between bills, each taking and giving its
 * arguments and result as JSON.
 */
public interface ConvertService {

	String push(String argsJson);

	String pushAndSave(String argsJson);

	String beforeDraw(String argsJson);

	String draw(String argsJson);

	String getTargetOptionalOrgs(String argsJson);
}
