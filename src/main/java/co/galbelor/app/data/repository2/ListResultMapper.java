package co.galbelor.app.data.repository2;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;

/**
 * Stateless single instance that returns the same list object.
 */
public final class ListResultMapper implements Function {

    public static final ListResultMapper INSTANCE = new ListResultMapper();

    private ListResultMapper() {}

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        return list;
    }
}
