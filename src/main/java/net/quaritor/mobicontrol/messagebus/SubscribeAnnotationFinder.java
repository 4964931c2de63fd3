/*
 * Picks the first Subscribe out of a method's annotation list and returns null when there is none;
 * the method argument is not used. combine lets SubscriberRegistrar pass this finder to
 * AnnotationUtils.findMethodAnnotations.
 */
package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;

class SubscribeAnnotationFinder extends BinaryFunction<Subscribe, Method, List<Annotation>> {
    @Override
    public Subscribe combine(final Method method, final List<Annotation> annotations) {
        return findSubscribeAnnotation(method, annotations);
    }

    public Subscribe findSubscribeAnnotation(final Method method, final List<Annotation> annotations) {
        for (Annotation eachAnnotation : annotations) {
            if (eachAnnotation instanceof Subscribe) {
                return (Subscribe) eachAnnotation;
            }
        }
        return null;
    }
}
