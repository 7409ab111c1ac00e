package m;

/** One voice message or picture of a device chat. Type "1" is a voice, "2" a picture. */
public class VoiceItem {
    private String id;
    private String path;
    private String createTime;
    private String length;
    private boolean source;
    private int deviceId;
    private String type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getLength() { return length; }
    public void setLength(String length) { this.length = length; }
    /** True when the phone sent it, false when the device did. */
    public boolean isSource() { return source; }
    public void setSource(boolean source) { this.source = source; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
