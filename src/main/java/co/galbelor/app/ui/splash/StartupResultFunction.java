package co.galbelor.app.ui.splash;

import io.reactivex.rxjava3.functions.Function;

// Ignores the upstream value and emits the captured one.
public final class StartupResultFunction implements Function {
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
