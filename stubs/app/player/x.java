package app.player;

/* Stand-in for the media player library (not served on Maven Central): the load control. */
public class x {
}
