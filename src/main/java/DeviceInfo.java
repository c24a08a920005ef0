/**
 * DeviceInfo says whether the phone the race runs on can afford the sky backdrop and the tilt
 * view (isCapable).
 */
public final class DeviceInfo {

    /**
     * The heap a capable device has at least.
     */
    private static final long CAPABLE_MEMORY = 1024 * 1024;

    /**
     * True unless the quality setting is low-end or the heap is under 1 MB.
     */
    public static boolean isCapable() {
        return !Settings.isLowEnd() && Runtime.getRuntime().totalMemory() >= CAPABLE_MEMORY;
    }

}// end class DeviceInfo
