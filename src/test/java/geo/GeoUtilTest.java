package geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilTest {

    @Test
    public void distanceIsGreatCircleMetres() {
        assertEquals(111195, GeoUtil.getDistance(0, 0, 0, 1), 1);
        assertEquals(0, GeoUtil.getDistance(22.5, 114, 22.5, 114), 1e-9);
        assertEquals(20015087, GeoUtil.getDistance(0, 0, 0, 180), 1);
    }
}
