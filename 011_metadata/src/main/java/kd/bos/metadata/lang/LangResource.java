/*
 * Loads an XML resource from a URL and deserializes it with ObjectMapper into the requested class,
 * choosing a language-specific file when the current language is not the default.
 */
package kd.bos.metadata.lang;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import kd.bos.lang.Lang;
import kd.bos.metadata.form.rule.ObjectMapper;

/**
 * 资源的加载类，提供从url中加载数据包，并反序列化到对象中
 */
public class LangResource {

	/**
	 * 由url加载序列化数据包 
	 * @param url 路径
	 * @param serClass	对象
	 * @return	由数据包反序列化的对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadResourceByUrl(URL url, Class<T> serClass) {
		T result = null;
		StringBuilder sBuffer = new StringBuilder();
		try {
			if (url == null) {
				// No URL yields a new empty instance.
				return serClass.newInstance();
			}
			String path = null;
			// For a non-default language its text is inserted before the last dot, e.g.
			// .../form.xml becomes .../form.<lang>.xml; a URL with no dot is used unchanged.
			if (Lang.defaultLang() == Lang.get()) {
				path = url.toExternalForm();
			} else  {
				String resPath = url.toExternalForm();
				String currentLang = Lang.get().toString();
				int lastDot = resPath.lastIndexOf('.');
				if (-1 != lastDot) {
					String prefix = resPath.substring(0, lastDot);
					String suffix = resPath.substring(lastDot);
					path = prefix + '.' + currentLang + suffix;
				} else {
					path = url.toExternalForm();
				}
			}
			try (InputStream xmlStream = new URL(path).openStream();
					BufferedReader xmlStringReader = new BufferedReader(new InputStreamReader(xmlStream, "UTF-8"))) {
				String s;
				// readLine drops line breaks, so a newline is appended after each line.
				while (( s = xmlStringReader.readLine()) != null) {
					sBuffer.append(s).append('\n');
				}
			}
			result = (T) ObjectMapper.fromXML(sBuffer.toString(), serClass);
		} catch (Exception e) {
			try {
				result = serClass.newInstance();
			} catch (Exception exception) {
				result = null;
			}
		}
		return result;
	}
}
