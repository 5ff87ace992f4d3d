/*
 * Runs one transfer on its own thread against the URL in item.remotePath. All shared state is
 * changed while holding the manager's monitor: the inFlight count and the item's progress,
 * completion and retry fields. setItem must be called before start. Success marks the item
 * finished. An IOException rewinds the item and marks it for retry.
 */
package jp.zalvilio.padChallenge;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Moves one item's file between the device and the game's server: direction 0 downloads
 * remotePath into path, direction 1 uploads path to remotePath with PUT. A failed item goes back
 * to the manager for another try.
 */
class TransferTask extends Thread {

    /**
     * Its monitor guards both manager.inFlight and every field this thread writes on the item.
     */
    TransferManager manager;

    TransferItem item;

    TransferTask(TransferManager manager) {
        super();
        this.manager = manager;
    }

    public void setItem(TransferItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        synchronized (manager) {
            // Counted before any network work, and always decremented in the outer finally, so the
            // count stays balanced on success, on IOException and on unchecked exceptions.
            ++manager.inFlight;
        }
        try {
            // openConnection does not connect; the request goes out at getOutputStream or
            // getResponseCode.
            HttpURLConnection connection = (HttpURLConnection) new URL(item.remotePath).openConnection();
            try {
                if (item.direction == 1) {
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    // The body is written before the status is read, because reading the response
                    // first would send the PUT without its body.
                    try (InputStream in = new FileInputStream(item.path);
                         OutputStream out = connection.getOutputStream()) {
                        copy(in, out);
                    }
                    checkStatus(connection);
                } else {
                    // The status is checked before the FileOutputStream is created, so an error
                    // response leaves any existing file at path unchanged.
                    checkStatus(connection);
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(item.path)) {
                        copy(in, out);
                    }
                }
            } finally {
                // Runs even when checkStatus or the copy throws.
                connection.disconnect();
            }
            synchronized (manager) {
                item.finished = true;
                item.progress = 1.0f;
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (manager) {
                item.retry = true;
                item.claimed = false;
                item.position = 0;
                item.progress = 0.0f;
                item.lastAttemptTime = manager.nowSeconds();
            }
        } finally {
            synchronized (manager) {
                --manager.inFlight;
            }
        }
    }

    private void checkStatus(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Statuses below 400, such as 2xx and 3xx, count as success.
        if (status >= 400) {
            throw new IOException("HTTP " + status + " for " + item.remotePath);
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            synchronized (manager) {
                item.position += n;
                // Example: with byteSize 20000, two 8192-byte reads give 16384 / 20000 = 0.8192,
                // and a third read gives 24576 and is clamped to 1.0. With byteSize 0, position is
                // above 0 here, so the division is +Infinity and the result clamps to 1.0.
                item.progress = Math.min(1.0f, (float) item.position / item.byteSize);
            }
        }
    }
}
