// Stand-in for the platform's codec: a sink of characters.
package swim.codec;

public abstract class Output<T> {

  public abstract Output<T> write(int codePoint);

  public Output<T> write(String string) {
    string.codePoints().forEach(this::write);
    return this;
  }

  /**
   * Writes a string quoted, a Debug object through its own debug method, anything else as its
   * string form.
   */
  public Output<T> debug(Object object) {
    if (object instanceof String) {
      return write('"').write((String) object).write('"');
    } else if (object instanceof Debug) {
      return ((Debug) object).debug(this);
    }
    return write(String.valueOf(object));
  }
}
