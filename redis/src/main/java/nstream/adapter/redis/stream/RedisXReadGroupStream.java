/*
 * Reads streams as a member of a consumer group, first draining this consumer's pending entries
 * from the stored IDs, then switching each stream to new deliveries. Each entry is acknowledged
 * after ingestion.
 */
package nstream.adapter.redis.stream;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.params.XReadGroupParams;
import redis.clients.jedis.resps.StreamEntry;

public class RedisXReadGroupStream extends RedisStream {

  private final String groupName;
  private final String consumer;

  private final XReadGroupParams params;

  public RedisXReadGroupStream(JedisPooled jedis, Map<String, StreamEntryID> streams,
                               String groupName, String consumer, XReadGroupParams params) {
    super(jedis, streams);
    this.groupName = groupName;
    this.consumer = consumer;
    this.params = params;
  }

  public RedisXReadGroupStream(JedisPooled jedis, Map<String, StreamEntryID> streams,
                               String groupName, String consumer) {
    this(jedis, streams, groupName, consumer, XReadGroupParams.xReadGroupParams());
  }

  @Override
  protected List<Map.Entry<String, List<StreamEntry>>> read() {
    return jedis.xreadGroup(groupName, consumer, params, streams);
  }

  @Override
  protected void processStream(Map.Entry<String, List<StreamEntry>> streamRead) {
    String stream = streamRead.getKey();

    // No pending entries left for this stream; continue with entries not yet delivered.
    if (streamRead.getValue().isEmpty()) {
      // An empty batch for a stream still reading history switches it to new-entry mode; an empty
      // batch already in that mode falls through to an empty loop.
      if (streams.get(stream) != StreamEntryID.UNRECEIVED_ENTRY) {
        streams.put(stream, StreamEntryID.UNRECEIVED_ENTRY);
        return;
      }
    }

    streamRead.getValue().forEach(entry ->
        processStreamEntry(new AbstractMap.SimpleEntry<>(stream, entry)));
  }

  private void processStreamEntry(Map.Entry<String, StreamEntry> streamEntry) {
    // While reading history, the entry's ID becomes the next start so the following read resumes
    // after it; in new-entry mode the ID stays fixed.
    if (streams.get(streamEntry.getKey()) != StreamEntryID.UNRECEIVED_ENTRY) {
      streams.put(streamEntry.getKey(), streamEntry.getValue().getID());
    }

    ingestor.accept(streamEntry);

    // The ack follows ingestion, so an exception from the ingestor leaves the entry unacknowledged
    // in the pending list.
    jedis.xack(streamEntry.getKey(), groupName, streamEntry.getValue().getID());
  }

}
