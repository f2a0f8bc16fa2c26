/*
 * Package-private holder linking a verify request to its owning ProtocolView.
 */
package prj.iyinghun.platform.sdk.ui;

/**
 * Holds the ProtocolView that a verify request belongs to; VerifyCallback reports through it.
 */
final class VerifyClickListener {
    ProtocolView owner;

    VerifyClickListener(ProtocolView owner) {
        this.owner = owner;
    }
}
