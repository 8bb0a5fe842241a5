/*
 * Runs a command-line health validation against a server: main reads five arguments (base url,
 * user id, tenant id, account id, app number), logs in, then calls the validate endpoint and logs
 * each item of the returned JSON array. login posts the tenant and account as JSON and, on
 * success, stores the access token from the response in the static accessToken field, which main
 * then sends as a header, so login must succeed before the validate request runs. Both requests go
 * through the same instance HttpClient. Response bodies are decoded as UTF-8, and readBody
 * decompresses gzip bodies first.
 */
package kd.bos.health.run;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * *@desc ; 全量校验入口
 **/
public class StartAllValidate {
    private static final Logger logger = LoggerFactory.getLogger(StartAllValidate.class);
    @Deprecated
    public static final String access_token = "";
    // 当前运营平台accessToken
    private static String accessToken = "";

    /**
     * Shared by login and the validate GET in main, so both requests are sent through one client
     * instance.
     */
    private HttpClient client = HttpClientBuilder.create().build();
    /**
     * Charset used to decode every response body, including the decompressed gzip stream.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void main(String[] args) {
        String url = null;
        String userid = null;
        String tenantid = null;
        String accountid = null;
        String appNumber = null;
        // 解析参数
        url = getArg(args, 0);
        userid = getArg(args, 1);
        tenantid = getArg(args, 2);
        accountid = getArg(args, 3);
        appNumber = getArg(args, 4);
        logger.info("the all param is : url : " + url + " userid :" + userid + " tenantid :" + tenantid + " accountid :" + accountid + " appNumber :" + appNumber);
        StartAllValidate start = new StartAllValidate();
        // 发起云管家全量校验
        String startCaseApiUrl = url + "healthvalidate/validate.do?appNumber=" + appNumber;
        // The base url is joined without adding a separator, so it must end with "/"; a url "u/"
        // gives "u/healthvalidate/validate.do?appNumber=...".
        HttpGet httpGet = new HttpGet(startCaseApiUrl);
        httpGet.setHeader("Accept-Language", "zh-CN,zh;");
        httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8;");
        try {
            if (start.login(url, userid, tenantid, accountid)) {
                // accessToken在登录后才可用
                httpGet.addHeader(new BasicHeader("access_token", accessToken));
                HttpResponse response = start.client.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                // The body is read in full before the status check so that the text of a failing
                // response can be logged with its status code.
                byte[] contentByts = EntityUtils.toByteArray(response.getEntity());
                String res = new String(contentByts, UTF_8);
                if (statusCode != HttpStatus.SC_OK) {
                    logger.error("!!!!statusCode:" + statusCode + " " + res);
                    return;
                }
                // The body must be a JSON array; each element is followed by ",\r\n", so a result
                // of two items a and b logs as "a,\r\nb,\r\n".
                List<Object> resultList = JSON.parseObject(res, ArrayList.class);
                StringBuffer buffer = new StringBuffer();
                for (Object string : resultList) {
                    buffer.append(string).append(",\r\n");
                }
                logger.info("the message is\r\n:" + buffer);
            } else {
                logger.info("登录失败");
            }
        } catch (ClientProtocolException e) {
            logger.error("客户端协议异常", e);
        } catch (IOException e) {
            logger.error("IOException", e);
        }
    }

    /**
     * Returns the trimmed argument at a zero-based index; a blank value throws
     * IllegalArgumentException naming that index, and too few arguments throw
     * ArrayIndexOutOfBoundsException, so main stops before any request is sent.
     */
    private static String getArg(String[] args, int index) {
        String argVal = args[index];
        if (argVal == null || argVal.trim().length() == 0) {
            throw new IllegalArgumentException("第" + index + "个参数值为空");
        }
        return argVal.trim();
    }

    /**
     * Posts {"tenantid":..., "accountId":...} as JSON to api/upgradeLogin.do with header api=true,
     * and returns true only after a 200 response whose body parses and yields data.access_token,
     * which is stored in the static accessToken. A non-200 status or an empty body returns false;
     * I/O and JSON parse errors are logged with the body read so far and rethrown.
     */
    public boolean login(String url, String openid, String tenantid, String accountId)
            throws ClientProtocolException, IOException {
        logger.info("begin login");
        String addr = url + "api/upgradeLogin.do";
        logger.info("addr:"+addr);
        Map<String, String> header = new HashMap<String, String>();
        header.put("api", "true");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tenantid", tenantid);
        params.put("accountId", accountId);
        String jsEntity = JSON.toJSONString(params);
        logger.info("params:"+params);
        String data = "";
        HttpPost post = new HttpPost(addr);
        try {
            // 设置请求头信息
            for (Map.Entry<String, String> entry : header.entrySet()) {
                post.setHeader(entry.getKey(), entry.getValue());
            }
            StringEntity se = new StringEntity(jsEntity, ContentType.APPLICATION_JSON);
            // Replaces the content type that ContentType.APPLICATION_JSON set on the entity, so
            // the request goes out as "text/json;".
            se.setContentType("text/json;");
            post.setEntity(se);
            HttpResponse response = this.client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                data = readBody(response.getEntity());
            } else {
                logger.info("!!!!statusCode:" + statusCode);
                // Reading the error body is best effort; a failure here is only logged, so the
                // method still returns false.
                try {
                    data = readBody(response.getEntity());
                } catch (Exception e) {
                    logger.info("exception message:" + e.getMessage());
                    logger.info("exception StackTrace:" + Arrays.toString(e.getStackTrace()));
                }
                logger.error("登录请求失败：" + data);
                return false;
            }
            // 返回数据含accessToken，只记录长度
            logger.info("data length:" + (data == null ? 0 : data.length()));
            if (null == data || "".equals(data)) {
                logger.error("errorinfo:登录请求返回数据为空，请检查：①参数中url是否正确！②租户管理中心是否配置数据中心！" + "③租户管理中心环境信息与url是否匹配！");
                return false;
            }
            // Expects a JSON object whose "data" member is itself an object holding
            // "access_token"; the token overwrites any earlier value in the static field.
            Map<String, Object> map = JSON.parseObject(data, HashMap.class);
            Map<String, Object> token = (Map<String, Object>) map.get("data");
            accessToken = token.get("access_token").toString();
        } catch (IOException ex) {
            logger.error("登录异常：" + data);
            throw ex;
        } catch (JSONException ex) {
            logger.error("登录时json解析异常：" + data);
            throw ex;
        } finally {
            // Runs on every path, including the early returns and rethrows, freeing the connection
            // for the next request on the shared client.
            post.releaseConnection();
        }
        return true;
    }

    /**
     * Gzip and x-gzip bodies are decompressed by hand, and any other encoding is read as UTF-8.
     */
    private static String readBody(HttpEntity resEntity) throws IOException {
        Header respHeader = resEntity.getContentEncoding();
        // The Content-Encoding value is compared case-insensitively, so "GZIP" also takes the
        // decompression path.
        if ((respHeader != null) && (("gzip".equalsIgnoreCase(respHeader.getValue()))
                || ("x-gzip".equalsIgnoreCase(respHeader.getValue())))) {
            GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
            InputStream in = gzipEntity.getContent();
            return getHTMLContent(in);
        }
        return EntityUtils.toString(resEntity, UTF_8);
    }

    /**
     * Lines are joined without separators. Read errors are logged and whatever was read so far is
     * returned.
     */
    private static String getHTMLContent(InputStream in) {
        StringBuilder sb = new StringBuilder();
        // Closing this reader in the finally block also closes the underlying decompressed stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, UTF_8));
        try {
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            logger.error("获取htmlcontent异常", e);
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                logger.error("获取htmlcontent异常", e);
            }
        }
        return sb.toString();
    }
}
