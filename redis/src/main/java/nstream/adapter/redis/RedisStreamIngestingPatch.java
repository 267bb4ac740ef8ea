/*
 * Ingests stream entries by turning each one into a record with stream, id and value slots. The
 * record is then relayed through the configured relay schema into the agent's context.
 */
package nstream.adapter.redis;

import java.util.Map;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.common.schedule.DeferrableException;

import redis.clients.jedis.resps.StreamEntry;

import swim.structure.Value;

public class RedisStreamIngestingPatch extends RedisStreamIngestingAgent {

  @Override
  protected void ingest(Map.Entry<String, StreamEntry> unstructured) throws DeferrableException {
    // Resolves to the Value overload below, so raw entries are always molded before relaying.
    ingest(mold(unstructured));
  }

  /**
   * A subclass can override this to change the record shape handed to the relay.
   */
  protected Value mold(Map.Entry<String, StreamEntry> unstructured) {
    return RedisForms.forStreamEntry().mold(unstructured).toValue();
  }

  protected void ingest(Value structured) throws DeferrableException {
    AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(),
        agentContext(),
        structured);
  }
}
