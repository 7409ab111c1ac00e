/*
 * A bag of public fields that callers read and write directly, with no accessors or checks. The
 * coordinates and speed are doubles, while course, stopMinutes and temp are text.
 */
package model;

/** A device's last position and state, as the monitoring and tracking maps read it. */
public class DeviceInfo {
    public int id;
    public String name;
    public String positionTime;
    public double lat;
    public double lng;
    public String course;
    public double speed;
    public int gpsType;
    public boolean isStop;
    public String stopMinutes;
    public int status;
    public String temp;
    public String statusText;
}
