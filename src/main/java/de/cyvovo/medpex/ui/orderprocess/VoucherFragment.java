/*
 * Lets the user send a voucher code to be checked against the current cart and reports the outcome
 * to the activity that started this screen. A send click starts an asynchronous check request, and
 * the answer comes back as a VoucherEvent on the main thread. The answer arrives only while the
 * fragment is resumed, since it is registered on the event bus from onResume to onPause. An
 * accepted voucher ends the screen with RESULT_OK plus the code and value, a rejected one shows
 * the server message, and the remove button ends it with RESULT_VOUCHER_REMOVED.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.greenrobot.event.EventBus;

import java.util.List;

public class VoucherFragment extends Fragment
{
    public static final String INTENT_VOUCHER_CODE = "voucherCode";
    public static final String INTENT_VOUCHER_VALUE = "voucherValue";
    /**
     * Set on each send and read when the answer arrives, so the code returned to the caller is the
     * one most recently sent.
     */
    private String voucherCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_voucher, null);

        final EditText input = (EditText) v.findViewById(R.id.editTextVoucherCode);
        Button buttonSendCode = (Button) v.findViewById(R.id.buttonSendCode);
        buttonSendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an empty field is refused; text made of spaces has a length above zero and
                // is sent as typed.
                if(input.getText() != null && input.getText().length() > 0)
                {
                    voucherCode = input.getText().toString();

                    Intent intent = getActivity().getIntent();
                    // The payment choice and collective-order flag come from the hosting
                    // activity's intent; without those extras they are null and false and are
                    // passed on as such.
                    PaymentSetting selectedPayment = (PaymentSetting) intent.getSerializableExtra("de.cyvovo.medpex.ui.mymedpex.selectedPayment");
                    boolean collectiveOrderCart = intent.getBooleanExtra("isCollectiveOrderCart", false);

                    List<CartListItem> medicaments = App.get().getCartManager().loadCart();
                    App.get().getRequestManager().requestAsyncCheckVoucher(voucherCode, medicaments, collectiveOrderCart, selectedPayment);
                }
                else
                {
                    AppUtils.showNoticeDialog(getFragmentManager(),
                            getString(R.string.error_generalTitle),
                            getString(R.string.voucher_errorMessage));
                }
            }
        });

        Button buttonRemoveCode = (Button) v.findViewById(R.id.buttonRemoveCode);
        buttonRemoveCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent data = new Intent();
                getActivity().setResult(VoucherActivity.RESULT_VOUCHER_REMOVED, data);
                getActivity().finish();
            }
        });
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.VoucherEvent event)
    {
        Status status = event.voucher.status;

        // Any status other than OK leaves the screen open and shows the server's message in a
        // notice dialog.
        if(status.code == Status.StatusCode.OK)
        {
            Intent data = new Intent();
            data.putExtra(INTENT_VOUCHER_CODE, voucherCode);
            data.putExtra(INTENT_VOUCHER_VALUE, event.voucher.value);

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        else
        {
            AppUtils.showNoticeDialog(getFragmentManager(), getString(R.string.error_generalTitle), status.message);
        }
    }
}
