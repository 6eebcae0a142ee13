/*
 * Stand-in for the Android support library's FragmentTransaction: the called members only, on the
 * platform android.app.FragmentTransaction.
 */
package android.support.v4.app;

/**
 * The library's transaction is abstract; this one passes each call to a platform transaction, with
 * the fragment wrapped in its Host.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, FragmentManager.Host.of(fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, FragmentManager.Host.of(fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commit() {
        return platform.commit();
    }
}
