// Stand-in for the data-binding runtime's DataBindingUtil.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Inflates a data-binding layout and asks the app's mappers for the binding of it. */
public class DataBindingUtil {
    private static final List<DataBinderMapper> sMappers = collectMappers(new DataBinderMapperImpl());
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    /** The app's mapper and, once each, every mapper it depends on, directly or not. */
    private static List<DataBinderMapper> collectMappers(DataBinderMapper root) {
        List<DataBinderMapper> mappers = new ArrayList<>();
        Set<Class<?>> seen = new HashSet<>();
        List<DataBinderMapper> pending = new ArrayList<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            DataBinderMapper mapper = pending.remove(0);
            if (seen.add(mapper.getClass())) {
                mappers.add(mapper);
                pending.addAll(mapper.collectDependencies());
            }
        }
        return mappers;
    }

    static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        int childCount = parent == null ? 0 : parent.getChildCount();
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // inflate returned the parent: the layout's root is the child added last
            view = parent.getChildAt(childCount);
        }
        return bind(bindingComponent, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        for (DataBinderMapper mapper : sMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        throw new IllegalArgumentException("No data binding for layout " + layoutId);
    }
}
