// Stand-in for the platform's data model: a key-value field of a record.
package swim.structure;

public class Slot extends Item {

  private final Value key;
  private final Value value;

  Slot(Value key, Value value) {
    this.key = key;
    this.value = value;
  }

  public static Slot of(String key, double value) {
    return new Slot(Text.from(key), Num.from(value));
  }

  @Override
  public Value key() {
    return key;
  }

  @Override
  public Value toValue() {
    return value;
  }

  @Override
  public String stringValue(String orElse) {
    return value.stringValue(orElse);
  }

  @Override
  public double doubleValue() {
    return value.doubleValue();
  }

  @Override
  public String toString() {
    return key.stringValue() + ':' + value;
  }
}
