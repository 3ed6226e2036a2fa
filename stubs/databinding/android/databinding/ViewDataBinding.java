package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (the runtime is not served here): the
 * base of the generated binding classes. It finds the views of an inflated layout by id (and the
 * roots of included layouts by their "layout/NAME_0" tag, or else by the include's id, the one id
 * the binding does not list), keeps the binding on its root view, and runs executeBindings on the
 * root's next frame after a rebind is requested.
 */
public abstract class ViewDataBinding {
    private static final Map<View, ViewDataBinding> ROOT_BINDINGS = new WeakHashMap<>();

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mRoot.post(mRebindRunnable);
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.mContainingBinding = this;
        }
    }

    protected void setRootTag(View view) {
        synchronized (ROOT_BINDINGS) {
            ROOT_BINDINGS.put(view, this);
        }
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (ROOT_BINDINGS) {
            return view == null ? null : ROOT_BINDINGS.get(view);
        }
    }

    protected static ViewDataBinding bind(DataBindingComponent bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(bindingComponent, view, layoutId);
    }

    /**
     * Slot 0 is the root; the views whose ids are in viewsWithIds fill their slots; an included
     * layout under the view of slot i fills its slot with the binding of its root.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(bindingComponent, root, bindings, includes, viewsWithIds, 0);
        return bindings;
    }

    private static void mapViews(DataBindingComponent component, View view, Object[] bindings,
                                 IncludedLayouts includes, SparseIntArray viewsWithIds, int includeOwner) {
        if (view != bindings[0]) {
            Object tag = view.getTag();
            if (includes != null && tag instanceof String && ((String) tag).startsWith("layout/")) {
                String name = ((String) tag).substring(7, ((String) tag).lastIndexOf('_'));
                int[] slot = includes.find(includeOwner, name);
                if (slot != null && bindings[slot[0]] == null) {
                    bindings[slot[0]] = bind(component, view, slot[1]);
                    return;
                }
            }
            int id = view.getId();
            int index = viewsWithIds == null || id == View.NO_ID ? -1 : viewsWithIds.get(id, -1);
            if (index >= 0) {
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
            } else if (includes != null && id != View.NO_ID) {
                // A layout written without the compiler's tags: an included layout's root is the
                // view that carries the include's id, the one id the binding does not list.
                int[] slot = includes.findUnfilled(includeOwner, bindings);
                if (slot != null) {
                    bindings[slot[0]] = bind(component, view, slot[1]);
                    return;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int owner = indexOf(bindings, view, includeOwner);
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(component, group.getChildAt(i), bindings, includes, viewsWithIds, owner);
            }
        }
    }

    private static int indexOf(Object[] bindings, View view, int fallback) {
        for (int i = 0; i < bindings.length; i++) {
            if (bindings[i] == view) {
                return i;
            }
        }
        return fallback;
    }

    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** The slot and layout id of the first include under the view of slot owner not yet bound. */
        int[] findUnfilled(int owner, Object[] bindings) {
            if (layouts[owner] == null) {
                return null;
            }
            for (int i = 0; i < layouts[owner].length; i++) {
                if (bindings[indexes[owner][i]] == null) {
                    return new int[]{indexes[owner][i], layoutIds[owner][i]};
                }
            }
            return null;
        }

        /** The slot and layout id of the include NAME under the view of slot owner, or null. */
        int[] find(int owner, String name) {
            if (layouts[owner] == null) {
                return null;
            }
            for (int i = 0; i < layouts[owner].length; i++) {
                if (layouts[owner][i].equals(name)) {
                    return new int[]{indexes[owner][i], layoutIds[owner][i]};
                }
            }
            return null;
        }
    }
}
