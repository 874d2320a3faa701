/*
 * Contract for turning a recipe JSON string into a RecipeReport.
 */
package com.torneno.miningrecipemanager.manager;

public interface MiningRecipeManager {

  RecipeReport createMiningProcessEntities(String recipeJson);
}
