// Stands in for the platform's user service: the users of the platform file.
package com.torneno.suiteapi.personalization;

import com.torneno.common.config.PlatformFile;
import com.torneno.suiteapi.common.ResultList;

import java.util.Arrays;

public class UserService {
  private final PlatformFile platformFile;

  public UserService(PlatformFile platformFile) {
    this.platformFile = platformFile;
  }

  public ResultList getUsersList(String[] usernames) {
    return new ResultList(Arrays.stream(usernames)
        .map(username -> platformFile.getJSONArray("users").toList().contains(username) ? 0 : -1)
        .toArray(Integer[]::new));
  }
}
