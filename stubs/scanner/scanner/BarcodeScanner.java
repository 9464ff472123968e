package scanner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the camera barcode scanner, a device: its view is a plain black preview, and it reads the
 * code that is held up to it with present(code), as a scan of that code would. Call present on the main
 * thread.
 */
public class BarcodeScanner {

    public interface OnScanListener {
        void onScan(String code);
    }

    private static BarcodeScanner scanning;
    private static String presented;

    private final View view;
    private final OnScanListener listener;

    public BarcodeScanner(Context context, OnScanListener listener) {
        this.listener = listener;
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
    }

    /** Holds a code up to the camera: the scanner that is scanning reads it now, otherwise the next one to start. */
    public static void present(String code) {
        presented = code;
        if (scanning != null) {
            scanning.read();
        }
    }

    public View getView() {
        return view;
    }

    public void startScanning() {
        scanning = this;
        if (presented != null) {
            read();
        }
    }

    public void stopScanning() {
        if (scanning == this) {
            scanning = null;
        }
    }

    private void read() {
        String code = presented;
        presented = null;
        listener.onScan(code);
    }
}
