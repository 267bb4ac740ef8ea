/*
 * Integration tests that run the ingress and egress agents on an AgentHost against Redis at
 * localhost:6379. Every relayed command is queued as the string "nodeUri laneUri value". After
 * fixed sleeps, the queue is drained and checked against exact or minimum counts, so the tests
 * depend on timing. Both provisions are loaded once for the whole class. JUnit gives each test a
 * new instance, so each test gets its own queue and host, and the host is closed after each test.
 */
package nstream.adapter.redis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nstream.adapter.common.provision.ProvisionLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.params.XReadGroupParams;

import swim.api.agent.AbstractAgent;
import swim.api.agent.AgentHost;
import swim.structure.Record;
import swim.structure.Value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedisAgentsTest {

  /**
   * A separate client, used to seed and inspect keys without going through the provisions.
   */
  private static final JedisPooled REDIS = new JedisPooled("localhost", 6379);

  private final BlockingQueue<String> relayed = new LinkedBlockingQueue<>();
  /**
   * Executor threads add to the queue while the test thread drains it, so the queue must be a
   * concurrent one.
   */
  private final AgentHost host = new AgentHost((nodeUri, laneUri, value) -> relayed.add(nodeUri + " " + laneUri + " " + value));

  @BeforeAll
  static void loadPools() {
    // "redisPoolProvision" is the default poolProvisionName, so every conf here that omits the
    // name uses this pool; "egressPool" is used only by the publishing test.
    ProvisionLoader.load("redisPoolProvision", new PoolProvision(), new Properties());
    ProvisionLoader.load("egressPool", new PoolProvision(), new Properties());
  }

  @AfterEach
  void closeHost() throws InterruptedException {
    host.close();
  }

  /**
   * Ingress conf relaying to the given node, with name/value settings pairs.
   */
  private static Map<String, Value> conf(String sink, String... settings) {
    // The capacity covers the tag, relaySchema and one slot per name/value pair. The schema gives
    // no laneUri, so the expected relays use addEvent.
    final Record record = Record.create(settings.length / 2 + 2).attr("redisIngressSettings")
        .slot("relaySchema", Record.create(2).attr("command").slot("nodeUri", sink));
    // Settings alternate name and value; an odd count would index past the end of the array.
    for (int i = 0; i < settings.length; i += 2) {
      record.slot(settings[i], settings[i + 1]);
    }
    return Map.of("redisIngressConf", record);
  }

  private List<String> relayedAfter(long millis) throws InterruptedException {
    // Waits a fixed time, then takes whatever has arrived by then.
    Thread.sleep(millis);
    final List<String> drained = new ArrayList<>();
    relayed.drainTo(drained);
    return drained;
  }

  private static long count(List<String> list, String item) {
    return list.stream().filter(item::equals).count();
  }

  @Test
  void pollsOneKeyWithItsTypeGivenOrLookedUpEveryInterval() throws InterruptedException {
    // Old keys are deleted first so that values left from earlier runs cannot change the types or
    // contents.
    REDIS.del("test:string", "test:hash", "test:set", "test:zset", "test:list");
    REDIS.set("test:string", "1");
    REDIS.hset("test:hash", "f", "v");
    REDIS.sadd("test:set", "m");
    REDIS.zadd("test:zset", 2, "y");
    // y is added before z, yet the expected value is {z:1,y:2}, so the poller relays a zset in
    // ascending score order.
    REDIS.zadd("test:zset", 1, "z");
    REDIS.rpush("test:list", "a", "b");
    final Map<String, String> expected = Map.of("string", "\"1\"", "hash", "{f:\"v\"}", "set", "{\"m\"}",
        "zset", "{z:1,y:2}", "list", "{\"a\",\"b\"}");
    // For each type, one agent is told the key's type and another has to look it up; all ten
    // agents relay to /sink.
    expected.keySet().forEach(type -> {
      host.start("/typed", conf("/sink", "key", "test:" + type, "type", type, "fetchIntervalMillis", "200"), new RedisIngestingPatch());
      host.start("/untyped", conf("/sink", "key", "test:" + type, "fetchIntervalMillis", "200"), new RedisIngestingPatch());
    });
    final List<String> relays = relayedAfter(700);
    // If the first fetch is immediate, each agent fetches at about 0, 200, 400 and 600 ms, so a
    // key's two agents give up to eight relays; requiring at least four leaves slack for timing.
    expected.forEach((type, value) -> assertTrue(
        count(relays, "/sink addEvent {key:\"test:" + type + "\",value:" + value + "}") >= 4, type + " in " + relays));
  }

  @Test
  void scansKeysByMatchTypeOrAllSkippingStreams() throws InterruptedException {
    REDIS.del("test:scan:a", "test:scan:h", "test:scan:x");
    REDIS.set("test:scan:a", "1");
    REDIS.hset("test:scan:h", "f", "v");
    REDIS.xadd("test:scan:x", StreamEntryID.NEW_ENTRY, Map.of("f", "v"));
    // The node URI doubles as the sink, so relays can be told apart by prefix. fetchIntervalMillis
    // is left at its default, and exactly one relay per key is expected within 700 ms, so that
    // default must be longer.
    host.start("/match", conf("/match", "match", "test:scan:*"), new RedisIngestingPatch());
    // The scan filters by type alone, so only the hash is relayed and the string is not.
    host.start("/type", conf("/type", "type", "hash"), new RedisIngestingPatch());
    // With no key, match or type, every key in the database is scanned; unrelated keys may relay
    // too, so the assertions count specific strings and do not check the list's size.
    host.start("/all", conf("/all"), new RedisIngestingPatch());
    final List<String> relays = relayedAfter(700);
    final String string = " addEvent {key:\"test:scan:a\",value:\"1\"}";
    final String hash = " addEvent {key:\"test:scan:h\",value:{f:\"v\"}}";
    assertEquals(1, count(relays, "/match" + string));
    assertEquals(1, count(relays, "/match" + hash));
    assertEquals(0, count(relays, "/type" + string));
    assertEquals(1, count(relays, "/type" + hash));
    assertEquals(1, count(relays, "/all" + string));
    assertEquals(1, count(relays, "/all" + hash));
    // A stream key matches the scan but is never relayed by a poller.
    assertFalse(relays.toString().contains("test:scan:x"), relays.toString());
  }

  private static String entry(String stream, StreamEntryID id, String value) {
    // Builds the expected relay for one stream entry, with the ID in StreamEntryID's text form.
    return "/sink addEvent {stream:\"" + stream + "\",id:\"" + id + "\",value:{f:\"" + value + "\"}}";
  }

  @Test
  void readsStreamsFromTheirIdsThenNewEntries() throws InterruptedException {
    REDIS.del("test:s1", "test:s2");
    final StreamEntryID a1 = REDIS.xadd("test:s1", StreamEntryID.NEW_ENTRY, Map.of("f", "a1"));
    final StreamEntryID a2 = REDIS.xadd("test:s1", StreamEntryID.NEW_ENTRY, Map.of("f", "a2"));
    REDIS.xadd("test:s2", StreamEntryID.NEW_ENTRY, Map.of("f", "b0"));
    // test:s1 is read from 0, so a1 and a2 arrive; test:s2 is read from $, so b0 is skipped. With
    // count 1, a1 and a2 need separate reads.
    host.start("/stream", conf("/sink", "streams", "test:s1 test:s2 0 $", "block", "200", "count", "1"),
        new RedisStreamIngestingPatch());
    final List<String> relays = relayedAfter(500);
    // Entries added after the first reads must still arrive, which shows the reader moves past the
    // IDs it has already read.
    final StreamEntryID b1 = REDIS.xadd("test:s2", StreamEntryID.NEW_ENTRY, Map.of("f", "b1"));
    final StreamEntryID a3 = REDIS.xadd("test:s1", StreamEntryID.NEW_ENTRY, Map.of("f", "a3"));
    relays.addAll(relayedAfter(500));
    // Both lists are sorted because entries from the two streams can arrive in either order.
    relays.sort(null);
    final List<String> expected = new ArrayList<>(List.of(entry("test:s1", a1, "a1"), entry("test:s1", a2, "a2"),
        entry("test:s1", a3, "a3"), entry("test:s2", b1, "b1")));
    expected.sort(null);
    assertEquals(expected, relays);
  }

  @Test
  void readsAsConsumerGroupPendingFirstAndAcknowledges() throws InterruptedException {
    REDIS.del("test:g");
    final StreamEntryID e1 = REDIS.xadd("test:g", StreamEntryID.NEW_ENTRY, Map.of("f", "e1"));
    final StreamEntryID e2 = REDIS.xadd("test:g", StreamEntryID.NEW_ENTRY, Map.of("f", "e2"));
    // The group starts at 0-0, so both entries are new to it; the stream already exists, so it is
    // not created here.
    REDIS.xgroupCreate("test:g", "group", new StreamEntryID(), false);
    // Reading one entry as "consumer" without acknowledging it leaves e1 pending.
    REDIS.xreadGroup("group", "consumer", XReadGroupParams.xReadGroupParams().count(1),
        Map.of("test:g", StreamEntryID.UNRECEIVED_ENTRY));
    assertEquals(1L, REDIS.xpending("test:g", "group").getTotal());
    // In group mode, ID 0 makes the first read return this consumer's pending entries, so e1 comes
    // back before e2 and e3, and the list is compared unsorted.
    host.start("/group", conf("/sink", "streams", "test:g 0", "groupName", "group", "consumer", "consumer",
        "block", "200", "count", "1"), new RedisStreamIngestingPatch());
    final List<String> relays = relayedAfter(500);
    final StreamEntryID e3 = REDIS.xadd("test:g", StreamEntryID.NEW_ENTRY, Map.of("f", "e3"));
    relays.addAll(relayedAfter(500));
    assertEquals(List.of(entry("test:g", e1, "e1"), entry("test:g", e2, "e2"), entry("test:g", e3, "e3")), relays);
    // Zero pending entries shows that every relayed entry was acknowledged.
    assertEquals(0L, REDIS.xpending("test:g", "group").getTotal());
  }

  /**
   * The subclass exists only to reach the protected pool field.
   */
  static class Publisher extends RedisPublishingAgent<String> {
    void publish(String message) {
      pool.lpush("test:published", message);
    }
  }

  @Test
  void publishesThroughTheNamedOrDefaultProvision() {
    REDIS.del("test:published");
    // The conf names egressPool, so the agent must hold the very same pool object.
    final Publisher named = host.start("/named", Map.of("redisEgressConf",
        Record.create(2).attr("redisEgressSettings").slot("poolProvisionName", "egressPool")), new Publisher());
    assertSame(ProvisionLoader.getProvision("egressPool").value(), named.pool);
    named.publish("m");
    assertEquals(List.of("m"), REDIS.lrange("test:published", 0, -1));
    // With no egress conf, the agent falls back to the default provision's pool.
    final Publisher unnamed = host.start("/unnamed", Map.of(), new Publisher());
    assertSame(ProvisionLoader.getProvision("redisPoolProvision").value(), unnamed.pool);
  }

  @Test
  void streamAgentNeedsSettingsWhilePollerFallsBackToDefaults() {
    // Starting a stream agent with no settings throws from start, while the poller starts with
    // default settings.
    assertThrows(IllegalArgumentException.class, () -> host.start("/stream", Map.of(), new RedisStreamIngestingPatch()));
    host.start("/poller", Map.of(), new RedisIngestingPatch());
  }

  @Test
  void stoppingEndsPollingAndStreamReading() throws InterruptedException {
    REDIS.del("test:stop", "test:stop:s");
    REDIS.set("test:stop", "1");
    final AbstractAgent poller = host.start("/poller", conf("/sink", "key", "test:stop", "fetchIntervalMillis", "100"),
        new RedisIngestingPatch());
    final AbstractAgent stream = host.start("/stream", conf("/sink", "streams", "test:stop:s $", "block", "200"),
        new RedisStreamIngestingPatch());
    // Polling test:stop every 100 ms produces relays before the stop; the stream, read from $, has
    // none yet.
    assertFalse(relayedAfter(300).isEmpty());
    host.stop(poller);
    host.stop(stream);
    // Drains anything still in flight, including a stream read that may block for up to 200 ms.
    relayedAfter(400);
    // An entry added after the stop must not be relayed, which shows stream reading has ended too.
    REDIS.xadd("test:stop:s", StreamEntryID.NEW_ENTRY, Map.of("f", "v"));
    assertEquals(List.of(), relayedAfter(400));
  }
}
