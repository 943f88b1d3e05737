/*
 * Compares each public field of the classes nested in R with the id that the resource system
 * resolves for the same type name and field name in the app package. The test stops at the first
 * mismatch and names it as type/field.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each resource the app defines has the id the hand-kept R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void definedResourcesKeepTheirRJavaIds() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int defined = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.mitanor.smartwatch.callhandlingpro");
                // getIdentifier returns 0 for a name the resources don't define, so such fields
                // are skipped rather than failed.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    defined++;
                }
            }
        }
        // Guards against lookups that matched nothing, which would otherwise let the test pass
        // with no checks.
        assertTrue(defined > 100);
    }
}
