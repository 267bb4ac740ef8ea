// Stand-in for the host program: starts agents with props, runs their tasks and timers, hands on their commands.
package swim.api.agent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import swim.structure.Value;

public class AgentHost implements AutoCloseable {

  final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
  final AgentContext commands;
  private final List<AbstractAgent> agents = new CopyOnWriteArrayList<>();

  public AgentHost(AgentContext commands) {
    this.commands = commands;
  }

  public <A extends AbstractAgent> A start(String nodeUri, Map<String, Value> props, A agent) {
    agent.host = this;
    agent.nodeUri = nodeUri;
    agent.props = props;
    agents.add(agent);
    agent.didStart();
    return agent;
  }

  public void stop(AbstractAgent agent) {
    if (agents.remove(agent)) {
      agent.willStop();
    }
  }

  /**
   * Stops every agent, then waits for their running tasks to end.
   */
  @Override
  public void close() throws InterruptedException {
    agents.forEach(this::stop);
    executor.shutdown();
    executor.awaitTermination(10, TimeUnit.SECONDS);
  }
}
