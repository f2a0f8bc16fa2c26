/*
 * Closes the owning ProtocolView by dismissing its fragment; the owner field is package-visible so
 * RealNameCallback can reach the view through it.
 */
package prj.iyinghun.platform.sdk.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    ProtocolView owner;

    DismissClickListener(ProtocolView owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.fragment.dismiss();
    }
}
