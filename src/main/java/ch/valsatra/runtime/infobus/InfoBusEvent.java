package ch.valsatra.runtime.infobus;

/**
* Marker interface for events sent over the infobus.
*/
public interface InfoBusEvent {

}
