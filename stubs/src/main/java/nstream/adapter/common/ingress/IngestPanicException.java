// Stand-in for the platform adapter library's exception for ingestion that cannot go on.
package nstream.adapter.common.ingress;

public class IngestPanicException extends RuntimeException {

  public IngestPanicException(String message) {
    super(message);
  }
}
