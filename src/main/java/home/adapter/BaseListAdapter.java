/*
 * Base RecyclerView adapter that shows the data rows or, when the list is null or empty, a single
 * placeholder row whose type is kept in the viewType field. Subclasses supply the item layout and
 * bind the rows. Header, empty and footer rows use reserved type values and by default share one
 * empty layout. RecyclerView calls getItemCount and getItemViewType, then onCreateViewHolder into
 * newViewHolder, then onBindViewHolder into bindItemView, which hands data rows to bindItem.
 */
package home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    /**
     * Reserved types sit just below Integer.MAX_VALUE so they cannot clash with ordinary data
     * types. The default getDataViewType value, Integer.MAX_VALUE itself, stays distinct from all
     * three.
     */
    protected final int typeHeader = Integer.MAX_VALUE - 1;
    protected final int typeEmpty  = Integer.MAX_VALUE - 2;
    protected final int typeFooter = Integer.MAX_VALUE - 3;

    protected Context      context;
    protected List<T>      items;
    /**
     * Type of the placeholder row shown for empty data; -1 means no placeholder, which makes
     * getItemCount return 0.
     */
    protected int          viewType        = -1;
    protected int           emptyLayoutId   = -1;
    protected int          headerLayoutId  = -1;
    protected int           footerLayoutId  = -1;
    protected OnItemClickListener itemClickListener;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // These overridable getters run inside the constructor, before any subclass constructor
        // body, so overrides must not read subclass fields.
        emptyLayoutId = getEmptyLayout();
        footerLayoutId = getFooterLayout();
        headerLayoutId = getHeaderLayout();
        viewType = getHeaderViewType();
    }


    //公开创建ViewHolder方法
    public BaseListViewHolder newViewHolder(ViewGroup parent, int viewType) {
        if(viewType == typeHeader) {
            return new BaseListViewHolder(inflateLayout(parent, headerLayoutId));
        } else if (viewType == typeEmpty) {
            return new BaseListViewHolder(inflateLayout(parent, emptyLayoutId));
        } else if(viewType == typeFooter) {
            return new BaseListViewHolder(inflateLayout(parent, footerLayoutId));
        } else {
            // Any type other than the three reserved ones counts as a data row and is inflated
            // from getItemLayoutId.
            return new BaseListViewHolder(inflateItemLayout(parent, viewType));
        }
    }

    protected View inflateLayout(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    protected View inflateItemLayout(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
    }

    protected abstract int getItemLayoutId(int viewType);



    protected abstract void bindItem(BaseListViewHolder holder, int position);

    public void bindItemView(BaseListViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case typeFooter:
                bindFooter(holder, position);
                break;
            case typeEmpty:
                // Empty rows are routed to bindHeader too, so a subclass fills header and empty
                // placeholders in the same method.
                bindHeader(holder, position);
                break;
            case typeHeader:
                bindHeader(holder, position);
                break;
            default:
                // Reads getAdapterPosition at tap time rather than the bound position, so the
                // reported index stays current after inserts or removals shift the row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null) {
                            itemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
                bindItem(holder, position);
        }
    }


    protected int getEmptyLayout() {
        return R.layout.item_data_empty;
    }

    protected int getHeaderLayout() {
        return R.layout.item_data_empty;
    }

    protected int getFooterLayout() {
        return R.layout.item_data_empty;
    }

    protected int getHeaderViewType() {
        return typeHeader;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItemView((BaseListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return newViewHolder(parent, viewType);
    }

    //根据数据判断显示项
    @Override
    public int getItemCount() {
        // For example, no items with viewType typeEmpty gives 1 row, no items with viewType -1
        // gives 0, and five items give 5. A placeholder is never counted alongside data.
        if(isDataEmpty()) {
            //数据为空，而且没有emptyView，显示0个
            return (viewType != -1)? 1: 0;
        } else {
            //有数据,那么显示　数据个数
            return getDataCount();
        }
    }

    @Override
    public int getItemViewType(int position) {

        if(isDataEmpty() && position == 0) {
            return viewType;
        } else {
            // Also overwrites the viewType field with the data row type, so once data rows are
            // laid out the placeholder type is set again only by showEmptyState.
            viewType = getDataViewType(position);
            return viewType;
        }
    }

    //有数据的时候返回的数据个数
    protected int getDataCount() {
        return items.size();
    }

    //有数据的时候返回的类型
    protected int getDataViewType(int position) {
        return Integer.MAX_VALUE;
    }

    protected void bindHeader(BaseListViewHolder holder, int position) {

    }

    protected void bindFooter(BaseListViewHolder holder, int position) {

    }

    private boolean isDataEmpty() {
        // A null list counts as empty, so items may be null until data arrives.
        return items == null || items.size() <= 0;
    }

    //显示空的视图
    public void showEmptyState() {
        if(emptyLayoutId != -1) {
            if (!isDataEmpty()) {
                // Clears in place the list passed to the constructor, since items holds that same
                // reference.
                items.clear();
            }

            viewType = typeEmpty;
            notifyDataSetChanged();
        }
    }

//刷新
    public void refreshView() {
        notifyDataSetChanged();
    }

    //根据数据选择显示
    public void refresh() {
        if(isDataEmpty()) {
            showEmptyState();
        } else {
            refreshView();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }




}
