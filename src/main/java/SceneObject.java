import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * SceneObject is the base of drawable 3D objects: a scene-graph node and the transform it is
 * drawn with.
 */
public class SceneObject {

    public Node node = new Node();
    public Transform transform = new Transform();

}// end class SceneObject
