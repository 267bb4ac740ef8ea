// Stand-in for the platform adapter library's helpers: settings from a conf, and the relay DSL.
package nstream.adapter.common;

import java.util.Properties;
import java.util.function.Function;

import swim.api.agent.AgentContext;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

public final class AdapterUtils {

  private AdapterUtils() {

  }

  /**
   * A conf tagged tag goes to fromValue; an untagged record's slots are read as properties;
   * anything else gives null, with an error logged.
   */
  public static <S> S settingsFromConf(Log log, String name, String tag, Value conf,
                                       Function<Properties, S> fromProperties,
                                       Function<Value, S> fromValue) {
    if (conf instanceof Record && tag.equals(((Record) conf).tag())) {
      return fromValue.apply(conf);
    } else if (conf instanceof Record && ((Record) conf).tag() == null) {
      final Properties props = new Properties();
      for (Item item : (Record) conf) {
        final String value = item.stringValue(null);
        if (item.key().isDistinct() && value != null) {
          props.setProperty(item.key().stringValue(), value);
        }
      }
      return fromProperties.apply(props);
    }
    log.error("No " + name + " in conf " + conf);
    return null;
  }

  /**
   * Sends value to the lane of each @command{nodeUri, laneUri} in relaySchema, which is one such
   * record or a record of them; laneUri defaults to addEvent.
   */
  public static void ingressDslRelay(Value relaySchema, AgentContext context, Value value) {
    if (!(relaySchema instanceof Record)) {
      return;
    }
    final Record schema = (Record) relaySchema;
    if ("command".equals(schema.tag())) {
      context.command(schema.get("nodeUri").stringValue(), schema.get("laneUri").stringValue("addEvent"), value);
    } else {
      for (Item item : schema) {
        ingressDslRelay(item.toValue(), context, value);
      }
    }
  }
}
