// Stand-in for the platform's IInteService: the internationalisation service (languages, user formats).
package kd.bos.inte.api;

import java.util.List;
import java.util.Map;

public interface IInteService {

	List<EnabledLang> getEnabledLang();

	List<EnabledLang> getMultiLangEnabledLang();

	Map<String, Object> getUserFormat(long userId);

	Map<String, Object> getUserFormFormat(long userId);
}
