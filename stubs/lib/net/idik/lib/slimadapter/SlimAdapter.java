// Stand-in for the SlimAdapter library (not served by the registry): only what this app calls.
package net.idik.lib.slimadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of mixed objects: each item gets the layout and injector registered for its
 * class, the class being the type argument the injector was declared with.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector> injectors = new ArrayList<>();
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        Class<?> type = Object.class;
        for (Type t : injector.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                type = (Class<?>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
            }
        }
        types.add(type);
        layouts.add(layoutRes);
        injectors.add(injector);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The view type is the index of the first registration whose class the item is an instance of.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no injector registered for " + item.getClass().getName());
    }

    @Override
    public SlimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlimViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(SlimViewHolder holder, int position) {
        injectors.get(holder.getItemViewType()).onInject(data.get(position), holder);
    }

    static class SlimViewHolder extends RecyclerView.ViewHolder implements IViewInjector {
        private final SparseArray<View> views = new SparseArray<>();

        SlimViewHolder(View itemView) {
            super(itemView);
        }

        private View find(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        @Override
        public IViewInjector text(int id, CharSequence text) {
            ((TextView) find(id)).setText(text);
            return this;
        }

        @Override
        public IViewInjector image(int id, int res) {
            ((ImageView) find(id)).setImageResource(res);
            return this;
        }

        @Override
        public IViewInjector background(int id, int res) {
            find(id).setBackgroundResource(res);
            return this;
        }

        @Override
        public IViewInjector clicked(int id, View.OnClickListener listener) {
            find(id).setOnClickListener(listener);
            return this;
        }
    }
}
