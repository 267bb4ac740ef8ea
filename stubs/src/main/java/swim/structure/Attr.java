// Stand-in for the platform's data model: an attribute, the @tag of a record.
package swim.structure;

public final class Attr extends Slot {

  Attr(String key, Value value) {
    super(Text.from(key), value);
  }

  @Override
  public String toString() {
    return '@' + key().stringValue() + (toValue().isDistinct() ? "(" + toValue() + ')' : "");
  }
}
