/*
 * Drawer screen that hosts the QR code scanner; newIntent builds the explicit intent that opens
 * it.
 */
package co.galbelor.app.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.DrawerActivity;

public class QRCodeActivity extends DrawerActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, QRCodeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, so a restored fragment and its state are
        // kept. The title is set on every creation.
        if (savedInstanceState == null) {
            // Go to QR code scanner by default
            replaceFragment(QRCodeFragment.newInstance());
        }
        setTitleHtml(getString(R.string.QR_CODE_SCANNER));
    }

}
