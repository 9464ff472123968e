/*
 * Lists shipping methods, each row showing the name followed by its cost, with a description
 * below. The adapter owns its list: addItems copies entries in and clear empties it, both
 * triggering a redraw, and ShippingFragment calls clear before addItems so each answer replaces
 * the rows.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.greenrobot.utils.ContextUtils;

import java.text.NumberFormat;

public class ShippingListViewAdapter extends BaseAdapter
{
    private final ArrayOfMailingType mailingTypes = new ArrayOfMailingType();
    private final LayoutInflater mInflater;
    private final String shippingPrice;
    private final NumberFormat numberFormat;

    public ShippingListViewAdapter(Context context)
    {
        super();
        mInflater = ContextUtils.getAppScopeInflater(context);
        shippingPrice = context.getString(R.string.shipping_price);
        numberFormat = NumberFormat.getInstance();
        // Fixed at two fraction digits, so a cost of 4.5 formats as "4.50" and 3 as "3.00", with
        // the decimal separator of the default locale.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
    }

    public void addItem(MailingType item)
    {
        mailingTypes.add(item);
        notifyDataSetChanged();
    }

    public void clear()
    {
        mailingTypes.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayOfMailingType items)
    {
        mailingTypes.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mailingTypes.size();
    }

    @Override
    public MailingType getItem(int i)
    {
        // Positions here exclude the list view's header row, which is why ShippingFragment passes
        // position minus one.
        return mailingTypes.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    public ArrayOfMailingType getItems()
    {
        return mailingTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = mInflater.inflate(R.layout.row_shipping, null);

        MailingType mt = mailingTypes.get(position);
        TextView title = (TextView) view.findViewById(R.id.textViewTitles);

        // The shipping_price string serves as a format pattern whose one argument is the already
        // formatted cost, and the result is appended directly after the name.
        title.setText(mt.name + String.format(shippingPrice, numberFormat.format(mt.costs)));

        TextView description = (TextView) view.findViewById(R.id.textViewDescriptions);
        description.setText(mt.description);
        return view;
    }
}
