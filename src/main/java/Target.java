// What a shot is aimed at; state 2 lets a shot held in the goal mouth go
public final class Target {

    /**
     * Target never changes this itself; its users read and set it.
     */
    int state;
}
