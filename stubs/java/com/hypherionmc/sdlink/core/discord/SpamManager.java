// Stand-in for Simple Discord Link's spam manager: counts repeats of a key and blocks floods.
package com.hypherionmc.sdlink.core.discord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpamManager {
    /**
     * A key seen more than 3 times within 10 seconds is blocked until older sightings age out.
     */
    private static final long windowMs = 10_000L;
    private static final int maxRepeats = 3;

    private final Map<String, List<Long>> seen = new HashMap<>();

    public void receiveMessage(String key) {
        long now = System.currentTimeMillis();
        seen.values().forEach(times -> times.removeIf(time -> now - time >= windowMs));
        seen.values().removeIf(List::isEmpty);
        seen.computeIfAbsent(key, ignored -> new ArrayList<>()).add(now);
    }

    public boolean isBlocked(String key) {
        long now = System.currentTimeMillis();
        List<Long> times = seen.get(key);
        return times != null && times.stream().filter(time -> now - time < windowMs).count() > maxRepeats;
    }
}
