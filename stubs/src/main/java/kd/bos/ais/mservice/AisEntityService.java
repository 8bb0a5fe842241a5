// Stand-in for the platform's AisEntityService: the AI service that says whether an entity's list offers natural-language search.
package kd.bos.ais.mservice;

public interface AisEntityService {

	/**
	 * The natural-language search guide of the entity's list, or null when it offers none.
	 */
	String getNLPSearchGuide(String entityNumber);
}
