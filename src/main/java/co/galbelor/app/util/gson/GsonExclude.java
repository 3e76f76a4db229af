/*
 * Marks a field for GsonExclusionStrategy to skip, kept at runtime so reflection can find it.
 */
package co.galbelor.app.util.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface GsonExclude {
}
