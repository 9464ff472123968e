/*
 * Supplies category names to a list, one row per Category, inflating rows from the app-scoped
 * inflater. addItems replaces the whole content with a copy of the given list instead of
 * appending, while addItem and clear act on the current copy. Rows are reused through a ViewHolder
 * kept in each view's tag, so each cell is looked up once per inflated view.
 */
package de.cyvovo.medpex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Category;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryListViewAdapter extends BaseAdapter {

    private List<Category> subcategories;
    private final LayoutInflater mInflater;

    public CategoryListViewAdapter(Context context) {
        subcategories = new ArrayList<Category>();
        // The inflater is not activity scoped!
        mInflater = ContextUtils.getAppScopeInflater(context);
    }

    public void addItem(Category item) {
        subcategories.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<Category> subcategories) {
        // Copying means later changes to the caller's list do not show here, and clear never
        // empties the caller's list.
        this.subcategories = new ArrayList<Category>(subcategories);
        notifyDataSetChanged();
    }

    public void clear() {
        subcategories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subcategories.size();
    }

    @Override
    public Category getItem(int position) {
        return subcategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh view gets its holder stored as the tag; a recycled view returns it below without
        // another findViewById.
        if (convertView == null) {
            // Inflate the resource create new views
            convertView = mInflater.inflate(R.layout.row_category, null);

            holder = new ViewHolder();
            holder.categoryName = (TextView)convertView.findViewById(R.id.textViewCategoryRow);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        Category category = subcategories.get(position);
        holder.categoryName.setText(category.getName());

        return convertView;
    }

    public static class ViewHolder {
        public TextView categoryName;
    }
}
