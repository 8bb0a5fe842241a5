// Stand-in for the platform's AI entity service: no AI service runs here, so no list offers natural-language search.
package kd.bos.ais.mservice;

public class AisEntityServiceImpl implements AisEntityService {

	@Override
	public String getNLPSearchGuide(String entityNumber) {
		return null;
	}
}
