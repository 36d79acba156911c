package androidx.databinding;

/**
 * The app's binding component, written by hand as the data binding compiler would generate it:
 * no layout uses binding adapters with instance methods, so it has no getters.
 */
public interface DataBindingComponent {
}
