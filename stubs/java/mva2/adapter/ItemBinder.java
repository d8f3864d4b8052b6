// Stand-in for mva2 MultiViewAdapter (not served here): makes and fills the rows of one item type.
package mva2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemBinder<M, VH extends ItemViewHolder<M>> {

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, M item);

    /** true when this binder draws the given item. */
    public abstract boolean canBindData(Object item);

    /** Inflates a row layout into the list without attaching it. */
    protected View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
