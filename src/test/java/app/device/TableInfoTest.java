/*
 * Checks how TableInfo reads a Model subclass's annotations: which columns are visible, their
 * lowercased names and order, the table name, and the rejection of a class without a table.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableInfoTest {
    /**
     * Puts a visible column, a hidden column and an unannotated field side by side in one class.
     */
    @Model.Table("todos")
    static class TodoNote extends Model {
        @Model.Column("Title")
        private String title;
        @Model.Column(value = "secret", visible = false)
        private int secret;
        @Model.Column("done")
        private boolean done;
        private String notAColumn;
    }

    /**
     * Has a column but no Table annotation, so getTableName gives null and the constructor rejects
     * it.
     */
    static class Untabled extends Model {
        @Model.Column("count")
        Integer count;
    }

    @Test
    public void visibleColumnsOfAModelAndItsBaseInOrder() {
        TableInfo info = new TableInfo(TodoNote.class);
        // Lowercased names; the hidden column is left out; Model's _id comes after the subclass's.
        assertArrayEquals(new String[]{"title", "done", "_id"}, info.columns);
        assertEquals("todos", info.getTableName(TodoNote.class));
        // The sorted list still holds the hidden column: secret sits at index 3 with position 3.
        TableInfo.ColumnInfo[] all = info.getSortedColumns(TodoNote.class);
        assertEquals("secret", all[3].name);
        assertEquals(3, all[3].position);

        assertNull(info.getTableName(Untabled.class));
        assertThrows(IllegalArgumentException.class, () -> new TableInfo(Untabled.class));
    }
}
