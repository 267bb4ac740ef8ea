// Stand-in for the platform adapter library's ingesting agent base: settings, timers, ingestion.
package nstream.adapter.common.ingress;

import java.util.function.Supplier;

import nstream.adapter.common.schedule.DeferrableAction;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.agent.AbstractAgent;
import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.util.Log;

/**
 * Stages reception on start and cancels it on stop.
 * @param <S> settings type
 * @param <V> unstructured value type to be ingested
 */
public abstract class IngestorMetricsAgent<S, V> extends AbstractAgent {

  protected S ingressSettings;

  /**
   * Logs errors through the agent with its node URI in front.
   */
  protected final Log labeledLog = new Log() {
    @Override
    public void error(Object message) {
      IngestorMetricsAgent.this.error(nodeUri() + ": " + message);
    }
  };

  protected abstract void stageReception();

  protected abstract void cancel();

  protected abstract S parseIngressSettings(Value prop);

  protected abstract void ingest(V unstructured) throws DeferrableException;

  protected void loadSettings(String prop) {
    ingressSettings = parseIngressSettings(getProp(prop));
  }

  /**
   * Cancels the current timer, then runs action after firstDelay and every interval after that;
   * a deferred run is logged and the schedule goes on.
   */
  protected TimerRef scheduleWithFixedDelay(Supplier<TimerRef> currentTimer, long firstDelay,
                                            long interval, DeferrableAction action) {
    final TimerRef current = currentTimer.get();
    if (current != null) {
      current.cancel();
    }
    return schedule(firstDelay, interval, () -> {
      try {
        action.run();
      } catch (DeferrableException e) {
        labeledLog.error("Deferred scheduled run (" + e + ")");
      }
    });
  }

  protected void ingestOrContinue(V unstructured) {
    try {
      ingest(unstructured);
    } catch (DeferrableException e) {
      labeledLog.error("Deferred ingestion of " + unstructured + " (" + e + ")");
    }
  }

  @Override
  public void didStart() {
    stageReception();
  }

  @Override
  public void willStop() {
    cancel();
  }
}
