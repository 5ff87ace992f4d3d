/*
 * Holds the state of one transfer slot as plain fields. TransferTask reads path, remotePath,
 * direction and byteSize, and writes position, progress, finished, retry, claimed and
 * lastAttemptTime. reset sets every field back to its default so the slot can be reused.
 */
package jp.zalvilio.padChallenge;

/**
 * One transfer slot of TransferManager. The manager's lock guards every field.
 */
class TransferItem {

    boolean inUse;

    boolean finished;

    boolean retry;

    boolean claimed;

    String path;

    String remotePath;

    /**
     * Total bytes of the transfer, used as the divisor when TransferTask.copy works out progress.
     */
    int byteSize;

    int length;

    int position;

    int size;

    int direction;

    int slotId;

    int state;

    double lastAttemptTime;

    float progress;

    public void reset() {
        this.inUse = false;
        this.finished = false;
        this.retry = false;
        this.claimed = false;
        this.path = null;
        this.remotePath = null;
        this.byteSize = 0;
        this.length = 0;
        this.position = 0;
        this.size = 0;
        this.direction = 0;
        this.slotId = 0;
        this.state = 0;
        this.lastAttemptTime = 0.0;
        this.progress = 0.0f;
    }
}
