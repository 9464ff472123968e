package de.cyvovo.medpex.ui.mymedpex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyvovo.medpex.R;

import java.util.List;

/**
 * Adapter over a list of MyMedpexFragment.Button, each shown as an icon and a text row. getItemId
 * returns 0 for every row, so rows are told apart only by position.
 */
public class MyMedpexListViewAdapter extends BaseAdapter {

    private final List<MyMedpexFragment.Button> buttons;
    private final LayoutInflater mInflater;

    public MyMedpexListViewAdapter( Context context, List<MyMedpexFragment.Button> buttons ) {
        super();
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The list is kept by reference, not copied. Changes made to it later by the caller show
        // only after notifyDataSetChanged.
        this.buttons = buttons;
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public MyMedpexFragment.Button getItem( int position ) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return buttons.get(position);
    }

    @Override
    public long getItemId( int position ) {
        // Not used
        return 0;
    }

    /**
     * Make a view to hold a button.
     *
     * @param position Position of item in the list
     * @param convertView View belonging to the list
     * @param parent ViewGroup for the list items
     *
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        // Inflate the layout for the row
        View view = mInflater.inflate( R.layout.row_mymedpex, null );

        // Get the icon image view and the text view
        ImageView icon = (ImageView) view.findViewById( R.id.imageViewMyMedpexRow );
        TextView text = (TextView) view.findViewById( R.id.textViewMyMedpexRow );

        // Get the data to display
        MyMedpexFragment.Button button = getItem(position);

        // send data to interface elements
        icon.setImageResource( button.getIcon() );
        text.setText( button.getText() );

        return view;
    }
}
