/*
 * Holds one chart point as two floats, its x position and its value, with plain accessors.
 */
package model;

/** One point of a temperature or oxygen chart: its place on the x axis and its value. */
public class TemperatureRecord {
    private float index;
    private float value;

    public float getIndex() { return index; }
    public void setIndex(float index) { this.index = index; }
    public float getValue() { return value; }
    public void setValue(float value) { this.value = value; }
}
