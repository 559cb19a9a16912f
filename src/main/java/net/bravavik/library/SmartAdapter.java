package net.bravavik.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses fill each row in rowBind. initBind runs whenever row 0 is bound, which can happen
 * more than once. The filter matches any word of getFilterText by prefix.
 */
public abstract class SmartAdapter<T> extends BaseAdapter implements Filterable
{

    private final int resource;

    private final LayoutInflater inflater; // We keep this swirling around since
    private int dropDownResource; // it saves time to re-use the same inflator
    // for the same adapter

    private List<T> data = new ArrayList<T>();

    private List<T> unfilteredData;

    // Guards data and unfilteredData, which the filter reads on its worker thread.
    private final Object lock = new Object();

    private SmartFilter filter;

    /**
     * Positions past the end and null items leave the view as it was passed in.
     */
    private void bindView(int position, View view)
    {
        if (position == 0) initBind();

        if (position < data.size())
        {
            T obj = data.get(position);

            if (obj != null)
            {
                rowBind(view, obj);
            }
        }
    }

    public abstract void rowBind(View view, T item);

    public abstract void initBind();

    public SmartAdapter(Context context, int resource)
    {
        this.dropDownResource = resource;
        this.resource = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the contents of the same list object, so the filter and the views keep their reference
     * to it. The next filter starts from the new data.
     */
    public void updateData(Collection<T> objects)
    {
        notifyDataSetInvalidated();
        synchronized (lock)
        {
            data.clear();
            data.addAll(objects);
            unfilteredData = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Text split on single spaces for prefix filtering; defaults to toString, so a null item would
     * throw.
     */
    public String getFilterText(T item)
    {
        return item.toString();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public T getItem(int position)
    {
        // Returns null past the end rather than throwing.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent, resource);
    }

    public void setDropDownViewResource(int resource)
    {
        this.dropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
    {
        View view;

        // Inflates only when there is no recycled view to reuse; a recycled view is rebound in
        // place.
        if (convertView == null)
        {
            view = inflater.inflate(resource, parent, false);
        }
        else
        {
            view = convertView;
        }

        bindView(position, view);

        return view;
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new SmartFilter();
        }
        return filter;

    }

    private class SmartFilter extends Filter
    {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {
            // Initiate our results object
            FilterResults results = new FilterResults();

            if (data != null)
            {
                final List<T> unfilteredData;

                synchronized (lock)
                {
                    if (SmartAdapter.this.unfilteredData == null)
                    {
                        // Snapshots the unfiltered list once; later filters start from it, not
                        // from data, which then holds a filter's results.
                        SmartAdapter.this.unfilteredData = new ArrayList<T>(data);
                    }

                    unfilteredData = new ArrayList<T>(SmartAdapter.this.unfilteredData);
                }

                // No prefix is sent to filter by so we're going to send back the original array
                if (prefix == null || prefix.length() == 0)
                {
                    results.values = unfilteredData;
                    results.count = unfilteredData.size();
                }
                else
                {
                    // Lowercasing both sides makes matching case-insensitive in the default
                    // locale.
                    String prefixString = prefix.toString().toLowerCase();

                    int count = unfilteredData.size();
                    final ArrayList<T> newValues = new ArrayList<T>(count);

                    for (int i = 0; i < count; i++)
                    {
                        final T item = unfilteredData.get(i);
                        if (item != null)
                        {
                            String[] valueStrings = getFilterText(item).split(" ");
                            for (int k = 0; k < valueStrings.length; k++)
                            {
                                final String valueText = valueStrings[k].toLowerCase();
                                // The break stops an item with several matching words from being
                                // added more than once.
                                if (valueText.startsWith(prefixString))
                                {
                                    newValues.add(item);
                                    break;
                                }
                            }
                        }

                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // NOTE: this function is *always* called from the UI thread.
            synchronized (lock)
            {
                data.clear();
                // Must follow the clear. results.values is a copy or a new list, never data
                // itself, so the clear does not empty it.
                List<T> objects = (List<T>) Casting.cast(results.values);
                data.addAll(objects);
            }
            notifyDataSetChanged();
        }
    }

}
