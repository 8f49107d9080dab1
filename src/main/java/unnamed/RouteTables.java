package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The routes for LAN bypass: together they cover the public address space and leave out the
 * local ranges (this network, private, shared, loopback, link-local, multicast and reserved).
 */
public abstract class RouteTables {
    private static final long[][] LOCAL_V4 = {
            {0x00000000L, 8}, {0x0A000000L, 8}, {0x64400000L, 10}, {0x7F000000L, 8},
            {0xA9FE0000L, 16}, {0xAC100000L, 12}, {0xC0A80000L, 16}, {0xE0000000L, 3}};

    public static final List<CidrRoute> IPV4_ROUTES = cover(0L, 0, new ArrayList<>());

    /** Global unicast, which leaves out unique-local, link-local, loopback and multicast. */
    public static final List<CidrRoute> IPV6_ROUTES = Arrays.asList(new CidrRoute("2000::", 3));

    /**
     * Each block falls into one of three cases. If it lies inside a local range, it is dropped. If
     * it holds the start of a local range, it is halved and both halves are recursed. Otherwise it
     * is added. Aligned CIDR blocks either nest or miss each other, so these cases cover every
     * overlap.
     */
    private static List<CidrRoute> cover(long base, int prefix, List<CidrRoute> out) {
        long size = 1L << (32 - prefix);
        for (long[] local : LOCAL_V4) {
            long localSize = 1L << (32 - local[1]);
            if (base >= local[0] && base + size <= local[0] + localSize) return out;
            if (local[0] >= base && local[0] < base + size) {
                cover(base, prefix + 1, out);
                return cover(base + size / 2, prefix + 1, out);
            }
        }
        out.add(new CidrRoute((base >> 24) + "." + (base >> 16 & 255) + "." + (base >> 8 & 255) + "." + (base & 255), prefix));
        return out;
    }
}
