package ch.valsatra.allenium.client.organizer.panel.middle;

/**
 * The marker interface implemented by the middle panels.
 */
public interface BrushedMiddlePanelInterface {
}
