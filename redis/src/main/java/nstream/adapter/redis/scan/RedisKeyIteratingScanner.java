/*
 * Walks each key returned by a pluggable key scan, page by cursor page, passing each key's
 * structured value to a consumer through the base scanner's lookup.
 */
package nstream.adapter.redis.scan;

import java.util.function.Consumer;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

import swim.structure.Value;

public class RedisKeyIteratingScanner extends RedisScanner {

  private final RedisKeyScan keyScan;

  public RedisKeyIteratingScanner(JedisPooled jedis, RedisValueGetter redisValueGetter,
                                  RedisKeyScan redisKeyScan) {
    super(jedis, redisValueGetter);
    keyScan = redisKeyScan;
  }

  @Override
  public void scan(Consumer<Value> valueConsumer) {
    // Runs at least once, and iteration ends when the server hands back the start cursor, which
    // marks a full pass.
    String cursor = ScanParams.SCAN_POINTER_START;
    do {
      ScanResult<String> result = keyScan.scan(jedis, cursor);
      cursor = result.getCursor();

      result.getResult().forEach(k -> scanKey(k, valueConsumer));
    } while (!ScanParams.SCAN_POINTER_START.equals(cursor));
  }
}
