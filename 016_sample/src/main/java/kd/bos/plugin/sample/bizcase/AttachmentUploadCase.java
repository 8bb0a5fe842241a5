/*
 * Sends one multipart POST to an attachment upload endpoint, carrying a local file and a text part
 * that names a storage path, then prints the response body. Endpoint and file path come from
 * system properties with built-in fallbacks. The response and client are closed in finally, each
 * in its own try.
 */
package kd.bos.plugin.sample.bizcase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 附件上传
 * 
 *
 */
public class AttachmentUploadCase {

	public void upload() throws UnsupportedEncodingException, FileNotFoundException {

		// 1.创建客户端对象
		CloseableHttpClient client = HttpClients.createDefault();
		// The token is appended directly after the URL, so an overridden attachment.upload.url
		// must itself end with ? or &.
		String access_token = "xxx";
		// 2.创建Post请求对象
		String url = System.getProperty("attachment.upload.url", "http://localhost:8080/ierp/attachment/upload.do?")
				+ "access_token=" + access_token;
		HttpPost httpUrl = new HttpPost(url);

		// 3.设置请求参数
		CloseableHttpResponse response = null;

		// 上传参数
		StringBody stringBody = new StringBody("201911/test01/test_mul111/images/Xy33MSKdjaD0CSzgsh/1121.png", ContentType.DEFAULT_TEXT);
		// The part is always named 1.png whatever the local file is called; the file is read only
		// when the request is sent.
		FileBody fileBody = new FileBody(new File(System.getProperty("attachment.upload.file", "C:\\1.png")), ContentType.DEFAULT_BINARY, "1.png");

		HttpEntity multi = MultipartEntityBuilder.create().addPart("file", fileBody).addPart("url", stringBody).build();

		// 设置请求参数
		httpUrl.setEntity(multi);


		try {
			//4.客户端使用Post方式执行请求
			response = client.execute(httpUrl);
			
			// 可从response对象获取响应码响应头等信息
			System.out.println(EntityUtils.toString(response.getEntity()));
			
		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell success from failure.
			e.printStackTrace();
		} finally {
			try {
				if (response != null) {
					response.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept separate so a failing response close still closes the client.
			try {
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
