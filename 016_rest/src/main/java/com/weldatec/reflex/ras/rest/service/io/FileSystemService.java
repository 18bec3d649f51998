/*
 * Validates the configured base directory and runs caller code against an uploaded multipart file
 * that has been copied to a temporary file. isAvailable reports the base directory check. That
 * check rejects a missing or empty value, an unparsable path, or an existing non-directory, and
 * only logs a warning for a relative path. withTempFile copies the upload, passes the temp path to
 * the function, deletes the file and returns the function's result.
 */
package com.weldatec.reflex.ras.rest.service.io;

import com.weldatec.reflex.ras.rest.service.Service;
import com.weldatec.reflex.ras.rest.spring.RasConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component(value = "fileSystemService")
public class FileSystemService implements Service {
  private static final Logger log = LoggerFactory.getLogger(FileSystemService.class);
  private final RasConfigurationProperties rasConfigurationProperties;

  @Override
  public boolean isAvailable() {
    return isBaseDirValid();
  }

  public FileSystemService(RasConfigurationProperties rasConfigurationProperties) {
    Objects.requireNonNull(rasConfigurationProperties);
    this.rasConfigurationProperties = rasConfigurationProperties;
  }

  private boolean isBaseDirValid() {
    String baseDir = rasConfigurationProperties.getBaseDir();

    if (baseDir == null || baseDir.isEmpty()) {
      log.error("Missing baseDir property in configuration.");
      return false;
    }

    try {
      Path baseDirPath = Paths.get(baseDir);
      if (!baseDirPath.isAbsolute()) {
        log.warn(
            "Suspicious baseDir property in configuration (relative path): It is recommended to use an absolute path. [baseDir: {} ]",
            baseDir);
      }

      File baseDirFile = baseDirPath.toFile();
      // A base directory that does not exist yet still counts as valid; only an existing path that
      // is not a directory is rejected.
      if (baseDirFile.exists() && !baseDirFile.isDirectory()) {
        log.error("Invalid baseDir property in configuration: Not a directory. [baseDir:{}]",
            baseDir);
        return false;
      }
    } catch (InvalidPathException e) {
      log.error("Invalid baseDir property in configuration: Invalid path. [baseDir:{}]", baseDir, e);
      return false;
    }

    return true;
  }

  public <R> R withTempFile(MultipartFile multipartFile, Function<Path, R> function)
      throws IOException {

    // The temp name is the prefix, a random part, then the suffix, e.g.
    // FileSystemService-<random>-kb.zip for an upload named kb.zip.
    Path tempFile = Files.createTempFile(getClass().getSimpleName() + "-",
        "-" + multipartFile.getOriginalFilename());
    multipartFile.transferTo(tempFile.toFile());

    R r = function.apply(tempFile);

    // Deletion is reached only after the function returns normally, so the function must be done
    // with the path before it returns.
    Files.deleteIfExists(tempFile);

    return r;
  }
}
