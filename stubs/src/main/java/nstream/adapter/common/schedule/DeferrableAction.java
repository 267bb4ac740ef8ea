// Stand-in for the platform adapter library's scheduled action, which may defer its work.
package nstream.adapter.common.schedule;

@FunctionalInterface
public interface DeferrableAction {
  void run() throws DeferrableException;
}
