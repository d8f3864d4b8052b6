// Stand-in for mva2 MultiViewAdapter (not served here): an ordered list of items shown by the
// adapter it is added to; every change redraws that adapter.
package mva2.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListSection<M> {

    private final List<M> items = new ArrayList<>();
    private MultiViewAdapter adapter;

    void attach(MultiViewAdapter adapter) {
        this.adapter = adapter;
    }

    public int size() {
        return items.size();
    }

    public M get(int index) {
        return items.get(index);
    }

    public void addAll(Collection<? extends M> newItems) {
        items.addAll(newItems);
        changed();
    }

    public void set(int index, M item) {
        items.set(index, item);
        changed();
    }

    public void remove(int index) {
        items.remove(index);
        changed();
    }

    private void changed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
