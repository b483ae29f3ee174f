/*
 * Reads @Table and @Column annotations from a Model subclass and its superclasses by reflection
 * and builds the names of its visible columns. collectColumns turns each annotated field into a
 * ColumnInfo. getSortedColumns gathers these up the class chain and sorts visible columns first.
 * The constructor copies the visible names into columns in that order. A column field of an
 * unsupported type makes construction throw.
 */
package app.device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TableInfo
{

    /**
     * A meta information on a table's column.
     */
    public static final class ColumnInfo implements Comparable<ColumnInfo>
    {

        public final String name;

        public final boolean visible;
        
        public final boolean fullText;

        public ColumnInfo(String vName, int vType, boolean indexed, boolean unique, boolean fullText, String defaultValue,
                boolean visible, Field field, int order)
        {
            // Lower-casing with a fixed locale keeps names the same whatever the device language.
            // Under Turkish rules, "ID" would otherwise become "ıd" with a dotless i.
            name = vName.toLowerCase(Locale.US);    // always use US locale;

            this.fullText = fullText;

            position = order;
            this.visible = visible;

            // Making the field accessible lets private column fields be read and written by
            // reflection.
            field.setAccessible(true);
        }

        public int position;

        /**
         * Compares first by visible, then by position
         */
        @Override
        public int compareTo(ColumnInfo another)
        {
            // Visible columns sort before hidden ones whatever their positions, so a visible
            // column at position 5 comes before a hidden one at 0. Positions are list indices, so
            // the subtraction cannot overflow.
            if (visible != another.visible)
            {
                return visible ? -1 : 1;
            }
            return this.position - another.position;
        }

    }

    public final String[] columns;
    

    public TableInfo(Class<? extends Model> type)
    {
        ColumnInfo[] infos = getSortedColumns(type);
        String tableName = getTableName(type);

        // Counts the visible columns to size the columns array.
        int visible = 0;
        if (infos != null)
        {

            String[] names = new String[infos.length];
            for (int i = 0; i != infos.length; ++i)
            {
                names[i] = infos[i].name;
                if (infos[i].visible)
                {
                    ++visible;
                }
            }
        }
        columns = new String[visible];
        visible = 0;
        if (infos != null)
        {
            // visible columns are sorted first
            for (ColumnInfo colInfo : infos)
            {
                // Sorting puts every visible column first, so the loop stops at the first hidden
                // one. For example, visible a, hidden b and visible c sort to a, c, b and give
                // columns [a, c].
                if (!colInfo.visible)
                {
                    break;
                }
                columns[visible++] = colInfo.name;
            }
        }
    }

    public final String getTableName(Class<?> type)
    {
        Model.Table tableAnnotation = type.getAnnotation(Model.Table.class);
        if (tableAnnotation == null)
        {
            return null;
        }
        return tableAnnotation.value();
    }

    public final ColumnInfo[] getSortedColumns(Class<?> type)
    {
        ArrayList<ColumnInfo> base = new ArrayList<ColumnInfo>();
        Class<?> baseClazz = type;
        // Walks from the class up through Object, so Model's own mId column is included for every
        // subclass.
        while (baseClazz != null)
        {
            collectColumns(baseClazz, base);
            baseClazz = baseClazz.getSuperclass();
        }

        // Sorting uses visibility and then collection order, so within each group subclass fields
        // come before superclass fields. Positions are then renumbered 0, 1, 2 and so on in sorted
        // order.
        Collections.sort(base);

        int i = 0;
        for (ColumnInfo colInfo : base)
        {
            colInfo.position = i++;
        }

        return base.toArray(new ColumnInfo[base.size()]);
    }

    public final void collectColumns(Class<?> v, ArrayList<ColumnInfo> out)
    {
        for (Field field : v.getDeclaredFields())
        {
            Model.Column columnAnnotation = field.getAnnotation(Model.Column.class);
            if (columnAnnotation != null)
            {
                // order is the count of columns already collected, so it numbers columns by
                // discovery across the whole class chain.
                int order, typeCode = -1;

                order = out.size();
                Class<?> fieldType = field.getType();
                // Each supported Java type maps to a code from 0 (String) to 7 (byte[]). Any other
                // type, including boxed ones such as Integer, throws IllegalArgumentException.
                if (fieldType == String.class)
                {
                    typeCode = 0;
                }
                else if (fieldType == boolean.class)
                {
                    typeCode = 1;
                }
                else if (fieldType == short.class)
                {
                    typeCode = 2;
                }
                else if (fieldType == int.class)
                {
                    typeCode = 3;
                }
                else if (fieldType == long.class)
                {
                    typeCode = 4;
                }
                else if (fieldType == float.class)
                {
                    typeCode = 5;
                }
                else if (fieldType == double.class)
                {
                    typeCode = 6;
                }
                else if (fieldType == byte[].class)
                {
                    typeCode = 7;
                }
                else
                {
                    throw new IllegalArgumentException("Unsupported field type for column: " + fieldType.getName());
                }

                out.add(new ColumnInfo(columnAnnotation.value(), typeCode, columnAnnotation.indexed(), columnAnnotation.unique(),
                        columnAnnotation.fullText(), columnAnnotation.defaultValue(), columnAnnotation.visible(), field, order));
            }
        }
    }
}
