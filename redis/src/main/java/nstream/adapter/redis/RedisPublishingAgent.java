/*
 * Base for agents that publish to Redis. At start it logs, loads egress settings from the
 * "redisEgressConf" property and takes the JedisPooled from the provision they name. Subclasses
 * use the pool field to write.
 */
package nstream.adapter.redis;

import nstream.adapter.common.egress.PublisherAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import redis.clients.jedis.JedisPooled;

import swim.structure.Value;

public abstract class RedisPublishingAgent<P> extends PublisherAgent<RedisEgressSettings, P> {

  protected JedisPooled pool;

  @Override
  protected RedisEgressSettings parseEgressSettings(Value prop) {
    final RedisEgressSettings settings = RedisEgressSettings.form().cast(prop);
    // Unreadable settings fall back to the shared default pool provision name.
    return settings == null ? RedisEgressSettings.defaultSettings() : settings;
  }

  @Override
  protected void stagePublication() {
    loadSettings("redisEgressConf");
    // The cast fails if the named provision holds a different type.
    pool = (JedisPooled) ProvisionLoader.getProvision(egressSettings.poolProvisionName()).value();
    info(nodeUri() + ": successfully assigned pool for publication");
  }

  @Override
  public void didStart() {
    info(nodeUri() + ": didStart");
    stagePublication();
  }

  @Override
  public void willStop() {
    info(nodeUri() + ": willStop");
  }
}
