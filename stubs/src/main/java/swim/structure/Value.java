// Stand-in for the platform's data model: a value, with the absent and extant constants.
package swim.structure;

public abstract class Value extends Item {

  private static final Value ABSENT = new Value() {
    @Override
    public boolean isDistinct() {
      return false;
    }
  };

  private static final Value EXTANT = new Value() {
    @Override
    public boolean isDistinct() {
      return false;
    }
  };

  public static Value absent() {
    return ABSENT;
  }

  public static Value extant() {
    return EXTANT;
  }

  @Override
  public Value toValue() {
    return this;
  }

  @Override
  public String toString() {
    return "";
  }
}
