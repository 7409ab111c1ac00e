package model;

/** One point of a temperature or oxygen chart: its place on the x axis and its value. */
public class TemperatureRecord {
    private float x;
    private float y;

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getIndex() { return getX(); }
    public void setIndex(float index) { setX(index); }
    public float getValue() { return getY(); }
    public void setValue(float value) { setY(value); }
}
