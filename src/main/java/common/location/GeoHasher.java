/*
 * Encodes a latitude/longitude pair as a 10-character geohash. It repeatedly halves the longitude
 * and latitude intervals, alternating between them and starting with longitude, and packs each run
 * of 5 resulting bits into one base-32 character. A static initializer fills the
 * character-to-index map and fixes the precision and bit masks before encode can run.
 */
package common.location;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description: 地理位置Hash算法
 * </p>
 */
public class GeoHasher {
    /**
     * 编码配置
     */
    private static char[] BASE32 = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /**
     * Maps each base-32 character back to its index; filled in the static block.
     */
    private static final Map<Character, Integer> CHAR_INDEX = new HashMap<>();

    private static int PRECISION;

    private static int[] BITS;

    static {
        int length = BASE32.length;
        for (int i = 0; i < length; i++) {
            CHAR_INDEX.put(BASE32[i], i);
        }

        /* 设置 hash长度 */
        PRECISION = 10;
        // Masks for the five bits of one character, most significant first, so the first halving
        // inside a character decides bit 16.
        BITS = new int[]{16, 8, 4, 2, 1};
    }

    /**
     * 经纬度Geohash编码
     *
     * @param latitude  纬度坐标：-90 ~ 90
     * @param longitude 经度坐标：-180 ~ 180
     * @return result
     */
    public static String encode(double latitude, double longitude) {
        double[] latInterval = {-90.0, 90.0};
        double[] lonInterval = {-180.0, 180.0};

        StringBuilder geohash = new StringBuilder();
        boolean isEven = true;

        int bit = 0, ch = 0;
        // Each character takes 5 halvings, so 10 characters take 50 halvings: 25 on longitude and
        // 25 on latitude.
        while (geohash.length() < PRECISION) {
            double mid;
            if (isEven) {
                mid = (lonInterval[0] + lonInterval[1]) / 2;
                // A value equal to mid goes to the lower half and leaves the bit at 0; e.g.
                // longitude 0 on the first step, with mid 0, gives bit 0 and the interval -180..0.
                if (longitude > mid) {
                    ch |= BITS[bit];
                    lonInterval[0] = mid;
                } else {
                    lonInterval[1] = mid;
                }
            } else {
                mid = (latInterval[0] + latInterval[1]) / 2;
                if (latitude > mid) {
                    ch |= BITS[bit];
                    latInterval[0] = mid;
                } else {
                    latInterval[1] = mid;
                }
            }

            isEven = !isEven;

            // After the fifth bit (index 4) the accumulated value, 0 to 31, becomes one character
            // and the accumulator restarts from zero.
            if (bit < 4) {
                bit++;
            } else {
                geohash.append(BASE32[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return geohash.toString();
    }
}
