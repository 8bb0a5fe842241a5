/*
 * Builds nested export folders under the user's home directory, writes UTF-8 text files, zips a
 * folder tree and deletes trees recursively. The path helpers stack: getAppPath adds a fixed
 * download folder and the app number, getTracePath adds the current request's trace id, getBizPath
 * adds datamodel, the app version, main and the app number again, and getExportPath adds a
 * category. Since the trace id is part of the path, paths built within one request share one
 * folder. IOExceptions are rethrown as KDBizException carrying only the message.
 */
package kd.bos.designer.earlywarn.warn.kit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.util.StringUtils;

public class FileKit {

    /**
     * Read once when the class loads; each path built here starts from it.
     */
    private static final String USER_HOME = System.getProperty("user.home");

    public static String getAppPath(AppMetadata appMeta) {
        String bizAppNumber = appMeta.getNumber();
        return USER_HOME + File.separator + "KINGDEEDOWNLOAD" + File.separator + bizAppNumber;
    }

    public static String getTracePath(AppMetadata appMeta) {
        String traceId = RequestContext.get().getTraceId();
        return FileKit.getAppPath(appMeta) + File.separator + traceId;
    }

    public static String getBizPath(AppMetadata appMeta) {
        String bizAppNumber = appMeta.getNumber();
        String appVersion = appMeta.getAppElement().getVersion();
        // For example, with version 1 and number a: home/<download folder>/a/<trace
        // id>/datamodel/1/main/a.
        return FileKit.getTracePath(appMeta) + File.separator + "datamodel" + File.separator + appVersion + File.separator + "main" + File.separator + bizAppNumber;
    }


    public static String getExportPath(AppMetadata appMeta, String category) {
        return FileKit.getBizPath(appMeta) + File.separator + category;
    }

    /**
     * Creates every missing parent; does nothing if the path already exists.
     */
    public static void mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Removes any existing file first, then writes the whole string as UTF-8.
     */
    public static void writeFile(File file, String content) {
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);) {
            file.createNewFile();
            writer.write(content);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }

    }

    /**
     * Any existing destination zip is deleted first; every failure, including those of the
     * recursive walk, becomes a KDBizException.
     */
    public static void zipFile(File src, String zipFromDir, File desc) {
        if (desc.exists()) {
            desc.delete();
        }

        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(desc.getCanonicalFile())));) {
            zipFile(src, zipFromDir, out);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Walks the tree depth-first; a directory whose listing is null is skipped.
     */
    private static void zipFile(File file, String zipFromDir, ZipOutputStream out) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    zipFile(f, zipFromDir, out);
                }
            }
        } else {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new KDBizException(e.getMessage());
            }
            // The entry name runs from the first occurrence of zipFromDir in the canonical path:
            // for /h/x/datamodel/1/a.txt with zipFromDir datamodel the entry is datamodel/1/a.txt.
            // Files whose path does not contain zipFromDir, or every file when zipFromDir is
            // empty, are left out.
            int index = StringUtils.isEmpty(zipFromDir) ? -1 : path.indexOf(zipFromDir);
            if (index != -1) {
                String zipPath = path.substring(index);
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file.getCanonicalPath()));) {
                    ZipEntry entry = new ZipEntry(zipPath);
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);
                    int n;
                    byte[] buf = new byte[1024];
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.closeEntry();
                } catch (IOException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory;
     * a null or missing file does nothing.
     */
    public static void deleteFile(File file) {
        if (null != file && file.exists()) {
            if (file.isDirectory()) {
                File[] list = file.listFiles();
                if (null != list) {
                    for (File f : list) {
                        deleteFile(f);
                    }
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * Case-sensitive suffix test through String.endsWith; a null name or no suffixes gives false.
     */
    public static boolean endWithOne(String fileName, String ... suffixes) {
        if (null == fileName || null == suffixes || suffixes.length == 0) {
            return false;
        }

        for (String suffix :suffixes) {
            if (fileName.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }
}
