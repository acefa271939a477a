package app.match;

/**
 * Thrown to end a visit early; it carries no stack trace.
 */
public class StopSignal extends RuntimeException {

   public StopSignal() {
      super(null, null, false, false);
   }
}
