package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

import ch.valsatra.piccolo.PColor;

/**
 * Converts the data into an image.
 * Call: AcpServiceDispatcher#nodeDataToLobConversion
 * Result: AcpNodeLobQueryRes
 */
public class AcpNodeDataToLobConversionReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 1889835946990076962L;
	
	/**
	 * Set resource id
	 * @param aNodeId id of resource
	 */
	public void setNodeId(long aNodeId)
		{
		nodeId = aNodeId;
		}
		
	/**
	 * Returns the node id
	 * @return node id
	 */
	public long getId()
		{
		// Returns the value set by setNodeId, despite the different name.
		return nodeId;
		}
		
	/**
	 * Set image width
	 * @param aWidth image width to set
	 */
	public void setWidth(int aWidth)
		{
		width = aWidth;
		}
		
	/**
	 * Return image width
	 * @return image width
	 */
	public int getWidth()
		{
		return width;
		}
		
	/**
	 * Set image height
	 * @param aHeight image height to set
	 */
	public void setHeight(int aHeight)
		{
		height = aHeight;
		}
		
	/**
	 * Return image height
	 * @return image height
	 */
	public int getHeight()
		{
		return height;
		}
		
	/**
	 * Set image adjust
	 * @param aAdjust image adjust to set
	 */
	public void setAdjust(int aAdjust)
		{
		adjust = aAdjust;
		}
		
	/**
	 * Return image adjust
	 * @return image adjust
	 */
	public int getAdjust()
		{
		return adjust;
		}
		
	/**
	 * Set image horizontal alignment
	 * @param aAlignment image horizontal alignment to set
	 */
	public void setHorizontalAlignment(int aAlignment)
		{
		horizontalAlignment = aAlignment;
		}
		
	/**
	 * Return image horizontal alignment
	 * @return image horizontal alignment
	 */
	public int getHorizontalAlignment()
		{
		return horizontalAlignment;
		}
		
	/**
	 * Set image vertical alignment
	 * @param aAlignment image vertical alignment to set
	 */
	public void setVerticalAlignment(int aAlignment)
		{
		verticalAlignment = aAlignment;
		}
		
	/**
	 * Return image vertical alignment
	 * @return image vertical alignment
	 */
	public int getVerticalAlignment()
		{
		return verticalAlignment;
		}
		
	/**
	 * Set image foreground
	 * @param aColor image foreground color to set
	 */
	public void setForeground(PColor aColor)
		{
		foreground = aColor;
		}
		
	/**
	 * Return image foreground
	 * @return image foreground
	 */
	public PColor getForeground()
		{
		return foreground;
		}
		
	/**
	 * Set image background
	 * @param aColor image background color to set
	 */
	public void setBackground(PColor aColor)
		{
		background = aColor;
		}
		
	/**
	 * Return image background
	 * @return image background
	 */
	public PColor getBackground()
		{
		return background;
		}
		
	/**
	 * Returns the conversion object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		// The service is named as text, so renaming that class is not caught by the compiler.
		return "ch.valsatra.allenium.server.service.node.AcpNodeDataToLobConversion";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// The log label differs from the class name, so searches in logs must use this text.
		StringBuilder buffer = new StringBuilder("AcpNodeDataToImageConversionReq: resourceId=");
		buffer.append(nodeId);
		return buffer.toString();
		}
	
	/** Node id */
	private long nodeId;
	
	/** Image width */
	private int width;
	
	/** Image height */
	private int height;
	
	/** Image string adjust */
	private int adjust;
	
	/** Image horizontal alignment */
	private int horizontalAlignment;
	
	/** Image vertical alignment */
	private int verticalAlignment;
	
	/** Image string foreground */
	private PColor foreground;
	
	/** Image string background */
	private PColor background;
}
