package app.cache.key;

import c.b.a.n.m;

import java.security.MessageDigest;

/**
 * Key that wraps an object; the object's string form is fed to the digest.
 */
public final class ObjectKey implements m {
  public final Object object;

  public ObjectKey(Object object) {
    a.a.a.a.a_2.i(object, "Argument must not be null");
    this.object = object;
  }

  @Override
  public void b(MessageDigest messageDigest) {
    // The digest covers only the string form, so two keys whose objects print alike hash alike
    // even if equals says they differ.
    messageDigest.update(object.toString().getBytes(m.a_5));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      // Equality and hash code defer to the wrapped object, so keys match only when their objects
      // do.
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{"
        + "object=" + object
        + '}';
  }
}
