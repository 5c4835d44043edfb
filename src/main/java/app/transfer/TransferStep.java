/*
 * Names the stages of the transfer screen, declared in order from ROLE to DONE.
 */
package app.transfer;

public enum TransferStep {
    ROLE,
    QR,
    SELECT,
    PROGRESS,
    DONE
}
