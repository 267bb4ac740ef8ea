/*
 * Base scanner whose subclasses pick which keys to visit and call scanKey, which fetches each
 * value.
 */
package nstream.adapter.redis.scan;

import java.util.function.Consumer;

import redis.clients.jedis.JedisPooled;

import swim.structure.Value;

public abstract class RedisScanner {
  protected final JedisPooled jedis;
  private final RedisValueGetter valueGetter;

  protected RedisScanner(JedisPooled jedis, RedisValueGetter valueGetter) {
    this.jedis = jedis;
    this.valueGetter = valueGetter;
  }

  public abstract void scan(Consumer<Value> valueConsumer);

  protected void scanKey(String key, Consumer<Value> valueConsumer) {
    Value value = valueGetter.get(jedis, key);
    // A null from the getter, such as ANY on an unsupported type, drops the key without notifying
    // the consumer.
    if (value != null) {
      valueConsumer.accept(value);
    }
  }

}
