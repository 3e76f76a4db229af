package co.galbelor.app.ui.splash;

import g.a.r.d.e_2;

// Ignores the upstream value and emits the captured one.
public final class StartupResultFunction implements e_2 {
    public final Boolean value;

    /**
     * Null is stored as given and returned unchanged from apply.
     */
    public StartupResultFunction(Boolean value) {
        this.value = value;
    }

    @Override
    public final Object apply(Object input) {
        return value;
    }
}
