package common;

import com.fw.gps.rfhz.R;

/** The map icon of a device by its state, and the name of its heading. */
public class DeviceIconUtil {

    private static final int[] DIRECTIONS = {R.string.dir_north, R.string.dir_northeast, R.string.dir_east,
            R.string.dir_southeast, R.string.dir_south, R.string.dir_southwest, R.string.dir_west, R.string.dir_northwest};

    /** Status 0 moving, 1 stopped, anything else offline; the heading shows in the text. */
    public static int getIcon(int course, int status) {
        switch (status) {
            case 0:
                return R.drawable.device_moving;
            case 1:
                return R.drawable.device_stopped;
            default:
                return R.drawable.device_offline;
        }
    }

    /** The string id of the heading nearest to the course in degrees (0 north, 90 east). */
    public static int getDescriptionResId(int course) {
        return DIRECTIONS[(int) Math.round(((course % 360 + 360) % 360) / 45.0) % 8];
    }

    public static int getDirectionResId(int course) {
        return getDescriptionResId(course);
    }
}
