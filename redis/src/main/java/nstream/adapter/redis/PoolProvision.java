/*
 * Builds a shared JedisPooled client from the "host" and "port" properties, which default to
 * localhost and 6379. Any failure while building or closing the client is logged and then rethrown
 * wrapped in a RuntimeException. loadValue must run before unloadValue, because unloadValue closes
 * the held client.
 */
package nstream.adapter.redis;

import java.util.Properties;

import nstream.adapter.common.provision.AbstractProvision;

import redis.clients.jedis.JedisPooled;

import swim.util.Log;

public class PoolProvision extends AbstractProvision<JedisPooled> {

  @Override
  public void loadValue(Log log, Properties props) {
    final String host = props.getProperty("host", "localhost");
    final String portString = props.getProperty("port", "6379");
    final int port;
    // A port such as "abc" fails to parse, so no client is ever built.
    try {
      port = Integer.parseInt(portString);
    } catch (RuntimeException e) {
      log.error("Did not load PoolProvision due to nonempty but invalid port " + portString);
      throw new RuntimeException("port property " + portString + " does not yield valid port", e);
    }
    try {
      value = new JedisPooled(host, port);
    } catch (RuntimeException e) {
      log.error("Did not load PoolProvision due to error building JedisPooled");
      throw new RuntimeException("Failed to build JedisPooled", e);
    }
  }

  @Override
  public void unloadValue(Log log) {
    try {
      value.close();
    } catch (RuntimeException e) {
      log.error("Failed to close JedisPooled (" + e.getMessage() + ")");
      throw new RuntimeException("Failed to close JedisPooled", e);
    }
    // The client is cleared only after a successful close; if close throws, the reference stays
    // set.
    value = null;
  }
}
