// Stand-in for the platform adapter library's provision registry, which the host loads at start.
package nstream.adapter.common.provision;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import swim.util.Log;

public final class ProvisionLoader {

  private static final Map<String, AbstractProvision<?>> PROVISIONS = new ConcurrentHashMap<>();
  private static final Log LOG = new Log() { };

  private ProvisionLoader() {

  }

  public static void load(String name, AbstractProvision<?> provision, Properties props) {
    provision.loadValue(LOG, props);
    PROVISIONS.put(name, provision);
  }

  public static void unload(String name) {
    final AbstractProvision<?> provision = PROVISIONS.remove(name);
    if (provision != null) {
      provision.unloadValue(LOG);
    }
  }

  public static AbstractProvision<?> getProvision(String name) {
    final AbstractProvision<?> provision = PROVISIONS.get(name);
    if (provision == null) {
      throw new IllegalStateException("No provision loaded under " + name);
    }
    return provision;
  }
}
