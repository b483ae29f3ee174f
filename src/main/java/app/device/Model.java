package app.device;

import android.provider.BaseColumns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table and Column have runtime retention because TableInfo reads them through reflection.
 */
public abstract class Model
{

    /**
     * Annotation for table column
     * 
     * <pre>
     * &#064;Table(&quot;todos&quot;)
     * public class TodoNote extends Model {
     *     &#064;Column(&quot;title&quot;)
     *     private String title;
     *     &#064;Column(&quot;content&quot;)
     *     private String content;
     * }
     * </pre>
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(
    { ElementType.FIELD })
    public @interface Column
    {
        /**
         * The name of the column in the table
         */
        String value();
        

        /**
         * If the column should be indexed
         */
        boolean indexed() default false;

        /**
         * If the column should be unique
         */
        boolean unique() default false;
        
        /**
         * If the column has full text index
         */
        boolean fullText() default false;
        
        /**
         * if the column is visibility
         */
        boolean visible() default true;
        
        /**
         * The default value of the column
         */
        String defaultValue() default "";
    }

    /**
     * Annotation for table
     * 
     * <pre>
     * &#064;Table(&quot;todos&quot;)
     * public class TodoNote extends Model {
     *     &#064;Column(&quot;title&quot;)
     *     private String title;
     *     &#064;Column(&quot;content&quot;)
     *     private String content;
     * }
     * </pre>
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(
    { ElementType.TYPE })
    public @interface Table
    {
        /**
         * The name of the table
         */
        String value();
    }

    /**
     * Internal used for called back
     * 
     *             class to be called back
     */
    public interface ModelCallback<T extends Model>
    {
    }

    /**
     * The table's ID (i.e the primary key)
     */
    @Column(BaseColumns._ID)
    public long mId = 0;

    /**
     * Projection that selects only the _id column.
     */
    public static final String[] ID_PROJECTION = { BaseColumns._ID };

    // =============================================================================
    // Public methods
    // =============================================================================

    public void clear()
    {
        // Resets the id to the value a new instance starts with.
        mId = 0;
    }
}
