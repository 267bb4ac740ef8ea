// Stand-in for the platform adapter library's publishing agent base.
package nstream.adapter.common.egress;

import swim.api.agent.AbstractAgent;
import swim.structure.Value;

/**
 * @param <S> settings type
 * @param <P> publication type
 */
public abstract class PublisherAgent<S, P> extends AbstractAgent {

  protected S egressSettings;

  protected abstract S parseEgressSettings(Value prop);

  protected abstract void stagePublication();

  protected void loadSettings(String prop) {
    egressSettings = parseEgressSettings(getProp(prop));
  }
}
