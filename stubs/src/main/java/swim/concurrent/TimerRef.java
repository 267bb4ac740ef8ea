// Stand-in for the platform's timer handle.
package swim.concurrent;

@FunctionalInterface
public interface TimerRef {
  void cancel();
}
