package kd.bos.service.upgrade;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import kd.bos.service.upgrade.entity.DeployParam;

/**
 * An unzipped deploy package: its folder (the deploy's url) is copied to a new folder under
 * java.io.tmpdir, which the deploy reads and deletes afterwards.
 */
class DownloadDir {

	private DownloadDir() {
	}

	static File cloneFile(DeployParam param) throws IOException {
		Path source = Paths.get(param.getDmUrl());
		Path target = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "deploy-");
		try (Stream<Path> paths = Files.walk(source)) {
			paths.forEach(path -> {
				Path to = target.resolve(source.relativize(path).toString());
				try {
					if (Files.isDirectory(path)) {
						Files.createDirectories(to);
					} else {
						Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		return target.toFile();
	}
}
