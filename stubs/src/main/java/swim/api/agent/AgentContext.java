// Stand-in for the host's agent context: where an agent's commands to other agents' lanes go.
package swim.api.agent;

import swim.structure.Value;

@FunctionalInterface
public interface AgentContext {
  void command(String nodeUri, String laneUri, Value value);
}
