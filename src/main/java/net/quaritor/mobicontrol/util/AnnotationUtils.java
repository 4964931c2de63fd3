package net.quaritor.mobicontrol.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;

/**
 * Annotation look-ups that walk the class and all its superclasses, since the marker annotations
 * sit on abstract bases and are not @Inherited.
 */
public final class AnnotationUtils {

    private AnnotationUtils() {
    }

    /**
     * The annotations of the given type found on the class and its superclasses, the class's own
     * first.
     */
    public static <A extends Annotation> List<A> findClassAnnotations(final Class<?> type, final Class<A> annotationClass) {
        final List<A> result = new ArrayList<A>();
        // Follows superclasses up to Object, which is checked too; interfaces are never searched.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            final A annotation = current.getAnnotation(annotationClass);
            if (annotation != null) {
                result.add(annotation);
            }
        }
        return result;
    }

    public static boolean hasAnnotation(final Class<?> type, final Class<? extends Annotation> annotationClass) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.isAnnotationPresent(annotationClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the finder to every method (private ones included) declared by the class and its
     * superclasses; the methods for which it gives a non-null result are returned with that result.
     */
    public static <A> Map<Method, A> findMethodAnnotations(final Class<?> type, final BinaryFunction<A, Method, List<Annotation>> finder) {
        final Map<Method, A> result = new LinkedHashMap<Method, A>();
        // A method a subclass already gave (an override found again in a superclass) counts once.
        final Set<String> found = new HashSet<String>();
        // Object's methods are skipped, and interfaces and their default methods are never
        // visited.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            // getDeclaredMethods has no defined order, so the order within one class is arbitrary.
            for (Method method : current.getDeclaredMethods()) {
                final A annotation = finder.combine(method, Arrays.asList(method.getAnnotations()));
                // The key is the name plus the parameter types, so overloads stay apart and the
                // return type is ignored. Only methods the finder accepts are recorded, so an
                // unannotated override does not hide an annotated superclass method.
                if (annotation != null && found.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    result.put(method, annotation);
                }
            }
        }
        return result;
    }
}
