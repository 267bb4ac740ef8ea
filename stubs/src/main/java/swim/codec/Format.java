// Stand-in for the platform's codec: renders an object's debug form as text.
package swim.codec;

public final class Format {

  private Format() {

  }

  public static String debug(Object object) {
    final StringBuilder text = new StringBuilder();
    new Output<String>() {
      @Override
      public Output<String> write(int codePoint) {
        text.appendCodePoint(codePoint);
        return this;
      }
    }.debug(object);
    return text.toString();
  }
}
