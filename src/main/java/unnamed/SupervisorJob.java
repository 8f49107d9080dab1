package unnamed;

/** A job whose children fail alone: one failed body does not cancel the others. */
public final class SupervisorJob extends ParentJob {
}
