// Stand-in for the platform's file service: stores files under a folder on this machine, by path.
package kd.bos.fileservice;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

import kd.bos.web.actions.utils.AttachmentUtil;

public class FileService {

	private final File root;
	private final FileServiceExt ext = new FileServiceExt();

	public FileService(File root) {
		this.root = root;
	}

	private File file(String path) {
		String p = path == null ? "" : path.replace("\\", "/").replace("..", "");
		return new File(root, p.startsWith("/") ? p.substring(1) : p);
	}

	/** Stores the item at its path and returns the path it is stored under. */
	public String upload(FileItem item) {
		String path = item.getPath();
		if (path == null || path.isEmpty() || path.endsWith("/")) {
			path = (path == null ? "" : path) + item.getFileName();
		}
		File target = file(path);
		if (target.exists() && item.isCreateNewFileWhenExists()) {
			String name = target.getName();
			path = path.substring(0, path.length() - name.length()) + UUID.randomUUID().toString().replace("-", "")
					+ '_' + name;
			target = file(path);
		}
		target.getParentFile().mkdirs();
		try (InputStream in = item.getInputStream()) {
			Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return path;
	}

	/**
	 * Stores a picture scaled down, in its own format, until it takes no more than maxSizeKb; what can't be read
	 * or written as a picture is stored as it came.
	 */
	public String compressPicUpload(FileItem item, long maxSizeKb) {
		try (InputStream in = item.getInputStream()) {
			byte[] data = IOUtils.toByteArray(in);
			String format = item.getFileName().substring(item.getFileName().lastIndexOf('.') + 1);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			while (image != null && data.length > maxSizeKb * 1024 && image.getWidth() > 1 && image.getHeight() > 1) {
				double scale = Math.min(0.9, Math.sqrt((double) maxSizeKb * 1024 / data.length));
				BufferedImage smaller = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
						Math.max(1, (int) (image.getHeight() * scale)),
						image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
				Graphics2D g = smaller.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, smaller.getWidth(), smaller.getHeight(), null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!ImageIO.write(smaller, format, out)) {
					break;
				}
				image = smaller;
				data = out.toByteArray();
			}
			FileItem picture = new FileItem(item.getFileName(), item.getPath(), new ByteArrayInputStream(data));
			picture.setCreateNewFileWhenExists(item.isCreateNewFileWhenExists());
			return upload(picture);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean exists(String path) {
		return file(path).isFile();
	}

	public InputStream getInputStream(String path) {
		try {
			return new FileInputStream(file(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void download(String path, OutputStream out, String userAgent) {
		try {
			Files.copy(file(path).toPath(), out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void download(String path, HttpServletResponse response, String userAgent) {
		File f = file(path);
		try {
			response.setContentLengthLong(f.length());
			AttachmentUtil.writeFile(response, getInputStream(path), f.getName(), false);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes a zip of the request's files, each under its folder; a file's url names its path ("path=" or as is). */
	public void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent) {
		try {
			ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
			for (BatchDownloadRequest.Dir dir : request.getDirs()) {
				for (BatchDownloadRequest.File f : dir.getFiles()) {
					zip.putNextEntry(new ZipEntry(dir.getName() + '/' + f.getName()));
					download(pathOf(f.getUrl()), zip, userAgent);
					zip.closeEntry();
				}
			}
			zip.finish();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String pathOf(String url) throws IOException {
		int i = url.indexOf("path=");
		if (i < 0) {
			return url;
		}
		String path = url.substring(i + 5);
		int end = path.indexOf('&');
		return URLDecoder.decode(end < 0 ? path : path.substring(0, end), "UTF-8");
	}

	/** Deletes the file of that path; a folder (the store's own for a blank path) stays. */
	public void delete(String path) {
		try {
			if (!file(path).isDirectory()) {
				Files.deleteIfExists(file(path).toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Previews are not copied to a preview server here, so there is none to delete. */
	public void deletePreviewWps(String path, Map<String, String> config) {
	}

	/** The largest upload in bytes, from the setting "fileserver.maxUploadSize" (100 MB by default). */
	public int getMaxUploadSize() {
		return Integer.getInteger("fileserver.maxUploadSize", 100 * 1024 * 1024);
	}

	/** File extensions refused, from the setting "fileserver.forbiddenExtensions" (comma separated). */
	public List<String> getForbiddenExtensions() {
		return extensions("fileserver.forbiddenExtensions");
	}

	/** File extensions allowed, from the setting "fileserver.allowExtensions" (comma separated; none means all). */
	public List<String> getAllowExtensions() {
		return extensions("fileserver.allowExtensions");
	}

	private static List<String> extensions(String setting) {
		String value = System.getProperty(setting, "").trim();
		return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
	}

	public FileServiceExt getFileServiceExt() {
		return ext;
	}
}
