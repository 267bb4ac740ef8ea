/*
 * Reads streams with plain XREAD, without a consumer group, resuming each stream after the last
 * entry it handed to the ingestor.
 */
package nstream.adapter.redis.stream;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.params.XReadParams;
import redis.clients.jedis.resps.StreamEntry;

public class RedisXReadStream extends RedisStream {

  private final XReadParams params;

  public RedisXReadStream(JedisPooled jedis, Map<String, StreamEntryID> streams,
                          XReadParams params) {
    super(jedis, streams);
    this.params = params;
  }

  public RedisXReadStream (JedisPooled jedis, Map<String, StreamEntryID> streams) {
    this(jedis, streams, XReadParams.xReadParams());
  }

  @Override
  protected List<Map.Entry<String, List<StreamEntry>>> read() {
    return jedis.xread(params, streams);
  }

  @Override
  protected void processStream(Map.Entry<String, List<StreamEntry>> streamRead) {
    String stream = streamRead.getKey();

    // Entries are processed in the order returned, so the last one's ID is the position kept.
    streamRead.getValue().forEach(entry ->
        processStreamEntry(new AbstractMap.SimpleEntry<>(stream, entry)));
  }

  private void processStreamEntry(Map.Entry<String, StreamEntry> streamEntry) {
    // Records the ID before ingestion so the next read starts after this entry; the position
    // advances even if the ingestor then throws.
    streams.put(streamEntry.getKey(), streamEntry.getValue().getID());

    ingestor.accept(streamEntry);
  }

}
