/*
 * Chooses one module configuration per module id for a detected API configuration, picking from
 * the registered candidates, and wraps the chosen ones in an assembler. Candidates are grouped by
 * id into sorted sets. Ids are visited in alphabetical order, and within an id the first candidate
 * in set order that matches wins.
 */
package net.quaritor.mobicontrol.annotations;

import android.util.Log;

import com.google.inject.AbstractModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.util.Preconditions2;

@SuppressWarnings("squid:S1702")
public class RecipeFinder {
    private final Map<String, Set<ModuleConfiguration>> recipesByName;

    RecipeFinder(Map<String, Set<ModuleConfiguration>> recipesByName) {
        Preconditions2.checkNotNull(recipesByName, "modules parameter can't be null.");
        this.recipesByName = recipesByName;
    }

    public static RecipeFinder create(Map<ModuleConfiguration, Class<? extends AbstractModule>> modules) {
        Preconditions2.checkNotNull(modules, "modules parameter can't be null.");
        Map<String, Set<ModuleConfiguration>> modulesByName = new HashMap<>();
        // Only the map keys are used; the module classes are reached later through each
        // ModuleConfiguration.
        for (ModuleConfiguration module : modules.keySet()) {
            Set<ModuleConfiguration> recipes;
            if (modulesByName.containsKey(module.getId())) {
                recipes = modulesByName.get(module.getId());
            } else {
                // TreeSet relies on ModuleConfiguration's natural ordering, which therefore sets
                // the preference order among candidates that share an id.
                recipes = new TreeSet<>();
                modulesByName.put(module.getId(), recipes);
            }
            recipes.add(module);
        }
        return new RecipeFinder(modulesByName);
    }

    public ModuleAssembler findRecipeFor(ApiConfiguration apiConfiguration) {
        Log.d("soti", "[GuiceChef][findRecipeFor] - api configuration " + apiConfiguration);

        Map<String, ModuleFactory> modules = new HashMap<>();
        Collection<Set<ModuleConfiguration>> recipesSortedByName = sortByName(recipesByName.values());
        for (Set<ModuleConfiguration> moduleRecipes : recipesSortedByName) {
            for (ModuleConfiguration moduleRecipe : moduleRecipes) {
                processConfiguration(apiConfiguration, modules, moduleRecipe);
            }
        }
        return new ModuleAssembler(modules);
    }

    private static Collection<Set<ModuleConfiguration>> sortByName(
            Collection<Set<ModuleConfiguration>> recipes
            ) {
        List<Set<ModuleConfiguration>> sortedList = new ArrayList<>(recipes);
        Collections.sort(sortedList, new Comparator<Set<ModuleConfiguration>>() {
            @Override
            public int compare(Set<ModuleConfiguration> o1, Set<ModuleConfiguration> o2) {
                // Compares groups by the id of any one member, which works because every member of
                // a set shares that id; an empty set would throw NoSuchElementException.
                return o1.iterator().next().getId().compareTo(o2.iterator().next().getId());
            }
        });
        return sortedList;
    }

    private static void processConfiguration(
            ApiConfiguration apiConfiguration,
            Map<String, ModuleFactory> modules,
            ModuleConfiguration moduleConfig) {
        String name = moduleConfig.getId();
        String moduleClassName = moduleConfig.getModuleClass().getSimpleName();

        if (moduleConfig.matches(apiConfiguration)) {
            // A later match for an id that is already accepted is only logged as IGNORED. For
            // example, if candidates A and B for id x both match and A sorts first, A is kept and
            // B is ignored.
            if (modules.containsKey(name)) {
                Log.d("soti", "[GuiceChef][processConfiguration] - IGNORED" + "      '" + name + "' - " + moduleClassName);
            } else {
                Log.d("soti", "[GuiceChef][processConfiguration] - ACCEPTED" + "     '" + name + "' - " + moduleClassName);
                modules.put(name, new ModuleFactory(moduleConfig));
            }
        } else {
            // Candidates that do not match are logged and dropped, and an id with no matching
            // candidate gets no factory at all.
            Log.d("soti", "[GuiceChef][processConfiguration] - INCOMPATIBLE" + " '" + name + "' - " + moduleClassName);
        }
    }
}
