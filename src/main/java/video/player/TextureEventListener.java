/*
 * When the engine reports it is initialized, reads frame size, duration and rotation, queues a
 * VideoInfoEvent on the pending request, then flushes it. Rotation comes from the track format
 * only when the frame size is known and the surface producer does not handle crop and rotation
 * itself. Otherwise rotation stays at 1.
 */
package video.player;

import engine.PlayerApi;
import engine.PlayerEngine;

import java.util.ArrayList;
import java.util.Objects;

import media.FrameSize;
import media.TrackFormat;

import playercore.PlayerCallbacks;
import playercore.PlayerEventListener;
import playercore.VideoInfoEvent;

import app.pending.PendingFileRequest;

public final class TextureEventListener extends PlayerEventListener {
    /**
     * Set from the surface producer. When true, the track's rotation is ignored and 1 is always
     * used.
     */
    public final boolean handlesCropAndRotation;

    public TextureEventListener(PlayerApi player, PlayerCallbacks callbacks, boolean handlesCropAndRotation) {
        super(player, callbacks);
        this.handlesCropAndRotation = handlesCropAndRotation;
    }

    @Override // playercore.PlayerEventListener
    public final void reportInitialized() {
        int converted;
        int rotation;
        PlayerEngine playerEngine = (PlayerEngine) this.player;
        playerEngine.verifyAccess();
        FrameSize frameSize = playerEngine.frameSize;
        int width = frameSize.width;
        int height = frameSize.height;
        // A width or height of zero means no frame size yet, so the track format is never read.
        if (width != 0 && height != 0 && !this.handlesCropAndRotation) {
            playerEngine.verifyAccess();
            TrackFormat trackFormat = playerEngine.trackFormat;
            Objects.requireNonNull(trackFormat);
            int degrees = trackFormat.rotation;
            try {
                // A rotation value that RotationDegrees.fromDegrees rejects falls back to 1, the
                // same value as the else branch.
                converted = RotationDegrees.fromDegrees(degrees);
            } catch (IllegalArgumentException unused) {
                converted = 1;
            }
            rotation = converted;
        } else {
            rotation = 1;
        }
        long duration = playerEngine.getDuration();
        // The chosen rotation goes through RotationDegrees.toDegrees before the event stores it.
        int rotationCode = RotationDegrees.toDegrees(rotation);
        PendingFileRequest pendingFileRequest = this.callbacks.pendingRequest;
        VideoInfoEvent event = new VideoInfoEvent(duration, width, height, rotationCode);
        ((ArrayList) pendingFileRequest.pending).add(event);
        // The event is appended to the pending list first, so flush sees it together with anything
        // queued before.
        pendingFileRequest.flush();
    }
}
