/*
 * Holds one health reading: a time string and three whole-number values, with plain accessors and
 * no range checks.
 */
package model;

/** One heart-rate and blood-pressure reading. */
public class DataItem {
    /**
     * Kept as text exactly as set; nothing here parses it.
     */
    private String time;
    private int diya;
    private int gaoya;
    private int maibo;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /** Diastolic pressure. */
    public int getDiya() { return diya; }
    public void setDiya(int diya) { this.diya = diya; }
    /** Systolic pressure. */
    public int getGaoya() { return gaoya; }
    public void setGaoya(int gaoya) { this.gaoya = gaoya; }
    /** Pulse. */
    public int getMaibo() { return maibo; }
    public void setMaibo(int maibo) { this.maibo = maibo; }
}
