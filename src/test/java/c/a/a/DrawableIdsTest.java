/*
 * Checks that each public field of DrawableIds holds a resource id whose entry name equals the
 * field's name and whose drawable loads.
 */
package c.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableIdsTest {
    @Test
    public void everyIdOfTheListLibraryNamesItsDrawable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Field field : DrawableIds.class.getFields()) {
            // The fields are read with a null receiver, so each must be static.
            int id = field.getInt(null);
            assertEquals(field.getName(), context.getResources().getResourceEntryName(id));
            assertNotNull(field.getName(), context.getDrawable(id));
        }
    }
}
