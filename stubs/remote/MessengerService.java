/*
 * Stand-in for the remote Messenger service that the doorbell exchange binds (Google Play services
 * in the real app). It answers each request on its replyTo: a request of kind 2 carrying a data
 * bundle with the ack flag, any other request with "unsupported".
 */
package remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MessengerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message request) {
            Bundle data = request.getData().getBundle("data");
            Bundle answer = new Bundle();
            if (request.what == 2 && data != null) answer.putBoolean("ack", true);
            else answer.putBoolean("unsupported", true);
            Message reply = Message.obtain();
            reply.setData(answer);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
