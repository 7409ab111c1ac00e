/*
 * Receives the answer to a permission explanation: confirm for going on, cancel for stopping.
 */
package permission;

/** The answer to the dialog that explains why a permission is asked for. */
public interface ConfirmCallback {
    void confirm();

    void cancel();
}
