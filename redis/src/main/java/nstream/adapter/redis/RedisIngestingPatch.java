package nstream.adapter.redis;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.common.schedule.DeferrableException;

import swim.structure.Value;

/**
 * Redis ingesting agent that relays each scanned value through the configured relay schema.
 */
public class RedisIngestingPatch extends RedisIngestingAgent<Value> {

  /**
   * Each scanned value is ingested as its own task on the agent's executor, not inline in the
   * scan.
   */
  @Override
  public void scanAndIngest() {
    scanner.scan(v -> execute(() -> ingestOrContinue(v)));
  }

  @Override
  protected void ingest(Value value) throws DeferrableException {
    AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(),
        agentContext(),
        value);
  }
}
