/*
 * Base for list adapters that hold a context, its inflater and a list supplied by the caller.
 * getView passes every request straight to the subclass's bindView, and item ids are simply
 * positions.
 */
package find.com.findyou.findyou.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

/**
 * 列表适配器基类：子类只需实现 bindView。不使用 convertView 的 tag，留给子类。
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Protected so subclasses can read and replace it directly; it starts as the same list object
     * the caller passed in.
     */
    protected List<E> list;

    public BaseListAdapter(Context context, List<E> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public List<E> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // The list may be null, e.g. an empty local table read through xUtils.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * Shows a short toast using the adapter's context.
     */
    public void ShowToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
