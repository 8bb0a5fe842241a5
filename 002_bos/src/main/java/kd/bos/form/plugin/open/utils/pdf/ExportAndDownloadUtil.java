/*
 * Hands a generated file to the user and removes it if that fails. download reads the file into
 * the platform's temp file cache, opens the returned URL in the form view, and, only when a step
 * failed, closes the stream and deletes the file through delete.
 */
package kd.bos.form.plugin.open.utils.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDate;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description: 导出文档工具类
 */
public class ExportAndDownloadUtil {

    private static Log logger = LogFactory.getLog(ExportAndDownloadUtil.class);

    /**
     * 下载文件；未能完成时关闭文件流并删除缓存文件
     */
    public static void download(IFormView view ,String filePath ,String fileName) throws Exception {

        FileInputStream in = null;
        // isSuccess becomes true only after openUrl returns, so any exception, checked or not,
        // leads to the cleanup in finally.
        boolean isSuccess = false;
        try {
            in = new FileInputStream(filePath);
            String urls = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName, in, 1800);
            view.openUrl(urls);
            isSuccess = true;
        } catch (IOException ioe) {
            // An IOException is rethrown with the path added, and other exceptions pass through
            // unchanged.
            throw new Exception("从" + filePath + "地址下载文件失败！", ioe);
        } finally {
            if (!isSuccess) {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException ioe2) {
                        logger.error(ioe2);
                    }
                }
                boolean delete = delete(filePath);
                if (delete) {
                    logger.info("成功删除缓存文件" + filePath + ",当前时间：" + LocalDate.now());
                } else {
                    logger.warn("未能删除缓存文件" + filePath + ",当前时间：" + LocalDate.now());
                }
            }
        }

    }

    public synchronized static boolean delete(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        boolean result = false;
        // listFiles is null when the path is not a readable directory, so only plain files are
        // deleted. A directory returns false and logs a warning.
        if(file.listFiles() == null) {
            result = file.delete();
        }
        if (!result) {
            logger.warn("删除文件" + filePath + "失败!");
        }
        return result;
    }
}
