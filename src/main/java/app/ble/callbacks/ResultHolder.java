/* The reply of a call whose answer is worked out on another thread. */
package app.ble.callbacks;

public final class ResultHolder {
    public final h4.l_2 result;

    public ResultHolder(h4.l_2 result) {
        this.result = result;
    }
}
