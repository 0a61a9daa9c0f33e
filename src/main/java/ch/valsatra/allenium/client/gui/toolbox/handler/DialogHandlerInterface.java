package ch.valsatra.allenium.client.gui.toolbox.handler;

/**
Definiert einen Handler der popupt.
*/
public interface DialogHandlerInterface extends LatchHandlerInterface {

	/**
	Wird aufgerufen, wenn der Dialog geschlossen wurde.
	*/
	public void dialogClosed();
	
	/**
	Gibt an dass der Dialog gerade geaccepted wurde, das darf dann auch
	direkt ausgewertet werden.
	*/
	public void dialogAccepted();
}
