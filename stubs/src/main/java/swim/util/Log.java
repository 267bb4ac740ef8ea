// Stand-in for the platform's log: info to standard output, errors to standard error.
package swim.util;

public interface Log {

  default void info(Object message) {
    System.out.println(message);
  }

  default void error(Object message) {
    System.err.println(message);
  }
}
