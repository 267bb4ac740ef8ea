/*
 * Forms converting Jedis results into Swim structures and back. A stream entry paired with its
 * stream name becomes a record with "stream", "id" and "value" slots, where "value" holds the
 * entry's field map. A sorted-set member becomes a slot from element to score. Hashes, sets and
 * lists use plain string forms, and zsets are lists of those slots.
 */
package nstream.adapter.redis;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.resps.StreamEntry;
import redis.clients.jedis.resps.Tuple;

import swim.structure.Form;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Slot;
import swim.structure.Value;

public final class RedisForms {

  private RedisForms() {

  }

  /**
   * The map entry's key is the stream name and its value is the entry read from that stream.
   */
  private static final Form<Map.Entry<String, StreamEntry>> STREAM_ENTRY = new Form<Map.Entry<String, StreamEntry>>() {

    @Override
    public Class<?> type() {
      return Map.Entry.class;
    }

    @Override
    public Item mold(Map.Entry<String, StreamEntry> streamEntry) {
      // A null entry molds to extant, not to an empty record.
      if (streamEntry == null) {
        return Value.extant();
      }

      // For stream "s", ID 5-1 and fields {k=v}, this gives a record with stream "s", id "5-1" and
      // value {k: "v"}.
      return Record.create(3)
          .slot("stream", streamEntry.getKey())
          .slot("id", streamEntry.getValue().getID().toString())
          .slot("value", Form.forMap(Form.forString(), Form.forString()).mold(streamEntry.getValue().getFields()).toValue());
    }

    @Override
    public Map.Entry<String, StreamEntry> cast(Item item) {
      // Absent or extant items cast to null.
      if (!item.isDistinct()) {
        return null;
      }
      return new AbstractMap.SimpleEntry<>(item.get("stream").stringValue(null), new StreamEntry(new StreamEntryID(item.get("id").stringValue(null)),
          Form.forMap(Form.forString(), Form.forString()).cast(item.get("value"))));
    }
  };

  private static final Form<Tuple> TUPLE = new Form<Tuple>() {

    @Override
    public Class<?> type() {
      return Tuple.class;
    }

    @Override
    public Item mold(Tuple tuple) {
      // Member "a" with score 2.5 becomes the slot a: 2.5; cast reads the key as the element and
      // the value as the score.
      return Slot.of(tuple.getElement(), tuple.getScore());
    }

    @Override
    public Tuple cast(Item item) {
      return new Tuple(item.key().stringValue(), item.doubleValue());
    }
  };

  private static final Form<Map<String, String>> HASH = Form.forMap(Form.forString(), Form.forString());
  private static final Form<Set<String>> SET = Form.forSet(Form.forString());
  private static final Form<List<Tuple>> ZSET = Form.forList(TUPLE);
  private static final Form<List<String>> LIST = Form.forList(Form.forString());


  public static Form<Map.Entry<String, StreamEntry>> forStreamEntry() {
    return STREAM_ENTRY;
  }

  public static Form<Map<String, String>> forHash() {
    return HASH;
  }

  public static Form<Set<String>> forSet() {
    return SET;
  }

  public static Form<List<Tuple>> forZset() {
    return ZSET;
  }

  public static Form<List<String>> forList() {
    return LIST;
  }
}
