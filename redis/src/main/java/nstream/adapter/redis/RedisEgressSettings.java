/*
 * Egress settings naming the pool provision that a Redis publishing agent should use. The default
 * name is "redisPoolProvision". A lazily built Form maps records tagged redisEgressSettings to
 * this class, and debug output renders the value as
 * RedisEgressSettings.of().poolProvisionName(...).
 */
package nstream.adapter.redis;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;

@Tag("redisEgressSettings")
public class RedisEgressSettings implements AdapterSettings {

  private final String poolProvisionName;

  /**
   * Created on first call to form() rather than at class load.
   */
  @Kind
  private static Form<RedisEgressSettings> form;

  public RedisEgressSettings(String poolProvisionName) {
    this.poolProvisionName = poolProvisionName;
  }

  public RedisEgressSettings() {
    this("redisPoolProvision");
  }

  public String poolProvisionName() {
    return poolProvisionName;
  }

  @Override
  public <T> Output<T> debug(Output<T> output) {
    // Writes the builder-style expression shown above, with the name rendered through debug so
    // strings appear quoted.
    output = output.write("RedisEgressSettings").write('.').write("of").write('(')
        .write(')').write('.').write("poolProvisionName").write('(').debug(poolProvisionName)
        .write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  /**
   * One shared instance, returned whenever configuration yields no settings.
   */
  private static final RedisEgressSettings DEFAULT = new RedisEgressSettings();

  public static Form<RedisEgressSettings> form() {
    if (form == null) {
      form = Form.forClass(RedisEgressSettings.class);
    }
    return form;
  }

  public static RedisEgressSettings defaultSettings() {
    return DEFAULT;
  }
}
