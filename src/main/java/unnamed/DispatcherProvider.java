package unnamed;

public abstract class DispatcherProvider {
    public static final Dispatcher defaultDispatcher = IoDispatcher.INSTANCE;
}
