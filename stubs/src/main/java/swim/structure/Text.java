// Stand-in for the platform's data model: a string value.
package swim.structure;

public final class Text extends Value {

  private final String value;

  private Text(String value) {
    this.value = value;
  }

  public static Text from(String value) {
    return new Text(value);
  }

  @Override
  public String stringValue(String orElse) {
    return value;
  }

  @Override
  public String toString() {
    return '"' + value + '"';
  }
}
