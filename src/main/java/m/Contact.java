package m;

/** One slot of the device's phone book. */
public class Contact {
    public int index;
    public String name;
    public String phone;
    public String avatar;
}
