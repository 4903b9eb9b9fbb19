/* Stand-in for the video player plugin's VideoPlayerCallbacks: events go out through the pending queue. */
package playercore;

import app.pending.PendingFileRequest;

public final class PlayerCallbacks {
    public final PendingFileRequest pendingRequest;

    public PlayerCallbacks(PendingFileRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }
}
