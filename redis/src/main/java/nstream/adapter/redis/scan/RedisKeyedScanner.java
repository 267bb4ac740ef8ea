/*
 * Scans a single fixed key, so each scan call performs one lookup through the value getter and
 * emits at most one value.
 */
package nstream.adapter.redis.scan;

import java.util.function.Consumer;

import redis.clients.jedis.JedisPooled;

import swim.structure.Value;

public class RedisKeyedScanner extends RedisScanner {

  private final String key;

  public RedisKeyedScanner(JedisPooled jedis, RedisValueGetter redisValueGetter, String key) {
    super(jedis, redisValueGetter);
    this.key = key;
  }

  @Override
  public void scan(Consumer<Value> valueConsumer) {
    scanKey(key, valueConsumer);
  }
}
