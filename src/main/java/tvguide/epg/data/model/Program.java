/*
 * Immutable programme value with a half-open time span from start to end, plus helpers for
 * duration, progress and containment.
 */
package tvguide.epg.data.model;

/**
 * One programme of a TV guide channel; times are epoch milliseconds.
 */
public class Program {

    private final String title;
    private final long startTime;
    private final long endTime;

    public Program(String title, long startTime, long endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    /**
     * Milliseconds of the programme gone by at now, kept within 0..max.
     */
    public int getProgress(long now, int max) {
        // Clamps before the int cast, so the result always fits 0..max. For example, start 1000,
        // now 1500 and max 100 give 100, and now 900 gives 0.
        return (int) Math.max(0, Math.min(max, now - startTime));
    }

    public boolean contains(long time) {
        // The end is excluded, so at a boundary only the next programme contains the time.
        return startTime <= time && time < endTime;
    }

    @Override
    public String toString() {
        return "Program{" + title + ", " + startTime + ".." + endTime + '}';
    }
}
