/*
 * Stand-in for the app engine's marker of a JavaScript-callable module method (stubs/, not the
 * engine itself). The engine calls every public jsmethod_ method, marked or not.
 */
package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UzJavascriptMethod {
}
