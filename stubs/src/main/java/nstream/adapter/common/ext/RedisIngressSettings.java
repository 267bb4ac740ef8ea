// Stand-in for the platform adapter library's Redis ingress settings.
package nstream.adapter.common.ext;

import java.util.Properties;

import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Record;
import swim.structure.Tag;
import swim.structure.Value;
import swim.util.Log;

/**
 * Ingress settings: the pool provision, what to poll (key, type, match, delays) or which streams
 * to read (streams, group, consumer, block, count), and where to relay it.
 */
@Tag("redisIngressSettings")
public class RedisIngressSettings {

  private String poolProvisionName = "redisPoolProvision";
  private String key;
  private String type;
  private String match;
  private long firstFetchDelayMillis;
  private long fetchIntervalMillis = 60000L;
  private Value relaySchema;
  private String streams;
  private String groupName;
  private String consumer;
  private Integer block;
  private Integer count;

  @Kind
  private static Form<RedisIngressSettings> form;

  private static final RedisIngressSettings DEFAULT = new RedisIngressSettings();

  public String poolProvisionName() {
    return poolProvisionName;
  }

  public String key() {
    return key;
  }

  public String type() {
    return type;
  }

  public String match() {
    return match;
  }

  public long firstFetchDelayMillis() {
    return firstFetchDelayMillis;
  }

  public long fetchIntervalMillis() {
    return fetchIntervalMillis;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  public String streams() {
    return streams;
  }

  public String groupName() {
    return groupName;
  }

  public String consumer() {
    return consumer;
  }

  public Integer block() {
    return block;
  }

  public Integer count() {
    return count;
  }

  public static Form<RedisIngressSettings> form() {
    if (form == null) {
      form = Form.forClass(RedisIngressSettings.class);
    }
    return form;
  }

  public static RedisIngressSettings defaultSettings() {
    return DEFAULT;
  }

  /**
   * Reads each property named as a field into that field; an unreadable value is logged and gives
   * null.
   */
  public static RedisIngressSettings moldFromProperties(Log log, Properties props) {
    final Record record = Record.create(props.size() + 1).attr("redisIngressSettings");
    props.stringPropertyNames().forEach(name -> record.slot(name, props.getProperty(name)));
    try {
      return form().cast(record);
    } catch (RuntimeException e) {
      log.error("Invalid RedisIngressSettings properties " + props + " (" + e + ")");
      return null;
    }
  }
}
