package javax.bluetooth;

/**
 * Stand-in for the JSR-82 (Java APIs for Bluetooth) class of the same name, which no registry
 * serves. It is here so that the game's probe, Class.forName("javax.bluetooth.LocalDevice"),
 * finds the API.
 */
public class LocalDevice {
}
