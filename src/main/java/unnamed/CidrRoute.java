package unnamed;

/** A pair: a route's address and prefix length, or a key and its value. */
public final class CidrRoute {
    public final Object address;
    public final Object prefix;

    public CidrRoute(Object address, Object prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return address + "/" + prefix;
    }
}
