/*
 * Runnable that calls the holder owner's onUploadGameStart with the held activity and null game
 * info.
 */
package prj.iyinghun.platform.sdk.manager;

final class UploadStartTask implements Runnable {

    private InitHolder holder;

    UploadStartTask(InitHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.owner.onUploadGameStart(holder.activity, null);
    }
}
