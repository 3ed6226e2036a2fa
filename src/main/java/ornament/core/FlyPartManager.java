package ornament.core;

import ornament.widget.OrnamentFlyView;

/**
 * 座驾部件加载: counts the parts of the fly ornament being shown and starts its view once the last
 * part has been added. Only the most recently registered ornament is tracked.
 */
public class FlyPartManager {
    private int ornamentId;
    private int remaining;
    private boolean cached;
    private OrnamentFlyView view;

    public synchronized void registerFly(int partCount, int ornamentId, OrnamentFlyView view) {
        this.ornamentId = ornamentId;
        this.remaining = partCount;
        this.cached = false;
        this.view = view;
    }

    /**
     * One part has been downloaded, found on disk, or given up.
     */
    public synchronized void finishPart(int ornamentId) {
        if (ornamentId == this.ornamentId && remaining > 0) {
            remaining--;
        }
    }

    /**
     * At least one part of this ornament is on disk.
     */
    public synchronized void markCached(int ornamentId) {
        if (ornamentId == this.ornamentId) {
            cached = true;
        }
    }

    /**
     * Called after a part was added to the view; when no part is left to wait for, the view starts
     * and the ornament is no longer tracked.
     */
    public void releaseFly(int ornamentId) {
        final OrnamentFlyView flyView;
        synchronized (this) {
            if (ornamentId != this.ornamentId || remaining > 0 || !cached || view == null) {
                return;
            }
            flyView = view;
            view = null;
            this.ornamentId = 0;
        }
        flyView.post(flyView::startParticles);
    }

    public synchronized int getRemaining() {
        return remaining;
    }
}
