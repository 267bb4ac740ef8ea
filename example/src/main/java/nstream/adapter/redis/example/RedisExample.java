/*
 * Runs both Redis ingress agents against one shared pool and prints what they relay. The pool
 * provision is registered under "redisPool" first, because each agent's conf names that provision
 * and looks it up when it starts. Each agent sends commands to /sink, and the host's context turns
 * every command into a printed line. On shutdown, the hook stops the host's agents before it
 * unloads the pool they use.
 */
package nstream.adapter.redis.example;

import java.util.Map;
import java.util.Properties;

import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.redis.PoolProvision;
import nstream.adapter.redis.RedisIngestingPatch;
import nstream.adapter.redis.RedisStreamIngestingPatch;

import swim.api.agent.AgentHost;
import swim.structure.Num;
import swim.structure.Record;

/**
 * Does the host's part: loads the pool provision, starts a key poller and a stream reader, and
 * prints every command they relay until interrupted.
 */
public final class RedisExample {

  private RedisExample() {

  }

  public static void main(String[] args) throws InterruptedException {
    final Properties props = new Properties();
    // Host and port come from -Dredis.host and -Dredis.port, with defaults of localhost and 6379,
    // and reach PoolProvision as strings; a non-numeric port fails at load.
    props.setProperty("host", System.getProperty("redis.host", "localhost"));
    props.setProperty("port", System.getProperty("redis.port", "6379"));
    // The name must match the poolProvisionName slot in both confs below.
    ProvisionLoader.load("redisPool", new PoolProvision(), props);

    final AgentHost host = new AgentHost((nodeUri, laneUri, value) ->
        System.out.println(nodeUri + " " + laneUri + " " + value));
    // The host closes first and the pool is unloaded last, so no agent is still reading when its
    // pool goes away.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        host.close();
      } catch (InterruptedException e) {
        // Sets the interrupt flag again, and the provision is still unloaded afterwards.
        Thread.currentThread().interrupt();
      }
      ProvisionLoader.unload("redisPool");
    }));

    // Scans keys matching demo:* every 5000 ms; the capacity of 5 covers the tag and the four
    // slots.
    host.start("/redis/poller", Map.of("redisIngressConf", Record.create(5).attr("redisIngressSettings")
        .slot("poolProvisionName", "redisPool")
        .slot("match", "demo:*")
        .slot("fetchIntervalMillis", Num.from(5000))
        .slot("relaySchema", Record.create(3).attr("command").slot("nodeUri", "/sink").slot("laneUri", "addEvent"))),
        new RedisIngestingPatch());
    // "demo-stream $" pairs the stream with $, which parseStreams maps to LAST_ENTRY, so only
    // entries added after start are read, each read blocking up to 1000 ms.
    host.start("/redis/stream", Map.of("redisIngressConf", Record.create(5).attr("redisIngressSettings")
        .slot("poolProvisionName", "redisPool")
        .slot("streams", "demo-stream $")
        .slot("block", Num.from(1000))
        .slot("relaySchema", Record.create(3).attr("command").slot("nodeUri", "/sink").slot("laneUri", "addEntry"))),
        new RedisStreamIngestingPatch());
    // Joining the current thread never returns, so main stays alive until the process is
    // interrupted and the shutdown hook runs.
    Thread.currentThread().join();
  }
}
