// A layer of a SpriteList
public final class Layer {
}
