/*
 * Runs a background dispatcher over a fixed array of transfer slots. allocateSlots builds the
 * slots, enqueueItem fills free ones, and the thread's loop claims pending items through
 * findPendingSlot and starts a TransferTask for each, waiting while four are in flight. updateRate
 * sums each item's progress, weighted by size, into a remaining figure in thousandths. It also
 * records an estimate of seconds left into an 8-entry ring that averageSpeed averages. Slot state
 * is shared with task threads and guarded by synchronized(this); the loop ends itself after more
 * than 600 seconds with no slots.
 */
package jp.zalvilio.padChallenge;

class TransferManager extends Thread {

    boolean running;

    AppDelegate appDelegate;

    /**
     * The updateRate result divided by 10 and rounded, stored on each pass that has slots.
     */
    int progressPercent;

    int slotCount;

    /**
     * The loop waits in 50 ms steps while this is 4 or more; pollLoop resets it to 0 when it
     * starts.
     */
    int inFlight;

    /**
     * The next write position in speedSamples. allocateSlots sets it to -1 so that the first
     * sample restarts the ring.
     */
    int sampleIndex;

    /**
     * Starts at 1000 after allocateSlots and becomes 0 once every in-use item is finished or no
     * slot is in use.
     */
    int remainingPermille;

    int activeItems;

    int sampleCount;

    int spare;

    int cursor;

    TransferItem[] slots;

    double startSeconds;

    double lastSampleTime;

    /**
     * An 8-entry ring of seconds-left estimates, filled by updateRate and averaged by
     * averageSpeed.
     */
    float[] speedSamples;

    double lastTickTime;

    TransferManager(AppDelegate app) {
        super();
        appDelegate = app;
        this.running = false;
    }
    /**
     * Resets the dispatch state, then polls until idle. Slots that allocateSlots made before the
     * thread got here are kept. Exceptions are printed and the loop carries on, so one failed
     * pass doesn't end the thread.
     */
    public void pollLoop() {
        synchronized (this) {
            this.inFlight = 0;
            this.progressPercent = 0;
            if (this.slots == null) {
                this.slotCount = 0;
                this.speedSamples = null;
            }
            this.running = true;
        }

        this.lastTickTime = nowSeconds();

        while (true) {
            try {
                // With no slots, each pass just sleeps 250 ms and checks the idle time.
                if (this.slotCount > 0) {
                    if (this.inFlight >= 4) {
                        Thread.sleep(50);
                    } else {
                        TransferItem item = this.findPendingSlot();
                        if (item != null) {
                            if (item.retry) {
                                // clear the retry flag and back off if the last attempt was under a second ago
                                synchronized (this) {
                                    item.retry = false;
                                }
                                // A lastAttemptTime of 0.0, as set by enqueueItem, means the item
                                // has never been tried, so it gets no back-off.
                                if (item.lastAttemptTime > 0.0) {
                                    double elapsed = nowSeconds() - item.lastAttemptTime;
                                    if (elapsed < 1.0) {
                                        Thread.sleep(3000);
                                    }
                                }
                            }
                            // Each claimed item gets its own task thread, and the 50 ms sleep
                            // spaces out the starts.
                            TransferTask task = new TransferTask(this);
                            task.setItem(item);
                            task.start();
                            Thread.sleep(50);
                        }
                    }
                    // With updateRate returning 750, this stores (int)(75.0 + 0.5) = 75.
                    this.progressPercent = (int)(this.updateRate() / 10.0f + 0.5f);
                    // Refreshing this on every pass that has slots means the idle check below
                    // counts only time spent with no slots.
                    this.lastTickTime = nowSeconds();
                    continue;
                }

                Thread.sleep(250);

                double idle = nowSeconds() - this.lastTickTime;
                // After this break the thread ends and running stays false; a finished Thread
                // cannot be started again.
                if (idle > 600.0) {
                    this.running = false;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any previous slots and resets every counter and the speed ring, so any items queued
     * earlier are dropped.
     */
    public void allocateSlots(int count) {
        synchronized (this) {
            if (this.slots != null) {
                this.releaseSlots();
            }
            this.slotCount = count;
            this.slots = new TransferItem[count];
            this.startSeconds = nowSeconds();
            this.lastSampleTime = this.startSeconds;
            this.sampleIndex = -1;
            this.sampleCount = 0;
            this.remainingPermille = 1000;
            this.activeItems = 0;
            this.cursor = 0;
            this.spare = 0;
            this.speedSamples = new float[8];
            int i = 0;
            for (i = 0; i < 8; ++i) {
                this.speedSamples[i] = 0.0f;
            }
            for (i = 0; i < this.slotCount; ++i) {
                TransferItem item = new TransferItem();
                this.slots[i] = item;
                item.reset();
            }
        }
    }

    /**
     * Fills the first slot not in use. When the slots are not allocated or all are in use, the
     * item is silently dropped.
     */
    public void enqueueItem(int slotId, int direction, String path, String remotePath,
                            int size, int offset, int length) {
        synchronized (this) {
            TransferItem[] items = this.slots;
            if (items == null) {
                return;
            }
            for (int i = 0; i < this.slotCount; ++i) {
                if (!items[i].inUse) {
                    TransferItem slot = items[i];
                    slot.inUse = true;
                    slot.path = new String(path);
                    slot.remotePath = new String(remotePath);
                    // updateRate weighs each item by byteSize, the item's size.
                    slot.byteSize = size;
                    slot.length = length;
                    slot.position = 0;
                    slot.size = size;
                    slot.direction = direction;
                    slot.slotId = slotId;
                    slot.state = 0;
                    slot.lastAttemptTime = 0.0;
                    ++this.activeItems;
                    return;
                }
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
    /**
     * Setting slots to null under the lock makes findPendingSlot return null and updateRate report
     * 0 from then on.
     */
    public void releaseSlots() {
        synchronized (this) {
            TransferItem[] items = this.slots;
            this.slots = null;
            this.slotCount = 0;
            if (items != null) {
                for (int i = 0; i < this.slotCount; ++i) {
                    items[i] = null;
                }
            }
        }
        System.gc();
    }

    /**
     * Marking an item as claimed hands each one to a single task. Items flagged for retry are
     * taken only when no other pending item is left.
     */
    public TransferItem findPendingSlot() {
        synchronized (this) {
            TransferItem[] items = this.slots;
            if (items == null) {
                return null;
            }
            // first pass: skip items flagged for retry
            for (int i = 0; i < this.slotCount; ++i) {
                if (items[i].inUse && !items[i].finished && !items[i].retry && !items[i].claimed) {
                    items[i].claimed = true;
                    return items[i];
                }
            }
            // second pass: accept items flagged for retry as well
            for (int i = 0; i < this.slotCount; ++i) {
                if (items[i].inUse && !items[i].finished && !items[i].claimed) {
                    items[i].claimed = true;
                    return items[i];
                }
            }
            return null;
        }
    }

    /**
     * Returns -1 when there are no samples; with samples of 30 and 20 it returns 25. The values
     * are seconds-left estimates, not byte rates.
     */
    public float averageSpeed() {
        if (this.sampleCount <= 0) {
            return -1.0f;
        }
        float total = 0.0f;
        for (int i = 0; i < this.sampleCount; ++i) {
            total += this.speedSamples[i];
        }
        return total / this.sampleCount;
    }

    public int getRatePercent() {
        // Rounds to the nearest percent: 755 gives (int)(75.5 + 0.5) = 76.
        return (int)(this.remainingPermille / 10.0f + 0.5f);
    }

    public float getRateFraction() {
        return this.remainingPermille / 1000.0f;
    }

    public int getActiveItems() {
        return this.activeItems;
    }
    /**
     * With two in-use items of 1000 bytes each, one finished and the other at progress 0.5,
     * doneBytes is 1500 of 2000 and the result is 1000 - 750 = 250.
     */
    public int updateRate() {
        synchronized (this) {
            TransferItem[] items = this.slots;
            if (items == null) {
                this.activeItems = 0;
                this.remainingPermille = 0;
                return this.remainingPermille;
            }
            int activeCount = 0;
            long doneBytes = 0;
            long totalBytes = 0;
            for (int i = 0; i < this.slotCount; ++i) {
                if (items[i].inUse) {
                    totalBytes += items[i].byteSize;
                    if (items[i].finished) {
                        doneBytes += items[i].byteSize;
                    } else {
                        ++activeCount;
                        doneBytes = (long) (doneBytes + items[i].byteSize * items[i].progress);
                    }
                }
            }
            this.activeItems = activeCount;
            if (totalBytes <= 0) {
                this.remainingPermille = 0;
                return this.remainingPermille;
            }
            this.remainingPermille = 1000 - (int)((float) doneBytes / totalBytes * 1000.0f + 0.5f);
            double now = nowSeconds();
            // Because nowSeconds returns whole seconds, a new sample is taken only once the value
            // has moved by at least 1.
            if (now - this.lastSampleTime > 0.5) {
                this.lastSampleTime = now;
                // With 500 bytes in 10 s the byte rate is 50 B/s, and the remaining 1500 bytes then
                // give 30, which is seconds left.
                float byteRate = (float) doneBytes / (float)(now - this.startSeconds);
                float speed = -1.0f;
                if (byteRate > 0.0f) {
                    speed = (totalBytes - doneBytes) / byteRate;
                }
                // A negative estimate, when nothing is done yet, restarts the ring, so the ring
                // then holds just this -1.
                if (speed < 0.0f || this.sampleIndex < 0) {
                    this.sampleIndex = 0;
                    this.sampleCount = 0;
                }
                this.speedSamples[this.sampleIndex++] = speed;
                if (this.sampleIndex >= 8) {
                    this.sampleIndex = 0;
                }
                ++this.sampleCount;
                if (this.sampleCount > 8) {
                    this.sampleCount = 8;
                }
            }
            return this.remainingPermille;
        }
    }
    // whole seconds since 2001-01-01 UTC
    double nowSeconds() {
        // The integer division drops the milliseconds before the offset is subtracted, so two
        // calls within the same second return equal values.
        return (System.currentTimeMillis() / 1000) - 978307200L;
    }
    @Override
    public void run() {
        this.pollLoop();
    }
}
