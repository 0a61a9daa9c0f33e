package ch.valsatra.allenium.client.gui.events;

/**
 * Base of the interfaces declaring the codes and names of the user actions.
 */
public interface UserActionInterface {

}
