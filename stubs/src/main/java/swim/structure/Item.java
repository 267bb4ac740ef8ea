// Stand-in for the platform's data model: the base of values and fields.
package swim.structure;

public abstract class Item {

  /**
   * False only for the absent and extant values.
   */
  public boolean isDistinct() {
    return true;
  }

  /**
   * The value of the slot named key, absent when there is none.
   */
  public Value get(String key) {
    return Value.absent();
  }

  public Value key() {
    return Value.absent();
  }

  public abstract Value toValue();

  public String stringValue() {
    return stringValue(null);
  }

  public String stringValue(String orElse) {
    return orElse;
  }

  public double doubleValue() {
    return Double.parseDouble(stringValue());
  }
}
