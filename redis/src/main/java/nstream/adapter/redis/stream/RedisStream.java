/*
 * Pulls entries from Redis streams in a loop and hands each one, paired with its stream name, to
 * an ingestor. Subclasses supply the read command and per-stream handling, advancing the shared
 * map of read positions; a builder picks plain or group reading.
 */
package nstream.adapter.redis.stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.params.XReadGroupParams;
import redis.clients.jedis.params.XReadParams;
import redis.clients.jedis.resps.StreamEntry;

public abstract class RedisStream {

  protected final JedisPooled jedis;
  /**
   * Maps each stream name to the ID passed on the next read; subclasses overwrite entries as they
   * go, and the map given to the builder is stored without copying, so it is mutated in place.
   */
  protected final Map<String, StreamEntryID> streams;

  protected Consumer<Map.Entry<String, StreamEntry>> ingestor;
  /**
   * Volatile so that a stop from another thread is seen by the loop.
   */
  private volatile boolean running = false;

  protected RedisStream(JedisPooled jedis, Map<String, StreamEntryID> streams) {
    this.jedis = jedis;
    this.streams = streams;
  }

  /**
   * Runs the read loop on the calling thread and returns only after stop.
   */
  public void start(Consumer<Map.Entry<String, StreamEntry>> ingestor) {
    running = true;
    this.ingestor = ingestor;
    readLoop();
  }

  public void stop() {
    running = false;
  }

  protected void readLoop() {
    // The flag is checked only between reads, so a blocking read in progress finishes before the
    // loop exits.
    while (running) {
      processRead(read());
    }
  }

  protected abstract List<Map.Entry<String, List<StreamEntry>>> read();

  private void processRead(List<Map.Entry<String, List<StreamEntry>>> read) {
    // A null result, as a blocking read may return on timeout, is ignored.
    if (read != null) {
      read.forEach(this::processStream);
    }
  }

  protected abstract void processStream(Map.Entry<String, List<StreamEntry>> streamRead);

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private JedisPooled jedis;
    private Map<String, StreamEntryID> streams = new HashMap<>();
    private String groupName;
    private String consumer;
    private Integer block;
    private Integer count;

    public Builder withJedis(JedisPooled jedis) {
      this.jedis = jedis;
      return this;
    }

    public Builder withStreams(Map<String, StreamEntryID> streams) {
      this.streams = streams;
      return this;
    }

    public Builder withGroupName(String groupName) {
      this.groupName = groupName;
      return this;
    }

    public Builder withConsumer(String consumer) {
      this.consumer = consumer;
      return this;
    }

    public Builder withBlock(Integer block) {
      this.block = block;
      return this;
    }

    public Builder withCount(Integer count) {
      this.count = count;
      return this;
    }

    public RedisStream build() {
      // Plain XREAD is used only when both group name and consumer are unset; setting either one
      // selects a group read.
      if (groupName == null && consumer == null) {
        return buildXReadStream();
      }
      return buildXReadGroupStream();
    }

    private RedisXReadGroupStream buildXReadGroupStream() {
      XReadGroupParams params = XReadGroupParams.xReadGroupParams();

      if (block != null) {
        params.block(block);
      }

      if (count != null) {
        params.count(count);
      }

      return new RedisXReadGroupStream(jedis, streams, groupName, consumer, params);
    }

    private RedisXReadStream buildXReadStream() {
      XReadParams params = XReadParams.xReadParams();

      if (block != null) {
        params.block(block);
      }

      if (count != null) {
        params.count(count);
      }

      return new RedisXReadStream(jedis, streams, params);
    }
  }
}
