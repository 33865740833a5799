package android.databinding;

/**
 * The app's binding component. Every binding adapter this module uses is static, so it has no
 * getters.
 */
public interface DataBindingComponent {
}
