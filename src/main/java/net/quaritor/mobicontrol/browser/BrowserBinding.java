/*
 * Runtime-retained Guice qualifier that ties BrowserCommand's Policy parameter to
 * CombinedBrowserPolicyProcessor.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface BrowserBinding {}
