// Stand-in for the platform's data model: an ordered record of attrs, slots and values.
package swim.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Record extends Value implements Iterable<Item> {

  private final List<Item> items;

  private Record(int capacity) {
    items = new ArrayList<>(capacity);
  }

  public static Record create(int capacity) {
    return new Record(capacity);
  }

  /**
   * Returns this record so calls can chain, unlike the platform's Record, which is a List whose
   * add returns a boolean.
   */
  public Record add(Item item) {
    items.add(item);
    return this;
  }

  public Record attr(String key) {
    return attr(key, Value.extant());
  }

  public Record attr(String key, Value value) {
    return add(new Attr(key, value));
  }

  public Record slot(String key, String value) {
    return slot(key, Text.from(value));
  }

  public Record slot(String key, Value value) {
    return add(new Slot(Text.from(key), value));
  }

  /**
   * The key of the head attr, null when the record has none.
   */
  public String tag() {
    return !items.isEmpty() && items.get(0) instanceof Attr ? items.get(0).key().stringValue() : null;
  }

  @Override
  public Value get(String key) {
    for (Item item : items) {
      if (item instanceof Slot && !(item instanceof Attr) && key.equals(item.key().stringValue())) {
        return item.toValue();
      }
    }
    return Value.absent();
  }

  @Override
  public Iterator<Item> iterator() {
    return items.iterator();
  }

  @Override
  public String toString() {
    final StringBuilder attrs = new StringBuilder();
    final StringBuilder rest = new StringBuilder();
    for (Item item : items) {
      if (item instanceof Attr) {
        attrs.append(item);
      } else {
        rest.append(rest.length() == 0 ? "" : ",").append(item);
      }
    }
    return attrs + "{" + rest + '}';
  }
}
