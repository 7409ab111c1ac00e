package m;

/** One warning of the warning list. */
public class WarnMessage {
    public int id;
    public String createDate;
    public String deviceDate;
    public String name;
    public String warn;
    public boolean read;
}
