/*
 * An AbstractAdapter subclass that passes its Converter straight to the superclass constructor.
 */
package unnamed;

public final class FunctionBackedAdapter extends AbstractAdapter {

    public FunctionBackedAdapter(Converter function) {
        super(function);
    }
}
