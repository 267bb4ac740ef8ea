// Stand-in for the host's agent base: lifecycle callbacks, props, executor and timers.
package swim.api.agent;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.util.Log;

public abstract class AbstractAgent implements Log {

  AgentHost host;
  String nodeUri;
  Map<String, Value> props;

  public void didStart() {

  }

  public void willStop() {

  }

  public AgentContext agentContext() {
    return host.commands;
  }

  public String nodeUri() {
    return nodeUri;
  }

  public Value getProp(String name) {
    return props.getOrDefault(name, Value.absent());
  }

  public void execute(Runnable task) {
    host.executor.execute(task);
  }

  /**
   * Runs task after firstDelay, then every interval, until the returned timer is cancelled.
   */
  protected TimerRef schedule(long firstDelay, long interval, Runnable task) {
    final ScheduledFuture<?> future = host.executor.scheduleWithFixedDelay(task, firstDelay, interval,
        TimeUnit.MILLISECONDS);
    return () -> future.cancel(false);
  }
}
