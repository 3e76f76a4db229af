/*
 * Tells Gson to leave out any class or field annotated with GsonExclude, when registered on a Gson
 * builder.
 */
package co.galbelor.app.util.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return aClass.getAnnotation(GsonExclude.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        // getAnnotation can see the marker only because GsonExclude has RUNTIME retention.
        return fieldAttributes.getAnnotation(GsonExclude.class) != null;
    }
}
