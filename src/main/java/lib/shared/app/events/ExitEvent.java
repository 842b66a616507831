package lib.shared.app.events;

/**
 * Posted on EventBus to leave the update prompt for MainActivity.
 */
public class ExitEvent {
}
