package c.d.b.b.e.a;

/* Stand-in for the mobile ads service (not served on Maven Central): the initialization status when the service cannot report one. */
public class dl2 {
    public final cl2 manager;

    public dl2(cl2 manager) {
        this.manager = manager;
    }
}
