/*
 * Exposes one static, insertion-ordered map of download events through two aliases: the raw
 * entries map and the typed events view. A write through either is seen by the other and by
 * getEntries.
 */
package app.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.download.event.DownloadEvent;
import app.download.event.ProgressDownloadEvent;
import app.download.event.StartDownloadEvent;
import app.download.event.PauseDownloadEvent;

public final class Registry {

    /**
     * Sole instance, because the constructor is private.
     */
    public static final Registry instance = new Registry();

    private static final Map entries = new LinkedHashMap<>();

    /**
     * The shared map, keyed by download URL, with the last event heard for each.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, DownloadEvent> events = entries;

    private Registry() {
    }

    public final Map getEntries() {
        return entries;
    }

    public final int countSupportedEntries() {
        Map filtered = new LinkedHashMap<>();
        // Copies each entry whose value is a start, pause or progress event into a new map, then
        // returns its size, so an empty registry yields 0.
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            Object s = entry.getValue();
            if (s instanceof StartDownloadEvent || s instanceof PauseDownloadEvent || s instanceof ProgressDownloadEvent) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered.size();
    }
}
