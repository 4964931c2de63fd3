/*
 * A Guice binding annotation, kept at runtime, that marks the deployment server user-trusted PKI
 * injection points.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.TYPE})
public @interface DeploymentServerUserTrustedPKI {
}
