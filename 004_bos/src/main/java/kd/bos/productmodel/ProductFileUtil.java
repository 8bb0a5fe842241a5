/*
 * Names and reads the blacklist resource files bundled on the class path. The file name is "<cloud
 * number>_blacklist_<product model>.json". loadFileContent resolves folder + "/" + fileName
 * through Class.getResourceAsStream, which is relative to this class's package unless the folder
 * starts with "/". It returns the whole file as UTF-8 text, or the empty string when the file is
 * missing or a read error occurs; read errors are logged.
 */
package kd.bos.productmodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 产品模式黑名单资源文件：按产品模式和云编码命名，随程序放在类路径的资源目录下
 */
public class ProductFileUtil {

	private static final Log log = LogFactory.getLog(ProductFileUtil.class);

	private ProductFileUtil() {
	}

	/** 云在产品模式下的黑名单文件名，如产品模式 2、云 dev 为 "dev_blacklist_2.json" */
	public static String getBlackListFileName(int productModel, String cloudNum) {
		return String.format("%s_blacklist_%d.json", cloudNum, productModel);
	}

	/** 资源目录下文件的内容（UTF-8）；文件不存在时为空串 */
	public static String loadFileContent(String folder, String fileName) {
		try (InputStream in = ProductFileUtil.class.getResourceAsStream(folder + "/" + fileName)) {
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read gives -1 at the end of the stream, which ends the loop; try-with-resources
			// closes the stream on every path.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.error("读取产品模式黑名单文件失败:" + fileName, e);
			return "";
		}
	}
}
