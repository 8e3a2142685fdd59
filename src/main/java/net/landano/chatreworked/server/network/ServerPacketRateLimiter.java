package net.landano.chatreworked.server.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Per-player token buckets for client packets, used on the server thread only. A bucket starts
 * full, refills continuously and refuses an action that costs more than it holds.
 */
public final class ServerPacketRateLimiter {

    /**
     * Sends, edits and deletes together: a burst of 10, then 2 per second.
     */
    private static final Limit chatActions = new Limit(10, 2);
    /**
     * Image message starts: a burst of 5, then 1 every 2 seconds.
     */
    private static final Limit imageMessageStarts = new Limit(5, 0.5);
    /**
     * Full image requests: a burst of 40, then 4 per second. The viewer asks again once a second
     * while an image is missing.
     */
    private static final Limit fullImageRequests = new Limit(40, 4);
    /**
     * Full image bytes sent to one player: a burst of 80 MiB, more than the 64 MiB one image can
     * reach, then 1 MiB per second.
     */
    private static final Limit fullImageBytes = new Limit(80 * 1024 * 1024, 1024 * 1024);

    private ServerPacketRateLimiter() {
    }

    public static boolean allowChatAction(UUID playerId) {
        return chatActions.allow(playerId, 1);
    }

    public static boolean allowImageMessageStart(UUID playerId) {
        return imageMessageStarts.allow(playerId, 1);
    }

    public static boolean allowFullImageRequest(UUID playerId) {
        return fullImageRequests.allow(playerId, 1);
    }

    public static boolean allowFullImageTransfer(UUID playerId, long bytes) {
        return fullImageBytes.allow(playerId, bytes);
    }

    public static void removePlayer(UUID playerId) {
        chatActions.buckets.remove(playerId);
        imageMessageStarts.buckets.remove(playerId);
        fullImageRequests.buckets.remove(playerId);
        fullImageBytes.buckets.remove(playerId);
    }

    public static void clear() {
        chatActions.buckets.clear();
        imageMessageStarts.buckets.clear();
        fullImageRequests.buckets.clear();
        fullImageBytes.buckets.clear();
    }

    private static final class Limit {
        private final double capacity;
        private final double refillPerMs;
        /**
         * Each bucket holds its tokens and the time they were last counted.
         */
        private final Map<UUID, double[]> buckets = new HashMap<>();

        private Limit(double capacity, double refillPerSecond) {
            this.capacity = capacity;
            this.refillPerMs = refillPerSecond / 1000D;
        }

        private boolean allow(UUID playerId, double cost) {
            long now = System.currentTimeMillis();
            double[] bucket = buckets.computeIfAbsent(playerId, ignored -> new double[] {capacity, now});
            bucket[0] = Math.min(capacity, bucket[0] + (now - bucket[1]) * refillPerMs);
            bucket[1] = now;
            if (bucket[0] < cost) {
                return false;
            }
            bucket[0] -= cost;
            return true;
        }
    }
}
