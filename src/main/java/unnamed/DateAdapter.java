/*
 * Declares an abstract per-date conversion and holds one shared TypeAdapter built for Date.
 */
package unnamed;

import java.util.Date;

public abstract class DateAdapter {
    public static final TypeAdapter adapter = new TypeAdapter(Date.class);

    public DateAdapter(Class clazz) {
    }

    public abstract Date convertDate(Date date);
}
