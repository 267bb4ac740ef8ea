// Stand-in for the platform adapter library's provision: a shared value loaded from properties.
package nstream.adapter.common.provision;

import java.util.Properties;

import swim.util.Log;

public abstract class AbstractProvision<T> {

  protected T value;

  public T value() {
    return value;
  }

  public abstract void loadValue(Log log, Properties props);

  public abstract void unloadValue(Log log);
}
