/*
 * Turns every ModuleFactory in the map into a Guice module for one Android context. Modules come
 * back in the order the map yields its values, and the keys play no part.
 */
package net.quaritor.mobicontrol.annotations;

import android.content.Context;

import com.google.inject.Module;

import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModuleAssembler {

    private final Map<String, ModuleFactory> ingredients;

    public ModuleAssembler(final Map<String, ModuleFactory> ingredients) {
        // The map is kept by reference, so factories added to it later are included in the next
        // createModules call.
        Preconditions2.checkNotNull(ingredients, "ingredients parameter can't be null.");
        this.ingredients = ingredients;
    }

    public List<Module> createModules(final Context context) {
        List<Module> modules = new ArrayList<Module>();

        for (ModuleFactory factory : ingredients.values()) {
            modules.add(factory.createModule(context));
        }

        return modules;
    }
}
