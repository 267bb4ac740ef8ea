/*
 * Unit tests of the adapter's parts: the pool provision's lifecycle, ingress and egress settings
 * parsing, the stream-entry and zset forms, and parsing of stream lists. The provision test talks
 * to a live Redis server, while the other tests work only on values.
 */
package nstream.adapter.redis;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.common.provision.ProvisionLoader;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.resps.StreamEntry;
import redis.clients.jedis.resps.Tuple;

import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;
import swim.util.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RedisAdapterTest {

  /**
   * A Log with nothing overridden, passed wherever the utilities need one.
   */
  private static final Log LOG = new Log() { };

  @Test
  void poolProvisionLoadsServesAndCloses() {
    // No properties are set, so PoolProvision's own defaults choose the server, and the set and
    // get below need Redis reachable there.
    ProvisionLoader.load("testPool", new PoolProvision(), new Properties());
    final JedisPooled pool = (JedisPooled) ProvisionLoader.getProvision("testPool").value();
    pool.set("test:provision", "v");
    assertEquals("v", pool.get("test:provision"));
    ProvisionLoader.unload("testPool");
    // The pool captured before unload now throws, which shows that unloading closes the pool and
    // does not merely deregister it.
    assertThrows(JedisException.class, () -> pool.get("test:provision"));

    final Properties badPort = new Properties();
    badPort.setProperty("port", "abc");
    // A port that is not a number fails inside load, and the exact message is asserted.
    final RuntimeException e = assertThrows(RuntimeException.class,
        () -> ProvisionLoader.load("badPool", new PoolProvision(), badPort));
    assertEquals("port property abc does not yield valid port", e.getMessage());
  }

  @Test
  void ingressSettingsFromTaggedConfOrProperties() {
    // The tagged conf is cast by the settings form, so the Num 50 arrives as the long 50.
    final RedisIngressSettings tagged = RedisAdapterUtils.evaluateIngressSettings(LOG,
        Record.create(3).attr("redisIngressSettings").slot("key", "k").slot("fetchIntervalMillis", Num.from(50)));
    assertEquals("k", tagged.key());
    assertEquals(50L, tagged.fetchIntervalMillis());
    // An untagged record is read as string properties, so "5" becomes count 5, and
    // poolProvisionName, which is not given, takes its default.
    final RedisIngressSettings properties = RedisAdapterUtils.evaluateIngressSettings(LOG,
        Record.create(2).slot("streams", "s 0").slot("count", "5"));
    assertEquals("s 0", properties.streams());
    assertEquals(5, properties.count());
    assertEquals("redisPoolProvision", properties.poolProvisionName());
    // A bare Text is neither a tagged nor an untagged record, and evaluateIngressSettings throws
    // rather than returning null settings.
    assertThrows(IllegalArgumentException.class, () -> RedisAdapterUtils.evaluateIngressSettings(LOG, Text.from("x")));
  }

  @Test
  void egressSettingsCastAndDebugForm() {
    final RedisEgressSettings settings = RedisEgressSettings.form()
        .cast(Record.create(2).attr("redisEgressSettings").slot("poolProvisionName", "p"));
    assertEquals("p", settings.poolProvisionName());
    // toString gives the debug form: a builder chain with the string value quoted.
    assertEquals("RedisEgressSettings.of().poolProvisionName(\"p\")", settings.toString());
  }

  @Test
  void streamEntryAndZsetFormsRoundTrip() {
    final StreamEntry entry = new StreamEntry(new StreamEntryID(1, 2), Map.of("f", "v"));
    // The entry is molded together with its stream name, and the cast gives back the name, the ID
    // and the fields.
    final Value molded = RedisForms.forStreamEntry().mold(Map.entry("s", entry)).toValue();
    final Map.Entry<String, StreamEntry> cast = RedisForms.forStreamEntry().cast(molded);
    assertEquals("s", cast.getKey());
    assertEquals(entry.getID(), cast.getValue().getID());
    assertEquals(entry.getFields(), cast.getValue().getFields());
    // The pair is not symmetric: null molds to extant, but only absent casts back to null.
    assertSame(Value.extant(), RedisForms.forStreamEntry().mold(null));
    assertNull(RedisForms.forStreamEntry().cast(Value.absent()));

    final List<Tuple> zset = List.of(new Tuple("a", 1.5), new Tuple("b", 2.0));
    // List equality depends on order, so the round trip must keep the members in order along with
    // their scores 1.5 and 2.0.
    assertEquals(zset, RedisForms.forZset().cast(RedisForms.forZset().mold(zset)));
  }

  @Test
  void parseStreamsPairsNamesWithIds() {
    // The first half of the tokens are stream names and the second half are IDs, paired by
    // position: a with $ (LAST_ENTRY), b with > (UNRECEIVED_ENTRY), c with 0 (read as 0-0) and d
    // with 1-2.
    final Map<String, StreamEntryID> streams = RedisAdapterUtils.parseStreams("a b c d $ > 0 1-2");
    assertSame(StreamEntryID.LAST_ENTRY, streams.get("a"));
    assertSame(StreamEntryID.UNRECEIVED_ENTRY, streams.get("b"));
    assertEquals(new StreamEntryID(0, 0), streams.get("c"));
    assertEquals(new StreamEntryID(1, 2), streams.get("d"));
    // Three tokens cannot be split evenly into names and IDs, so parsing throws.
    assertThrows(IllegalArgumentException.class, () -> RedisAdapterUtils.parseStreams("a b >"));
  }
}
