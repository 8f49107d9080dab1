/*
 * A two-argument function over untyped objects.
 */
package unnamed;

public interface TwoArgLambda {
    Object invoke(Object first, Object second);
}
