package unnamed;

public abstract class BillingConfig {
    public static final int value = 0;
}
