/*
 * Guice binding annotation selecting the App Catalog user-trusted CertificateStore, which
 * BaseSslModule binds to AppCatalogUserTrustedStoreProvider.
 */
package net.quaritor.ssl;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AppCatalogUserTrustedPKI {
}
