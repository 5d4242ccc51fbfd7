package ctrip.android.imlib.listener;

public interface OnConnectionStatusChangedListener {

    enum ConnectionStatus {
        CONNECTED("connected"), CONNECTING("connecting"), DISCONNECTED("disconnected");

        private final String message;

        ConnectionStatus(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    void onChanged(ConnectionStatus status);
}
