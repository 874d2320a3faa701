// Stands in for the platform's Spring configuration of users and groups.
package com.torneno.ag;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.common.config.PlatformFile;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.user.service.GroupService;
import com.torneno.suiteapi.personalization.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({AppianSharedSpringConfig.class, SecuritySpringConfig.class})
public class AgSpringConfig {

  @Bean
  public ExtendedGroupService extendedGroupService(GroupService groupService) {
    return new ExtendedGroupService(groupService);
  }

  @Bean
  public UserService userService(PlatformFile platformFile) {
    return new UserService(platformFile);
  }
}
