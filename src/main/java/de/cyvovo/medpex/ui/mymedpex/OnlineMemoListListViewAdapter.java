package de.cyvovo.medpex.ui.mymedpex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.greenrobot.utils.ContextUtils;

import java.text.NumberFormat;

/**
 * List adapter for {@link Cart}s from the web service
 *
 */
public class OnlineMemoListListViewAdapter extends BaseAdapter {

    /**
     * Owned by the adapter. addItems copies the entries of the given list into it, not the list
     * itself.
     */
    private final ArrayOfCart cartList = new ArrayOfCart();
    private final LayoutInflater mInflater;

    private final NumberFormat numberFormat;

    public OnlineMemoListListViewAdapter( Context context ) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = ContextUtils.getAppScopeInflater( context );

        // formatter
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits( 2 );
        numberFormat.setMinimumFractionDigits( 2 );
    }

    public void addItem( Cart item ) {
        cartList.add( item );
        notifyDataSetChanged();
    }

    public void clear() {
        cartList.clear();
        notifyDataSetChanged();
    }

    public void addItems( ArrayOfCart carts ) {
        cartList.addAll(carts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Cart getItem( int position ) {
        return cartList.get(position);
    }

    /**
     * Returns the internal list itself. Changes made through it bypass notifyDataSetChanged.
     */
    public ArrayOfCart getAllItems() {
        return cartList;
    }

    /**
     * The position serves as the id, so ids change after clear or reordering.
     */
    @Override
    public long getItemId( int position ) {
        // not used
        return position;
    }

    /**
     * Make a view to hold a MemoList.
     *
     * @param position    Position of item in the list
     * @param convertView View belonging to the list
     * @param parent      ViewGroup for the list items
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        // Inflate the layout for the row
        View view = mInflater.inflate( R.layout.row_memolist_online, null );

        // get the MemoPad and the interface elements
        Cart item = getItem( position );

        TextView name = (TextView) view.findViewById( R.id.textViewName );
        String memopadName = item.name;
        // A null or empty name hides both the name label and its value.
        if ( memopadName != null && !memopadName.isEmpty() ) {
            // send data to interface elements
            name.setText( memopadName );
        } else {
            TextView nameTitle = (TextView) view.findViewById( R.id.textViewNameTitle );
            nameTitle.setVisibility( View.GONE );
            name.setVisibility( View.GONE );
        }

        TextView orderNumber = (TextView) view.findViewById( R.id.textViewOrderNumber );
        // The date is shown in the order-number view, and the separate date row is hidden.
        orderNumber.setText( item.date );
        TextView dateTitle = (TextView) view.findViewById( R.id.textViewDateTitle );
        dateTitle.setVisibility( View.GONE );
        TextView date = (TextView) view.findViewById( R.id.textViewDate );
        date.setVisibility( View.GONE );

        return view;
    }
}
