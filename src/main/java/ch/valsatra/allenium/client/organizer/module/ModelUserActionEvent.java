package ch.valsatra.allenium.client.organizer.module;

import ch.valsatra.runtime.infobus.InfoBusEvent;

/**
 * Fields the chosen constructor does not set stay at 0 or null. For example, getChannel returns 0
 * unless the four-argument type constructor was used, and getObject returns null for the
 * type-based constructors.
 */
public class ModelUserActionEvent  implements InfoBusEvent
{ 
	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(int aAction, Object aObject)
	{
		action = aAction;
		object = aObject;
	}
	
	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(int aAction, Object aObject, int aPosition, long aType)
	{
		action = aAction;
		object = aObject;
		position = aPosition;
		type = aType;
	}

	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(int aAction, Object aObject, int aPosition)
	{
		action = aAction;
		object = aObject;
		position = aPosition;
	}
	
	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(long aType, int aAction)
	{
		type = aType;
		action = aAction;
	}
	
	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(long aType, int aAction, int aPosition)
	{
		type = aType;
		action = aAction;
		position = aPosition;
	}

	/**
	 * Class constructor.
	 */
	public ModelUserActionEvent(long aType, int aAction, int aPosition, int aChannel)
	{
		type = aType;
		action = aAction;
		position = aPosition;
		channel = aChannel;

	}
	
	/**
	 * Get the event type.
	 * @return long The node type.
	 */
	public long getType()
	{
		return type;
	}

	/**
	 * Get the action.
	 * @return int The action to preform.
	 */
	public int getAction()
	{
		return action;
	}
	
	/**
	 * Get position
	 * @return int value.
	 */
	public int getPosition()
	{
		return position;
	}
	
	/***************************************************************************
	 * Get channel.
	 */
	public int getChannel()
	{
		return channel;
	}	
	
	/**
	 * Get the object
	 * @return Object
	 */
	public Object getObject()
	{
		return object;
	}

	
	/**
	 * Each field is assigned only in a constructor, so an event does not change after creation.
	 */
	private long type;
	private int action;
	private int position;
	private int channel;
	private Object object;
}
