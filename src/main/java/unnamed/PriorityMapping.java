/*
 * Two-way lookup between Priority constants and ints, built once in a static block; the HashMap is
 * filled by hand and the SparseArray is derived from it, so both hold the same three pairs.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Utility class for handling conversions between {@link Priority}s and their
 * integer values.
 */
public abstract class PriorityMapping {

  public static final SparseArray<Priority> priorityByValue;
  public static final HashMap<Priority, Integer> valueByPriority;

  static {
    priorityByValue = new SparseArray<>();
    valueByPriority = new HashMap<>();

    valueByPriority.put(Priority.DEFAULT, 0);
    valueByPriority.put(Priority.VERY_LOW, 1);
    valueByPriority.put(Priority.HIGHEST, 2);

    // HashMap iteration order is not sorted, but SparseArray.append falls back to an ordinary
    // insert when a key is lower than the last one.
    for (Priority priority : valueByPriority.keySet()) {
      priorityByValue.append(valueByPriority.get(priority), priority);
    }
  }

  public static int priorityToValue(Priority priority) {
    Integer value = valueByPriority.get(priority);
    if (value == null) {
      ErrorReporter.reportMissingValue(priority, "PriorityMapping is missing known Priority value ");
      // An unmapped priority is reported and then mapped to 0, the same value as DEFAULT.
      return 0;
    }

    return value;
  }

  public static Priority valueToPriority(int value) {
    Priority priority = priorityByValue.get(value);
    if (priority == null) {
      ErrorReporter.reportError("Unknown Priority for value " + value);
      // An unknown value such as 5 is reported and returns null, so callers must handle null.
      return null;
    }

    return priority;
  }
}
