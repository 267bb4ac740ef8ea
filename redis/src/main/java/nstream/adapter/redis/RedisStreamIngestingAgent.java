/*
 * Base for agents that read Redis streams. On staging it loads settings from the
 * "redisIngressConf" property and takes the named pool. It builds a RedisStream from the
 * configured streams and start IDs, group, consumer, block time and count, then starts it. Each
 * entry read is passed as a stream-name and entry pair to ingestOrContinue, and cancel stops the
 * stream.
 */
package nstream.adapter.redis;

import java.util.Map;

import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.common.ingress.IngestPanicException;
import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.redis.stream.RedisStream;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.resps.StreamEntry;

import swim.structure.Value;

/**
 * Redis stream agent handling ingestion of entries from one or more streams.
 */
public abstract class RedisStreamIngestingAgent extends IngestorMetricsAgent<RedisIngressSettings, Map.Entry<String, StreamEntry>> {

  protected RedisStream redisStream;

  protected void start() {
    // The null check and start run inside execute, not on the caller's thread.
    execute(() -> {
      if (redisStream == null) {
        // Starting without a built stream panics instead of silently reading nothing.
        throw new IngestPanicException("No Redis stream configured to start.");
      }
      redisStream.start(entry -> ingestOrContinue(entry));
    });
  }

  protected void cancel() {
    if (redisStream != null) {
      redisStream.stop();
    }
  }

  @Override
  protected RedisIngressSettings parseIngressSettings(Value prop) {
    // Unlike the polling agent, which falls back to defaults, unreadable settings here throw
    // IllegalArgumentException.
    return RedisAdapterUtils.evaluateIngressSettings(labeledLog, prop);
  }

  @Override
  protected void stageReception() {
    loadSettings("redisIngressConf");
    final JedisPooled pool = (JedisPooled) ProvisionLoader.getProvision(ingressSettings.poolProvisionName()).value();
    redisStream = RedisStream.builder()
        .withJedis(pool)
        .withStreams(RedisAdapterUtils.parseStreams(ingressSettings.streams()))
        .withGroupName(ingressSettings.groupName())
        .withConsumer(ingressSettings.consumer())
        .withBlock(ingressSettings.block())
        .withCount(ingressSettings.count())
        .build();
    // Runs only after redisStream is assigned, so start's null check passes on this path.
    start();
  }
}
