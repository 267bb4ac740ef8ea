/*
 * Static helpers that turn adapter configuration into Redis objects. They evaluate ingress
 * settings from a config value, parse one space-separated string into a map from stream name to
 * start ID, and pick a scanner from key, type and match options. Each scanner pairs a Jedis client
 * with a value getter chosen by Redis type name, so the same type lookup serves both single-key
 * reads and type-filtered SCAN iteration.
 */
package nstream.adapter.redis;

import java.util.HashMap;
import java.util.Map;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.redis.scan.RedisKeyIteratingScanner;
import nstream.adapter.redis.scan.RedisKeyedScanner;
import nstream.adapter.redis.scan.RedisScanner;
import nstream.adapter.redis.scan.RedisValueGetter;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.params.ScanParams;

import swim.structure.Value;
import swim.util.Log;

public final class RedisAdapterUtils {

  private RedisAdapterUtils() {

  }

  public static RedisIngressSettings evaluateIngressSettings(Log log, Value conf) {
    final RedisIngressSettings evaluated = AdapterUtils.settingsFromConf(log,
        "RedisIngressSettings",
        "redisIngressSettings",
        conf,
        p -> RedisIngressSettings.moldFromProperties(log, p),
        RedisIngressSettings.form()::cast);
    // A null result from the shared settings reader becomes an IllegalArgumentException, so
    // callers never receive null settings.
    if (evaluated == null) {
      throw new IllegalArgumentException("Failed to generate RedisIngressSettings from conf " + conf);
    }
    return evaluated;
  }

  /**
   * Expects every stream name first, then the start IDs in the same order; null or empty input
   * gives an empty map.
   */
  public static Map<String, StreamEntryID> parseStreams(String streams) {
    final Map<String, StreamEntryID> map = new HashMap<>();
    if (streams == null || streams.isEmpty()) {
      return map;
    }
    final String[] parts = streams.split(" ");
    // An odd token count, such as "a b >", cannot pair names with IDs and is rejected.
    if (parts.length % 2 != 0) {
      throw new IllegalArgumentException("Streams must be a space separated list of stream names followed by the starting IDs of each, e.g. 'stream0 stream1 > 0'");
    }
    // For "a b > 0" there are four tokens, so half is 2: a maps to parts[2] (">") and b maps to
    // parts[3] ("0"). A repeated stream name keeps only its later ID.
    for (int i = 0; i < parts.length / 2; i++) {
      map.put(parts[i], parseId(parts[(parts.length / 2) + i]));
    }
    return map;
  }

  /**
   * "$" and ">" map to Jedis's special IDs for new entries only and for entries never delivered to
   * the group. "0" maps to a default StreamEntryID, and any other token is parsed by the
   * StreamEntryID constructor.
   */
  private static StreamEntryID parseId(String id) {
    switch (id) {
      case "$":
        return StreamEntryID.LAST_ENTRY;
      case ">":
        return StreamEntryID.UNRECEIVED_ENTRY;
      case "0":
        return new StreamEntryID();
      default:
        return new StreamEntryID(id);
    }
  }

  public static String getType(JedisPooled jedis, String key) {
    return jedis.type(key);
  }

  /**
   * With a key, reads just that key; without one, iterates keys with SCAN, adding MATCH when a
   * pattern is given and a TYPE filter when a type is given.
   */
  public static RedisScanner buildScanner(JedisPooled jedis,
                                          String key,
                                          String type,
                                          String match) {
    if (key != null) {
      // When no type is configured, the key's type is fetched with TYPE. A missing key reports
      // "none", which getValueGetter rejects.
      return new RedisKeyedScanner(jedis, getValueGetter(type == null ? getType(jedis, key) : type), key);
    }
    final ScanParams params = new ScanParams();
    if (match != null) {
      params.match(match);
    }
    if (type == null) {
      // With no type filter, keys of any type are scanned and read by the ANY getter.
      return new RedisKeyIteratingScanner(jedis,
          RedisValueGetter.ANY,
          (j, c) -> j.scan(c, params));
    } else {
      return new RedisKeyIteratingScanner(jedis,
          getValueGetter(type),
          (j, c) -> j.scan(c, params, type));
    }
  }

  /**
   * Only string, hash, set, zset and list are accepted; any other name, including "stream" or
   * "none", throws UnsupportedOperationException.
   */
  public static RedisValueGetter getValueGetter(String type) {
    switch (type) {
      case "string":
        return RedisValueGetter.STRING;
      case "hash":
        return RedisValueGetter.HASH;
      case "set":
        return RedisValueGetter.SET;
      case "zset":
        return RedisValueGetter.ZSET;
      case "list":
        return RedisValueGetter.LIST;
      default:
        throw new UnsupportedOperationException("Unsupported value type: " + type);
    }
  }
}
