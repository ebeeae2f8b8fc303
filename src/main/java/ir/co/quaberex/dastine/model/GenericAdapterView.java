package ir.co.quaberex.dastine.model;

/**
 * A row view of GenericRecyclerAdapter: onBind shows the row's data at its position, with the
 * section's extra object.
 */
public interface GenericAdapterView<T> {
    void onBind(T data, int position, Object extra);
}
