/*
 * Holds a container, a list of package names and an optional control mode. The static of factories
 * build it, and callers then ask whether it is empty, whether it holds a package name and whether
 * a given mode matches.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;

/**
 * List of program package names with an optional control mode.
 */
public class ApplicationList {
    private final Container container;

    private final List<String> packageNames;
    private final Optional<ProgramControlMode> mode;

    /**
     * Stores the list as given, without copying it, so callers inside this package share that list
     * with the instance.
     */
    ApplicationList(@NotNull Container container, @NotNull Optional<ProgramControlMode> mode, @NotNull List<String> packageNames) {
        this.container = container;
        this.packageNames = packageNames;
        this.mode = mode;
    }

    @NotNull
    public static ApplicationList of(@NotNull Container container, @NotNull ProgramControlMode mode, @NotNull String... packageNames) {
        // Arrays.asList wraps the varargs array directly, so the list is fixed-size and backed by
        // that array.
        return new ApplicationList(container, Optional.of(mode), Arrays.asList(packageNames));
    }

    @NotNull
    public static ApplicationList of(@NotNull Container container, @NotNull Optional<ProgramControlMode> mode, @NotNull List<String> packageNames) {
        // Copies into a new ArrayList, so later changes to the caller's list do not reach this
        // instance.
        return new ApplicationList(container, mode, new ArrayList<String>(packageNames));
    }

    public Container getContainer() {
        return container;
    }

    public boolean isEmpty() {
        return packageNames.isEmpty();
    }

    public boolean isSameMode(ProgramControlMode mode) {
        // An absent mode never matches, so a list built with Optional.absent() answers false for
        // every argument.
        return this.mode.isPresent() && this.mode.get() == mode;
    }

    @NotNull
    public List<String> getPackageNames() {
        // Callers get a read-only view rather than a copy, so they cannot change the stored names
        // through it.
        return Collections.unmodifiableList(packageNames);
    }

    public boolean containsPackageName(@NotNull String packageName) {
        return packageNames.contains(packageName);
    }

    @Override
    public String toString() {
        // Prints only the package names and leaves out the container and the mode.
        final StringBuilder sb = new StringBuilder("ApplicationList{");
        sb.append("packageNames=").append(packageNames);
        sb.append('}');
        return sb.toString();
    }
}
