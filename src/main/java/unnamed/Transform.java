/*
 * A one-argument function over untyped objects.
 */
package unnamed;

public interface Transform {
    Object transform(Object input);
}
