package m;

/** One Wi-Fi fence of a device. */
public class FenceItem {
    public int wifiId;
    public String fenceName;
    public String mac;
    public String updateTime;
}
