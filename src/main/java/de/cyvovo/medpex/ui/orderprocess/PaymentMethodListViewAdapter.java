/*
 * Shows each payment setting as a row with its owner, description and an icon chosen by payment
 * type, and grays out and blocks the unavailable ones. setItems swaps in a whole list and clear
 * empties it, and both call notifyDataSetChanged so the attached list view redraws from getCount
 * and getView.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.greenrobot.utils.ContextUtils;

public class PaymentMethodListViewAdapter extends BaseAdapter
{
    /**
     * Starts as an empty list, so getCount returns 0 before setItems is called; after setItems it
     * is the caller's own list object, so clear() and getItems() act on that same list.
     */
    private ArrayOfPaymentSetting settings = new ArrayOfPaymentSetting();

    private final LayoutInflater mInflater;

    public PaymentMethodListViewAdapter(Context context)
    {
        super();
        mInflater = ContextUtils.getAppScopeInflater(context);
    }

    public void clear()
    {
        settings.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayOfPaymentSetting items)
    {
        this.settings = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return settings.size();
    }

    @Override
    public PaymentSetting getItem(int i)
    {
        return settings.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the position itself, so after the list changes the same id can name a
        // different setting.
        return i;
    }

    public ArrayOfPaymentSetting getItems()
    {
        return settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call instead of reusing convertView, so the gray text,
        // info text and touch listener set for an unavailable method never carry over to the row
        // of an available one.
        View view = mInflater.inflate(R.layout.row_payment, null);
        PaymentSetting p = settings.get(position);

        TextView title = (TextView) view.findViewById(R.id.textViewTitles);
        title.setText(p.owner);

        TextView description = (TextView) view.findViewById(R.id.textViewDescriptions);
        description.setText(p.description);

        TextView infoText = (TextView) view.findViewById(R.id.textViewInfo);

        ImageView payIcon = (ImageView) view.findViewById(R.id.imageViewPayment);

        String paymentType = p.paymentType;
        // Matching is exact and case-sensitive, so a value such as "cash" or any unlisted type
        // falls through to the last branch and the row shows no icon.
        if(paymentType.equals("Cash"))
            payIcon.setImageResource(R.drawable.ic_pay_ondelivery);
        else if(paymentType.equals("Prepayment"))
            payIcon.setImageResource(R.drawable.ic_pay_prepay);
        else if(paymentType.equals("PayPal"))
            payIcon.setImageResource(R.drawable.ic_pay_paypal);
        else if(paymentType.equals("Invoice"))
            payIcon.setImageResource(R.drawable.ic_pay_invoice);
        else if(paymentType.equals("Debit"))
            payIcon.setImageResource(R.drawable.ic_pay_debit);
        else if(paymentType.equals("CreditCard"))
            payIcon.setImageResource(R.drawable.ic_pay_creditcard);
        else
            payIcon.setImageBitmap(null);

        if(!p.available)
        {
            title.setTextColor(Color.GRAY);
            description.setTextColor(Color.GRAY);

            // Without a decline reason the info text keeps whatever the row layout sets.
            if(p.declineReason != null)
                infoText.setText(p.declineReason);

            // swallow touches so unavailable payment methods cannot be selected
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            });
        }

        return view;
    }
}
