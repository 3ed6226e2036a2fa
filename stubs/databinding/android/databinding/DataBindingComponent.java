package android.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (the runtime is not served here):
 * the per-binding set of binding adapters. The layouts of this app use none, so it has no
 * members.
 */
public interface DataBindingComponent {
}
