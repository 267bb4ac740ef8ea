/*
 * Strategies for reading one Redis key by data type and wrapping the result as a record with key
 * and value slots.
 */
package nstream.adapter.redis.scan;

import nstream.adapter.redis.RedisForms;

import redis.clients.jedis.JedisPooled;

import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

@FunctionalInterface
public interface RedisValueGetter {

  RedisValueGetter STRING = (jedis, key) ->
      structureKeyValue(key, Text.from(jedis.get(key)));

  RedisValueGetter HASH = (jedis, key) ->
      structureKeyValue(key, RedisForms.forHash().mold(jedis.hgetAll(key)).toValue());

  RedisValueGetter SET = (jedis, key) ->
      structureKeyValue(key, RedisForms.forSet().mold(jedis.smembers(key)).toValue());

  /**
   * Range 0 to -1 covers the whole sorted set, with scores included.
   */
  RedisValueGetter ZSET = (jedis, key) ->
      structureKeyValue(key, RedisForms.forZset().mold(jedis.zrangeWithScores(key, 0L, -1L)).toValue());

  /**
   * Range 0 to -1 returns every list element in order.
   */
  RedisValueGetter LIST = (jedis, key) ->
      structureKeyValue(key, RedisForms.forList().mold(jedis.lrange(key, 0L, -1L)).toValue());

  RedisValueGetter ANY = (jedis, key) -> {
    // TYPE costs an extra round trip per key before the actual read.
    String type = jedis.type(key);

    switch (type) {
      case "string":
        return STRING.get(jedis, key);
      case "hash":
        return HASH.get(jedis, key);
      case "set":
        return SET.get(jedis, key);
      case "zset":
        return ZSET.get(jedis, key);
      case "list":
        return LIST.get(jedis, key);
    }

    // Types without a case, including streams and the none reply for a missing key, yield null so
    // scanners skip them.
    return null;
  };

  Value get(JedisPooled jedis, String key);

  static Value structureKeyValue(String key, Value value) {
    return Record.create(2)
        .slot("key", key)
        .slot("value", value);
  }
}
