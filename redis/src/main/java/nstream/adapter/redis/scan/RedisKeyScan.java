/*
 * Fetches one page of keys and the next cursor for a given cursor position.
 */
package nstream.adapter.redis.scan;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.resps.ScanResult;

@FunctionalInterface
public interface RedisKeyScan {
  ScanResult<String> scan(JedisPooled jedis, String cursor);
}
