package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Growable array supporting synchronous writes and asynchronous reads
 */
public final class GrowableAtomicArray {

  private volatile AtomicReferenceArray<Object>  array;

  /**
   * A start size of 0 works, because put grows to at least idx + 1.
   */
  public GrowableAtomicArray(int startSize) {
    this.array = new AtomicReferenceArray<>(startSize);
  }

  public final int size() {
    return array.length();
  }

  public final Object get(int idx) {
    AtomicReferenceArray<Object> array = this.array;
    // Reads beyond the end return null instead of throwing.
    if (idx < array.length())
      return array.get(idx);
    return null;
  }

  /**
   * Writes an entry, growing the array when the index is beyond its end.
   *
   * @param idx index to write to
   * @param entry entry to write
   */
  public final void put(int idx, Node entry) {
    // Writes must not run concurrently, but readers can always take either array snapshot.
    AtomicReferenceArray<Object> array = this.array;
    int size = array.length();

    if (idx < size) {
      array.set(idx, entry);
      return;
    }

    // For example, size 4 and idx 5 give max(6, 8) = 8, while size 0 and idx 3 give 4.
    int newSize = Math.max(idx + 1, 2 * size);
    AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newSize);

    for (int i = 0; i < size; ++i) {
      newArray.set(i, array.get(i));
    }

    newArray.set(idx, entry);

    // The new array is published only after it is fully copied, so readers never see a partial
    // copy.
    this.array = newArray;
  }
}
