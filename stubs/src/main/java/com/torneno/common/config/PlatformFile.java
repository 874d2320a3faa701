// Stands in for the platform: its state, read from the platform file (stubs/platform.json, or the file named by -Dplatform.file).
package com.torneno.common.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

public final class PlatformFile extends JSONObject {
  private static PlatformFile current;

  public PlatformFile(String json) {
    super(json);
    current = this;
  }

  public static PlatformFile read() {
    try {
      return new PlatformFile(Files.readString(Path.of(System.getProperty("platform.file", "stubs/platform.json"))));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The platform file read last, for the platform's static utilities. */
  public static PlatformFile current() {
    return current == null ? read() : current;
  }
}
