/*
 * Why a Web Push payload was refused: its size, the receiver keys, the record header, the sender's
 * point, the authentication tag, or the padding delimiter.
 */
package app.doorbell;

public enum DecryptionReason {
    SIZE, KEYS, HEADER, POINT, TAG, DELIMITER
}
