package kd.bos.form;

import java.util.Map;

/**
 * Builds the configuration a client opens a form with from its show parameter.
 */
public interface FormConfigService {

	Map<String, Object> createConfig(FormShowParameter formParameter);
}
