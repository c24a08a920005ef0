package javax.microedition.m3g;

/**
 * Stand-in for the JSR-184 M3G API class of the same name (no registry serves M3G): a plain
 * scene-graph node. It holds no geometry; Graphics3D draws nothing for it.
 */
public class Node {

}
