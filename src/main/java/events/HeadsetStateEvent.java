package events;

/** Posted when a headset is plugged in or out; the state is the intent's "state" extra. */
public class HeadsetStateEvent {
    private final int state;

    public HeadsetStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
