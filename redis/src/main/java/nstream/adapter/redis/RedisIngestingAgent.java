/*
 * Base for agents that poll Redis on a timer and ingest each value found. On staging it loads
 * settings from the "redisIngressConf" property and looks up the JedisPooled provision they name.
 * It builds a scanner from the key, type and match settings and schedules scanAndIngest at the
 * configured first delay and interval. Subclasses define what one poll does, and cancel stops the
 * timer.
 */
package nstream.adapter.redis;

import nstream.adapter.common.ext.RedisIngressSettings;
import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.common.schedule.DeferrableException;
import nstream.adapter.redis.scan.RedisScanner;

import redis.clients.jedis.JedisPooled;

import swim.concurrent.TimerRef;
import swim.structure.Value;

/**
 * Generic agent that periodically scans data out of Redis and ingests it.
 * @param <V> unstructured value type to be ingested
 */
public abstract class RedisIngestingAgent<V> extends IngestorMetricsAgent<RedisIngressSettings, V> {

  /**
   * All three fields are null until stageReception runs.
   */
  protected JedisPooled pool;
  protected RedisScanner scanner;
  protected TimerRef pollTimer;

  public abstract void scanAndIngest() throws DeferrableException;

  @Override
  protected void cancel() {
    // cancel may run before staging, when no timer exists yet.
    if (pollTimer != null) {
      pollTimer.cancel();
    }
  }

  @Override
  protected RedisIngressSettings parseIngressSettings(Value prop) {
    final RedisIngressSettings settings = RedisIngressSettings.form().cast(prop);
    // Settings that fail to cast fall back to defaults instead of failing the agent.
    return settings == null ? RedisIngressSettings.defaultSettings() : settings;
  }

  @Override
  protected void stageReception() {
    loadSettings("redisIngressConf");
    // Settings must be loaded first, because the provision name comes from them. The cast fails if
    // that provision holds something other than a JedisPooled.
    pool = (JedisPooled) ProvisionLoader.getProvision(ingressSettings.poolProvisionName()).value();
    scanner = RedisAdapterUtils.buildScanner(pool,
        ingressSettings.key(),
        ingressSettings.type(),
        ingressSettings.match());
    // The supplier passed here reads the pollTimer field, and the returned timer is kept in that
    // field so cancel can reach it.
    pollTimer = scheduleWithFixedDelay(() -> pollTimer,
        ingressSettings.firstFetchDelayMillis(),
        ingressSettings.fetchIntervalMillis(),
        this::scanAndIngest);
  }
}
