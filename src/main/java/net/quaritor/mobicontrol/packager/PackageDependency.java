/*
 * Represents one dependency of a package as a name plus internal and external version strings, and
 * converts lists of them to and from stored forms. readAll pulls numbered entries out of a
 * key-value store, starting at index 1 and stopping at the first index with no package name.
 * toJson and fromJson turn a list into the JSON text kept in the database's dependencies column
 * and back, and they swallow Gson runtime failures instead of throwing.
 */
package net.quaritor.mobicontrol.packager;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Defines one package dependency.
 */
public class PackageDependency {

    /**
     * Each key is suffixed with a 1-based index, so the first dependency is read from "DepPkg1",
     * "DepIntVer1" and "DepExtVer1".
     */
    public static final String DEP_INT_VER_KEY = "DepIntVer";
    public static final String DEP_EXT_VER_KEY = "DepExtVer";
    public static final String DEP_PKG_KEY = "DepPkg";

    private final String name;
    private final String internalVersion;
    private final String externalVersion;

    /**
     * Callers pass non-null strings; readDependency replaces missing versions with empty strings
     * before calling this.
     */
    PackageDependency(@NotNull String name, @NotNull String internalVersion, @NotNull String externalVersion) {
        this.name = name;
        this.internalVersion = internalVersion;
        this.externalVersion = externalVersion;
    }

    @NotNull
    public static List<PackageDependency> readAll(@NotNull KeyValueStore keyValueStore) {
        List<PackageDependency> list = new ArrayList<>();
        int counter = 1;
        Optional<PackageDependency> dependencyOptional;
        // Reading stops at the first index without a name, so if DepPkg1 and DepPkg3 are set but
        // DepPkg2 is empty, only the first dependency is returned.
        while ((dependencyOptional = readDependency(counter, keyValueStore)).isPresent()) {
            list.add(dependencyOptional.get());
            counter++;
        }
        return list;
    }

    @NotNull
    public static List<PackageDependency> fromJson(String json) {
        List<PackageDependency> list;
        try {
            final Type type = new TypeToken<List<PackageDependency>>(){}.getType();
            // The TypeToken subclass carries the generic List element type, so Gson builds
            // PackageDependency objects rather than untyped maps.
            list = new Gson().fromJson(json, type);
        } catch (RuntimeException ex) {
            // Malformed JSON makes Gson throw a runtime exception; the caller then gets an
            // immutable empty list, so adding to the result would fail.
            list = Collections.emptyList();
        }
        return list;
    }

    @NotNull
    public static String toJson(List<PackageDependency> list) {
        String json = "";
        try {
            // If serialization throws, the empty string set above is returned instead.
            json = new Gson().toJson(list);
        } catch (RuntimeException ex) {
            // Ignore
        }
        return json;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getInternalVersion() {
        return internalVersion;
    }

    @NotNull
    public String getExternalVersion() {
        return externalVersion;
    }

    private static Optional<PackageDependency> readDependency(int index, @NotNull KeyValueStore keyValueStore) {
        String name = keyValueStore.getString(DEP_PKG_KEY + index);
        // A null or empty name marks the end of the numbered sequence.
        if (TextUtils.isEmpty(name)) {
            return Optional.absent();
        } else {
            String internalVersion = StringUtils.normalize(keyValueStore.getString(DEP_INT_VER_KEY + index));
            String externalVersion = StringUtils.normalize(keyValueStore.getString(DEP_EXT_VER_KEY + index));
            // Missing versions become empty strings so the @NotNull getters hold for every read
            // dependency.
            if (internalVersion == null) {
                internalVersion = "";
            }
            if (externalVersion == null) {
                externalVersion = "";
            }
            return Optional.of(new PackageDependency(name, internalVersion, externalVersion));
        }
    }
}
