// Stands in for the platform as host: builds the module's Spring context and calls the reaction
// provisionMiningRecipeObjects with the text of the recipe file named on the command line.
package com.torneno.host;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.miningrecipemanager.MiningRecipeManagerCoreSpringConfig;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class ReactionHost {
  private ReactionHost() {}

  public static void main(String[] args) throws IOException {
    String recipeJson = Files.readString(Path.of(args[0]));
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MiningRecipeManagerCoreSpringConfig.class)) {
      ReactionFunction reaction = context.getBeansOfType(ReactionFunction.class).values().stream()
          .filter(function -> function.getKey().equals("provisionMiningRecipeObjects"))
          .findFirst()
          .orElseThrow();
      try {
        System.out.println(reaction.activate(new Value[] {Type.STRING.valueOf(recipeJson)}));
      } catch (AppianRuntimeException e) {
        System.out.println(e.getErrorCode() + ": " + e.getMessage());
      }
    }
  }
}
