package m;

/** One temperature reading of a day. */
public class TempPoint {
    private String time;
    private String temp;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getTemp() { return temp; }
    public void setTemp(String temp) { this.temp = temp; }
}
