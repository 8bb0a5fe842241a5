package kd.bos.ca;

import java.util.Map;

import kd.bos.ca.bean.VerifySignResult;

/**
 * CA服务：校验证书对签名数据的签名
 */
public interface ICAService {

	/**
	 * @param signText 签名（Base64）
	 * @param clearText 签名数据
	 * @param publicKey 用户证书公钥或证书（Base64）
	 * @param caConfigs CA参数
	 */
	VerifySignResult verifySign(String signText, String clearText, String publicKey, Map<String, Object> caConfigs);
}
