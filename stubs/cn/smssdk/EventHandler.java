// Stand-in for the MobSMS SDK's EventHandler.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
