// Stand-in for the platform adapter library's exception for work that may be retried later.
package nstream.adapter.common.schedule;

public class DeferrableException extends Exception {
}
